// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.RoutePlanRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.RoutePlan;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface RoutePlanRepository extends CrudRepository<RoutePlan, Integer> {

  List<RoutePlan> findByRouteIdOrderBySequence(Integer routeId);
}
