// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.HubDistanceMySQLRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.HubDistance;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface HubDistanceMySQLRepository extends CrudRepository<HubDistance, Integer> {

  /** Active (or inactive) hub distances that start or end at the given hub code. */
  @Query("select h from HubDistance h where (h.source = ?1 or h.destination = ?1)"
      + " and h.isActive = ?2")
  List<HubDistance> getAllAdjacentHubsAndIsActive(String hubCode, boolean isActive);
}
