/*
 * JPA access to MarketLoadInfo rows, with a single-result lookup by indent trip id.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.MarketLoadInfo;

import java.math.BigInteger;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MarketLoadInfoRepository extends JpaRepository<MarketLoadInfo, Long> {

  MarketLoadInfo findByIndentTripId(BigInteger indentTripId);
}
