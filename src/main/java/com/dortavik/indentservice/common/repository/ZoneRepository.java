/*
 * Spring Data CRUD repository for Zone entities with Long ids, adding a lookup by zone name.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.Zone;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface ZoneRepository extends CrudRepository<Zone, Long> {

  Zone findById(Long id);

  Zone findByZoneName(String zoneName);

  /**
   * Narrows the inherited Iterable result to a List.
   */
  @Override
  List<Zone> findAll();
}
