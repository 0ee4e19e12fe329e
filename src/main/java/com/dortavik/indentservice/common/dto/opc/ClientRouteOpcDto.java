/*
 * Holds one client-route record as a mutable value object; Lombok generates getters, setters, a
 * builder, both constructors and toString.
 */
package com.dortavik.indentservice.common.dto.opc;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.joda.time.DateTime;

@Builder
@ToString
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Slf4j
public class ClientRouteOpcDto {

  /**
   * Field order here sets the parameter order of the generated all-arguments constructor, so
   * reordering fields silently shifts positional arguments.
   */
  private Integer id;
  private Integer clientId;
  private Integer routeId;
  private String clientRouteName;
  private Integer startPointId;
  private Integer endPointId;
  private String createdBy;
  private Boolean isActive;
  private String clientCode;
  private Boolean autoCreated;
  private DateTime creadtedDate;
  private DateTime lastUpdatedDate;

}
