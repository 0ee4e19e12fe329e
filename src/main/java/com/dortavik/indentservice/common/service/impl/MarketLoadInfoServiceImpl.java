package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.model.MarketLoadInfo;
import com.dortavik.indentservice.common.repository.MarketLoadInfoRepository;
import com.dortavik.indentservice.common.service.MarketLoadInfoService;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MarketLoadInfoServiceImpl implements MarketLoadInfoService {

  private static final Logger log = LoggerFactory.getLogger(MarketLoadInfoServiceImpl.class);

  @Autowired
  private MarketLoadInfoRepository marketLoadInfoRepository;

  /**
   * Stores the market load info of the indent trip it names. A trip has one row: when the trip
   * already has one, that row is overwritten.
   */
  @Override
  public MarketLoadInfo saveMarketLoadInfo(MarketLoadInfo marketLoadInfo) {
    if (null == marketLoadInfo) {
      return null;
    }
    // A copy is stored: a REGULAR request reuses the caller's instance for each day's trip.
    MarketLoadInfo given = marketLoadInfo;
    marketLoadInfo = new MarketLoadInfo();
    BeanUtils.copyProperties(given, marketLoadInfo, "id");
    if (null != marketLoadInfo.getIndentTripId()) {
      MarketLoadInfo existing =
          marketLoadInfoRepository.findByIndentTripId(marketLoadInfo.getIndentTripId());
      if (null != existing) {
        marketLoadInfo.setId(existing.getId());
      }
    }
    MarketLoadInfo savedMarketLoadInfo = marketLoadInfoRepository.save(marketLoadInfo);
    log.info("market load info {} saved for indent trip {}", savedMarketLoadInfo.getId(),
        savedMarketLoadInfo.getIndentTripId());
    return savedMarketLoadInfo;
  }

  /**
   * Replaces the market load info of the indent trip with the given one, or creates it when the
   * trip has none. The stored planning id and active flag are kept where the new info has none.
   * A null info changes nothing.
   */
  @Override
  public MarketLoadInfo updateMarketLoadInfo(MarketLoadInfo marketLoadInfo,
                                             BigInteger vehiclePlanningId) {
    if (null == marketLoadInfo) {
      return null;
    }
    BigInteger indentTripId =
        null != vehiclePlanningId ? vehiclePlanningId : marketLoadInfo.getIndentTripId();
    marketLoadInfo.setIndentTripId(indentTripId);
    MarketLoadInfo existing =
        null == indentTripId ? null : marketLoadInfoRepository.findByIndentTripId(indentTripId);
    if (null == existing) {
      marketLoadInfo.setId(null);
    } else {
      marketLoadInfo.setId(existing.getId());
      if (null == marketLoadInfo.getPlanningId()) {
        marketLoadInfo.setPlanningId(existing.getPlanningId());
      }
      if (null == marketLoadInfo.getIsActive()) {
        marketLoadInfo.setIsActive(existing.getIsActive());
      }
    }
    MarketLoadInfo savedMarketLoadInfo = marketLoadInfoRepository.save(marketLoadInfo);
    log.info("market load info {} updated for indent trip {}", savedMarketLoadInfo.getId(),
        indentTripId);
    return savedMarketLoadInfo;
  }

  /** The market load info of the indent trip, or null when it has none. */
  @Override
  public MarketLoadInfo getByIndentTripId(BigInteger vehiclePlanningId) {
    if (null == vehiclePlanningId) {
      return null;
    }
    return marketLoadInfoRepository.findByIndentTripId(vehiclePlanningId);
  }
}
