// Replacement for the maker's shared library class com.dortavik.common.service.ClientWareHouseService (not available).
package com.dortavik.common.service;

import com.dortavik.common.model.ClientWareHouse;

import java.util.List;
import java.util.Map;

public interface ClientWareHouseService {

  Map<Integer, ClientWareHouse> getAllWarehouseMapByIds();

  Map<Integer, ClientWareHouse> getMapByIds(List<Integer> ids);
}
