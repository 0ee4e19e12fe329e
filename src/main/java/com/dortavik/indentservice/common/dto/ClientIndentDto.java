/*
 * Builder-friendly carrier for one client indent trip: client id and code, trip and vehicle types,
 * Joda placement and dispatch times, start, end and touching CWH ids, billing type and updater.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.BillingTripType;

import java.math.BigInteger;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ClientIndentDto {

  private Integer clientId;
  private String clientCode;
  /**
   * BigInteger lets trip ids exceed the long range.
   */
  private BigInteger indentTripId;
  private ClientTripType clientTripType;
  private VehicleType vehicleType;
  private DateTime placementTimestamp;
  private DateTime dispatchTimestamp;
  private String updatedBy;
  private Integer startCWHId;
  private Integer endCWHId;
  /**
   * Without a builder default, this stays null, not empty, when the builder never sets it.
   */
  private List<Integer> touchingCWHIds;
  private BillingTripType billingTripType;

}
