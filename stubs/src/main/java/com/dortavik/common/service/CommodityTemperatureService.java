// Replacement for the maker's shared library class com.dortavik.common.service.CommodityTemperatureService (not available).
package com.dortavik.common.service;

import com.dortavik.common.model.CommodityTemperature;

public interface CommodityTemperatureService {

  CommodityTemperature getByCommodityIdAndClientId(Integer commodityId, Integer clientId);
}
