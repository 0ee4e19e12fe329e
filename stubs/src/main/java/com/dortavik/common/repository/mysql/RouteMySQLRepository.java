// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.RouteMySQLRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.Route;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface RouteMySQLRepository extends CrudRepository<Route, Integer> {

  List<Route> findByIdIn(List<Integer> ids);

  List<Route> findByIsActive(boolean isActive);
}
