/*
 * Lombok data holder for a validity result: check flags, vehicle supply entries, a start and end
 * time, counts and error text, with no logic of its own.
 */
package com.dortavik.indentservice.common.dto.apollo;

import com.dortavik.indentservice.common.model.VehicleSupply;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Getter
@Setter
public class ValidityResponse {

  /**
   * Boxed Booleans, so an unset check is null rather than false, and unboxing one without a null
   * check throws.
   */
  private Boolean indentCreated;
  private Boolean sameZoneTripCheck;
  private Boolean trfTripCheck;
  private Boolean forecastDataCheck;
  private Boolean demandCheck;
  private Boolean accumulationCheck;
  private Boolean recurringTripFulfilled;
  private List<VehicleSupply> vehicleSupplyList;
  private DateTime startTime;
  private DateTime endTime;
  /**
   * Counts are boxed Longs and are likewise null when unset.
   */
  private Long schedulePlans;
  private Long schedulePlanFulfilled;
  private Long unplannedTrips;
  private Long vehicleBuffer;
  private String error;
  private String exception;
}
