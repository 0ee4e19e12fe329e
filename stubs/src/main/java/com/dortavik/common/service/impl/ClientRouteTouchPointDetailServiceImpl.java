// Replacement for the maker's shared library class com.dortavik.common.service.impl.ClientRouteTouchPointDetailServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.model.ClientRouteTouchPointDetail;
import com.dortavik.common.repository.mysql.ClientRouteTouchPointDetailRepository;
import com.dortavik.common.service.ClientRouteTouchPointDetailService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClientRouteTouchPointDetailServiceImpl implements ClientRouteTouchPointDetailService {

  @Autowired
  private ClientRouteTouchPointDetailRepository clientRouteTouchPointDetailRepository;

  @Override
  public Map<Integer, List<ClientRouteTouchPointDetail>> getClientRouteToTouchPointDetailListMap(
      List<Integer> clientRouteIds) {
    Map<Integer, List<ClientRouteTouchPointDetail>> clientRouteIdToTouchPoints = new HashMap<>();
    if (clientRouteIds == null) {
      return clientRouteIdToTouchPoints;
    }
    List<Integer> ids = clientRouteIds.stream().filter(Objects::nonNull).distinct()
        .collect(Collectors.toList());
    if (ids.isEmpty()) {
      return clientRouteIdToTouchPoints;
    }
    for (ClientRouteTouchPointDetail touchPoint : clientRouteTouchPointDetailRepository
        .findByClientRouteIdIn(ids)) {
      clientRouteIdToTouchPoints
          .computeIfAbsent(touchPoint.getClientRouteId(), id -> new ArrayList<>())
          .add(touchPoint);
    }
    return clientRouteIdToTouchPoints;
  }
}
