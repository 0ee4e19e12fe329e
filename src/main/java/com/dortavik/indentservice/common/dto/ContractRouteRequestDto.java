/*
 * Mutable Lombok-generated holder for a contract route request, built either empty and filled
 * through setters or through the all-arguments constructor.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.ClientType;
import com.dortavik.common.enums.VehicleType;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor
@NoArgsConstructor
@ToString
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ContractRouteRequestDto {

  ClientTripType tripType;
  VehicleType vehicleType;
  /**
   * Every field is a reference type, so any value, including this time, stays null when the
   * no-args constructor is used and no setter is called.
   */
  Long placementTime;
  Integer clientRouteId;
  List<String> cityCodeList;
  String clientCode;
  ClientType clientType;
}
