// Replacement for the maker's shared library class com.dortavik.common.service.impl.RouteServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.model.Route;
import com.dortavik.common.model.RoutePlan;
import com.dortavik.common.repository.mysql.RouteMySQLRepository;
import com.dortavik.common.repository.mysql.RoutePlanRepository;
import com.dortavik.common.service.RouteService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RouteServiceImpl implements RouteService {

  @Autowired
  private RouteMySQLRepository routeMySQLRepository;

  @Autowired
  private RoutePlanRepository routePlanRepository;

  @Override
  public Map<Integer, Route> getAllIdToRouteMap() {
    return toIdMap(routeMySQLRepository.findAll());
  }

  @Override
  public Map<Integer, Route> getIdToRouteMap(List<Integer> routeIds) {
    return toIdMap(routeMySQLRepository.findAll(routeIds));
  }

  /** The route's stops in route order: first the start hub, last the end hub. */
  @Override
  public List<RoutePlan> getRouteSequence(int routeId) {
    return routePlanRepository.findByRouteIdOrderBySequence(routeId);
  }

  private Map<Integer, Route> toIdMap(Iterable<Route> routes) {
    Map<Integer, Route> idToRoute = new HashMap<>();
    for (Route route : routes) {
      idToRoute.put(route.getId(), route);
    }
    return idToRoute;
  }
}
