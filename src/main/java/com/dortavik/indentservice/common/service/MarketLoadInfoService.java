/*
 * Declares saving, updating and fetching a MarketLoadInfo by indent trip id. The update call takes
 * the trip id separately from the record.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.model.MarketLoadInfo;

import java.math.BigInteger;

public interface MarketLoadInfoService {

  MarketLoadInfo saveMarketLoadInfo(MarketLoadInfo marketLoadInfo);

  MarketLoadInfo updateMarketLoadInfo(MarketLoadInfo marketLoadInfo, BigInteger indentTripId);

  MarketLoadInfo getByIndentTripId(BigInteger indentTripId);
}
