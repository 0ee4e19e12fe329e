/*
 * Spring service implementing ReverseRouteService, with route and route plan MySQL repositories
 * field-injected.
 */
package com.dortavik.indentservice.common.service.odSimulator.impl;

import com.dortavik.common.repository.mysql.RouteMySQLRepository;
import com.dortavik.common.repository.mysql.RoutePlanRepository;
import com.dortavik.indentservice.common.service.odSimulator.ReverseRouteService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ReverseRouteServiceImpl implements ReverseRouteService {

  @Autowired
  private RouteMySQLRepository routeMySQLRepository;

  @Autowired
  private RoutePlanRepository routePlanRepository;

/**
 * The body is empty, so a call returns at once without reading either repository or changing any
 * state.
 */
@Override
public void findReverseRoute() {

}
}
