// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.ClientRouteMySqlRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.ClientRoute;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface ClientRouteMySqlRepository extends CrudRepository<ClientRoute, Integer> {

  List<ClientRoute> findByClientIdAndRouteIdInAndIsActiveAndAutoCreated(Integer clientId,
      List<Integer> routeIds, boolean isActive, boolean autoCreated);

  List<ClientRoute> findByClientIdAndStartPointIdAndEndPointIdAndIsActiveAndAutoCreatedTrue(
      Integer clientId, Integer startPointId, Integer endPointId, boolean isActive);

  List<ClientRoute> findByClientIdAndIsActiveAndAutoCreatedTrue(Integer clientId,
      boolean isActive);

  List<ClientRoute> findByClientIdAndRouteIdAndAutoCreatedTrueAndIsActiveTrue(Integer clientId,
      Integer routeId);
}
