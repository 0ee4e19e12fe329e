// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.CommodityTemperatureRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.CommodityTemperature;

import org.springframework.data.repository.CrudRepository;

public interface CommodityTemperatureRepository
    extends CrudRepository<CommodityTemperature, Integer> {

  CommodityTemperature findFirstByCommodityIdAndClientIdOrderByIdDesc(Integer commodityId,
      Integer clientId);
}
