/*
 * Carries a named indent template: the client and its display code, trip and vehicle type, start,
 * end and touch points each given as an id beside a name, a commodity id and name, and three
 * market money figures as integers.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class IndentTemplateDto {

  private String client;
  private String displayClientCode;
  private String templateName;
  private ClientTripType clientTripType;
  private VehicleType vehicleType;
  private Integer startPoint;
  private String startPointName;
  private Integer endPoint;
  private String endPointName;
  /**
   * The id list and the name list are separate, and nothing in this class keeps them the same
   * length or order.
   */
  private List<Integer> touchPointsList;
  private List<String> touchPointsNameList;
  private Integer commodity;
  private String commodityName;
  private Integer marketPrice;
  private Integer marketAdvance;
  private Integer marketBrokerage;
}
