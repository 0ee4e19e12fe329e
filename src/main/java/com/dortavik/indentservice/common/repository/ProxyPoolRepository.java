/*
 * CRUD access to ProxyPool rows keyed by BigInteger, plus a lookup by indent trip id. One method
 * counts and another lists rows with a given fulfilled flag whose placement timestamp is non-null
 * and inside an inclusive window. The count is also narrowed to a vehicle type and an origin zone.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.model.ProxyPool;

import java.math.BigInteger;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.repository.CrudRepository;

public interface ProxyPoolRepository extends CrudRepository<ProxyPool, BigInteger> {

  Long countByPlacementTimestampNotNullAndPlacementTimestampBetweenAndVehicleTypeAndOriginZoneIdAndFulfilled(
      DateTime from, DateTime to, VehicleType vehicleType, Long originZoneId, Boolean fulfilled);

  ProxyPool findByIndentTripId(BigInteger indentTripId);

  List<ProxyPool> findByPlacementTimestampNotNullAndPlacementTimestampBetweenAndFulfilled(
      DateTime from, DateTime to, Boolean fulfilled);
}
