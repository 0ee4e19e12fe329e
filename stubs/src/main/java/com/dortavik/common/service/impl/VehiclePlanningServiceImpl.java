// Replacement for the maker's shared library class com.dortavik.common.service.impl.VehiclePlanningServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.model.VehiclePlanning;
import com.dortavik.common.repository.mysql.VehiclePlanningMySQLRepository;
import com.dortavik.common.service.VehiclePlanningService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VehiclePlanningServiceImpl implements VehiclePlanningService {

  @Autowired
  private VehiclePlanningMySQLRepository vehiclePlanningMySQLRepository;

  @Override
  public List<VehiclePlanning> getByStatus(String status) {
    return vehiclePlanningMySQLRepository.findByStatus(status);
  }
}
