// Replacement for the maker's shared library class com.dortavik.common.service.impl.CommodityServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.model.Commodity;
import com.dortavik.common.repository.mysql.CommodityRepository;
import com.dortavik.common.service.CommodityService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommodityServiceImpl implements CommodityService {

  @Autowired
  private CommodityRepository commodityRepository;

  @Override
  public Map<Integer, Commodity> getIdToCommodityMap() {
    Map<Integer, Commodity> idToCommodity = new HashMap<>();
    for (Commodity commodity : commodityRepository.findAll()) {
      idToCommodity.put(commodity.getId(), commodity);
    }
    return idToCommodity;
  }
}
