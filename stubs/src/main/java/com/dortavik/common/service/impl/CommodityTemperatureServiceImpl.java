// Replacement for the maker's shared library class com.dortavik.common.service.impl.CommodityTemperatureServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.model.CommodityTemperature;
import com.dortavik.common.repository.mysql.CommodityTemperatureRepository;
import com.dortavik.common.service.CommodityTemperatureService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommodityTemperatureServiceImpl implements CommodityTemperatureService {

  @Autowired
  private CommodityTemperatureRepository commodityTemperatureRepository;

  @Override
  public CommodityTemperature getByCommodityIdAndClientId(Integer commodityId, Integer clientId) {
    return commodityTemperatureRepository
        .findFirstByCommodityIdAndClientIdOrderByIdDesc(commodityId, clientId);
  }
}
