// Replacement for the maker's shared library class com.dortavik.common.service.impl.ClientRouteTouchPointDetailServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.model.ClientRouteTouchPointDetail;
import com.dortavik.common.repository.mysql.ClientRouteTouchPointDetailRepository;
import com.dortavik.common.service.ClientRouteTouchPointDetailService;

import java.util.List;
import java.util.Map;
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
    return clientRouteTouchPointDetailRepository.findByClientRouteIdIn(clientRouteIds).stream()
        .collect(Collectors.groupingBy(ClientRouteTouchPointDetail::getClientRouteId));
  }
}
