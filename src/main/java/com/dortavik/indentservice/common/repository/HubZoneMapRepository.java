/*
 * Spring Data JPA access to HubZoneMap rows, with a single-result lookup by hub id.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.HubZoneMap;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HubZoneMapRepository extends JpaRepository<HubZoneMap, Long> {

  HubZoneMap findByHubId(Long hubId);
}
