// Replacement for the maker's shared library class com.dortavik.common.service.impl.HubServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.model.Hub;
import com.dortavik.common.repository.mysql.HubMySQLRepository;
import com.dortavik.common.service.HubService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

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
      if (hub.getHubCode() != null && hub.getId() != null) {
        hubCodeToId.put(hub.getHubCode(), hub.getId().longValue());
      }
    }
    return hubCodeToId;
  }

  @Override
  public List<Hub> getAllHubs() {
    List<Hub> hubs = new ArrayList<>();
    for (Hub hub : hubMySQLRepository.findAll()) {
      hubs.add(hub);
    }
    return hubs;
  }

  @Override
  public Hub getHubDetailsById(Integer id) {
    if (id == null) {
      return null;
    }
    return hubMySQLRepository.findOne(id);
  }

  @Override
  public Map<Integer, Hub> getIdToHubMap(List<Integer> ids) {
    Map<Integer, Hub> idToHub = new HashMap<>();
    if (ids == null) {
      return idToHub;
    }
    List<Integer> wantedIds = ids.stream().filter(Objects::nonNull).distinct()
        .collect(Collectors.toList());
    if (wantedIds.isEmpty()) {
      return idToHub;
    }
    for (Hub hub : hubMySQLRepository.findAll(wantedIds)) {
      idToHub.put(hub.getId(), hub);
    }
    return idToHub;
  }
}
