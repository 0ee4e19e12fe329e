/*
 * Spring service bean for SimulatedVehicleNodeTrackingService whose only member is the
 * field-injected SimulatedVehicleNodeTrackingRepository; Spring supplies that repository when it
 * creates the bean, and the class declares no methods.
 */
package com.dortavik.indentservice.common.service.odSimulator.impl;

import com.dortavik.indentservice.common.repository.ODSimulator.SimulatedVehicleNodeTrackingRepository;
import com.dortavik.indentservice.common.service.odSimulator.SimulatedVehicleNodeTrackingService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SimulatedVehicleNodeTrackingServiceImpl implements
    SimulatedVehicleNodeTrackingService {

  @Autowired
  private SimulatedVehicleNodeTrackingRepository simulatedVehicleNodeTrackingRepository;







}
