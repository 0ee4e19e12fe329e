// Replacement for the maker's shared library class com.dortavik.common.service.impl.HubServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.model.Hub;
import com.dortavik.common.repository.mysql.HubMySQLRepository;
import com.dortavik.common.service.HubService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HubServiceImpl implements HubService {

  @Autowired
  private HubMySQLRepository hubMySQLRepository;

  /** Active hubs: hub code → id. */
  @Override
  public Map<String, Long> getAllActiveHubNameToIdMap() {
    Map<String, Long> hubCodeToId = new HashMap<>();
    for (Hub hub : hubMySQLRepository.findByIsActiveTrue()) {
      hubCodeToId.put(hub.getHubCode(), hub.getId().longValue());
    }
    return hubCodeToId;
  }

  @Override
  public List<Hub> getAllHubs() {
    return (List<Hub>) hubMySQLRepository.findAll();
  }

  @Override
  public Hub getHubDetailsById(Integer id) {
    return hubMySQLRepository.findOne(id);
  }

  @Override
  public Map<Integer, Hub> getIdToHubMap(List<Integer> ids) {
    Map<Integer, Hub> idToHub = new HashMap<>();
    for (Hub hub : hubMySQLRepository.findAll(ids)) {
      idToHub.put(hub.getId(), hub);
    }
    return idToHub;
  }
}
