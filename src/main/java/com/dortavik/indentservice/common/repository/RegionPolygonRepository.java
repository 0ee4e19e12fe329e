/*
 * CRUD access to RegionPolygon rows, with a finder for every row whose isActive is true.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.RegionPolygon;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface RegionPolygonRepository extends CrudRepository<RegionPolygon, Long> {

  List<RegionPolygon> findByIsActiveIsTrue();
}
