// Replacement for the maker's shared library class com.dortavik.common.service.CommodityService (not available).
package com.dortavik.common.service;

import com.dortavik.common.model.Commodity;

import java.util.Map;

public interface CommodityService {

  Map<Integer, Commodity> getIdToCommodityMap();
}
