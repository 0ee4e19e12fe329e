/*
 * Saves, updates and reads market load info rows keyed by indent trip id.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.model.MarketLoadInfo;
import com.dortavik.indentservice.common.repository.MarketLoadInfoRepository;
import com.dortavik.indentservice.common.service.MarketLoadInfoService;

import java.math.BigInteger;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MarketLoadInfoServiceImpl implements MarketLoadInfoService {

  @Autowired
  private MarketLoadInfoRepository marketLoadInfoRepository;

  // a REGULAR request passes the same instance for each day's trip
  @Override
  public MarketLoadInfo saveMarketLoadInfo(MarketLoadInfo marketLoadInfo) {
    // Saving a copy leaves the caller's instance unchanged, so when it carries no id the generated
    // id lands on the copy and each call with the same instance inserts its own row.
    MarketLoadInfo copy = new MarketLoadInfo();
    BeanUtils.copyProperties(marketLoadInfo, copy);
    return marketLoadInfoRepository.save(copy);
  }

  @Override
  public MarketLoadInfo updateMarketLoadInfo(MarketLoadInfo marketLoadInfo,
                                             BigInteger indentTripId) {
    // Null input returns null without calling the repository.
    if (null == marketLoadInfo) {
      return null;
    }
    marketLoadInfo.setIndentTripId(indentTripId);
    MarketLoadInfo existing = marketLoadInfoRepository.findByIndentTripId(indentTripId);
    if (null != existing) {
      // Taking the stored row's id turns the save into an update of that row instead of a second
      // row for the same trip.
      marketLoadInfo.setId(existing.getId());
      // A null planning id on the input keeps the stored value instead of clearing it.
      if (null == marketLoadInfo.getPlanningId()) {
        marketLoadInfo.setPlanningId(existing.getPlanningId());
      }
    }
    return marketLoadInfoRepository.save(marketLoadInfo);
  }

  @Override
  public MarketLoadInfo getByIndentTripId(BigInteger indentTripId) {
    return marketLoadInfoRepository.findByIndentTripId(indentTripId);
  }
}
