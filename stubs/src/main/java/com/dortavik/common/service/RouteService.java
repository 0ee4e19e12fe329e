// Replacement for the maker's shared library class com.dortavik.common.service.RouteService (not available).
package com.dortavik.common.service;

import com.dortavik.common.model.Route;
import com.dortavik.common.model.RoutePlan;

import java.util.List;
import java.util.Map;

public interface RouteService {

  Map<Integer, Route> getAllIdToRouteMap();

  Map<Integer, Route> getIdToRouteMap(List<Integer> routeIds);

  List<RoutePlan> getRouteSequence(int routeId);
}
