/*
 * Holds one client warehouse record as a mutable Lombok value object with builder, getters,
 * setters, both constructors and toString, embedding Client and Hub model objects.
 */
package com.dortavik.indentservice.common.dto.opc;

import com.dortavik.common.model.Client;
import com.dortavik.common.model.Hub;

import java.math.BigDecimal;
import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Builder
@ToString
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Slf4j
public class ClientWareHouseOpcDto {
  private Integer id;
  private String city;
  private String code;
  private BigDecimal latitude;
  private BigDecimal longitude;
  private String remarks;
  private String service;
  private String name;
  private String updatedBy;
  private Timestamp lastUpdatedOn;
  /**
   * Nothing here ties hubId to hubObj; setting one leaves the other unchanged, so callers must
   * keep them consistent.
   */
  private Integer hubId;
  private Boolean isActive;
  private Hub hubObj;
  private Client client;
  private Integer pincode;
  private String newCity;
  private String stateCode;
  private String locationAccuracy;
}
