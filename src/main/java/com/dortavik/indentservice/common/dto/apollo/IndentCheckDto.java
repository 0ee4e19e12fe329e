/*
 * Mutable Lombok-generated holder that groups the inputs, working collections and outcome values
 * of one indent check, plus timing, error and count fields.
 */
package com.dortavik.indentservice.common.dto.apollo;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.Client;
import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.ClientWareHouse;
import com.dortavik.common.model.SchedulePlan;
import com.dortavik.indentservice.common.dto.IndentTripDto;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.enums.apollo.Action;
import com.dortavik.indentservice.common.model.CurrentDemand;
import com.dortavik.indentservice.common.model.VehicleSupply;
import com.dortavik.indentservice.common.model.Zone;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.joda.time.DateTime;

/**
 * The builder uses the all-args constructor, whose parameters follow field declaration order, so
 * reordering fields changes that signature; fields not set on the builder stay null.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class IndentCheckDto {
  private String client;
  private Zone originZone;
  private Zone destinationZone;
  private DateTime refDateTime;
  private DateTime availableDateTime;
  private DateTime availableDateTimeUncapped;
  private DateTime demandDateTime;
  private DateTime placementDateTime;
  private VehicleType vehicleType;
  private CurrentDemand originCurrentDemand;
  private List<CurrentDemand> destinationCurrentDemandList;
  private List<SchedulePlan> recurringPlanList;
  private Map<String, Client> clientMap;
  private BusinessType businessType;
  private List<VehicleSupply> vehicleSupplyList;
  private IndentTripDto indentTripDto;
  /**
   * Keyed by Integer, so a lookup with a long value autoboxes to Long and misses every entry.
   */
  private Map<Integer, ClientRoute> clientRouteMap;
  private Map<Action, Boolean> resultMap;
  private Map<Integer, ClientWareHouse> clientWareHouseMap;
  /**
   * A lookup with an int argument autoboxes to Integer and finds nothing, because keys are Long.
   */
  private Map<Long, Long> hubIdToZoneIdMap;

  //debug variables
  private List<BigInteger> debugVehiclePlanningIdList;
  /**
   * Counters are boxed Long, so unset values are null rather than zero, and unboxing them in
   * arithmetic throws NullPointerException.
   */
  private Long debugVehicleSupplyCount;
  private Long debugRecurringPlanCount;
  private Long debugDailyRecurringPlanCount;
  private Long debugRecurringPlanCountWithBuffer;
  private Long debugProxyFulfilledIndents;
  private Long debugRecurringPlanFulfilled;
  /**
   * As a boxed Boolean it gets the getter getDebugIsRecurringFulfilled and may be null.
   */
  private Boolean debugIsRecurringFulfilled;
  private String error;
  private String exception;
  private DateTime startTime;
  private DateTime endTime;
  private List<VehicleSupply> vehicleSupplyFilteredList;
  private Long schedulePlans;
  private Long schedulePlanFulfilled;
  private Long unplannedTrips;
  private Long vehicleBuffer;
  private Long vehicleSupply;
}
