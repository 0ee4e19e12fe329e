/*
 * JPA access to IndentTrip rows keyed by BigInteger. It offers single-result lookups by trip id,
 * line-haul trip id or vehicle planning id, batch lookups by id lists, and queries on the raisedAt
 * time.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.IndentTrip;

import java.math.BigInteger;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.jpa.repository.JpaRepository;

public interface IndentTripRepository extends JpaRepository<IndentTrip, BigInteger> {

  IndentTrip findByIndentTripId(BigInteger indentTripId);

  List<IndentTrip> findByIndentTripIdIn(List<BigInteger> indentTripIds);

  IndentTrip findByLineHaulTripId(Long lineHaulTripId);

  /**
   * In Spring Data derived queries, Between is inclusive at both ends.
   */
  List<IndentTrip> findByRaisedAtBetween(DateTime from, DateTime to);

  List<IndentTrip> findByRaisedByInAndRaisedAtGreaterThanEqual(List<String> raisedBy,
      DateTime raisedAt);

  IndentTrip findByVehiclePlanningId(BigInteger vehiclePlanningId);

  List<IndentTrip> findByVehiclePlanningIdIn(List<BigInteger> vehiclePlanningIds);
}
