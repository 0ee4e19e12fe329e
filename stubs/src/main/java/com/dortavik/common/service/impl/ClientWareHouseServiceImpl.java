// Replacement for the maker's shared library class com.dortavik.common.service.impl.ClientWareHouseServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.model.ClientWareHouse;
import com.dortavik.common.repository.mysql.ClientWareHouseMySQLRepository;
import com.dortavik.common.service.ClientWareHouseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Named apart from the project's own {@code clientWareHouseServiceImpl} bean (a different
 * interface of the same simple name).
 */
@Service("commonClientWareHouseService")
public class ClientWareHouseServiceImpl implements ClientWareHouseService {

  @Autowired
  private ClientWareHouseMySQLRepository clientWareHouseMySQLRepository;

  @Override
  public Map<Integer, ClientWareHouse> getAllWarehouseMapByIds() {
    return toIdMap(clientWareHouseMySQLRepository.findAll());
  }

  @Override
  public Map<Integer, ClientWareHouse> getMapByIds(List<Integer> ids) {
    return toIdMap(clientWareHouseMySQLRepository.findAll(ids));
  }

  private Map<Integer, ClientWareHouse> toIdMap(Iterable<ClientWareHouse> clientWareHouses) {
    Map<Integer, ClientWareHouse> idToClientWareHouse = new HashMap<>();
    for (ClientWareHouse clientWareHouse : clientWareHouses) {
      idToClientWareHouse.put(clientWareHouse.getId(), clientWareHouse);
    }
    return idToClientWareHouse;
  }
}
