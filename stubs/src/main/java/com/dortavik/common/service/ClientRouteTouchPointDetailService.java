// Replacement for the maker's shared library class com.dortavik.common.service.ClientRouteTouchPointDetailService (not available).
package com.dortavik.common.service;

import com.dortavik.common.model.ClientRouteTouchPointDetail;

import java.util.List;
import java.util.Map;

public interface ClientRouteTouchPointDetailService {

  Map<Integer, List<ClientRouteTouchPointDetail>> getClientRouteToTouchPointDetailListMap(
      List<Integer> clientRouteIds);
}
