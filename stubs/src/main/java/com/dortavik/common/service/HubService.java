// Replacement for the maker's shared library class com.dortavik.common.service.HubService (not available).
package com.dortavik.common.service;

import com.dortavik.common.model.Hub;

import java.util.List;
import java.util.Map;

public interface HubService {

  Map<String, Long> getAllActiveHubNameToIdMap();

  List<Hub> getAllHubs();

  Hub getHubDetailsById(Integer id);

  Map<Integer, Hub> getIdToHubMap(List<Integer> ids);
}
