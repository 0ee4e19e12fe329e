/*
 * Mutable per-node ETA and waiting-time holder built only through its default constructor.
 */
package com.dortavik.indentservice.common.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EtaDTO {
  private Long nodeId;
  private String nodeType;
  private Long nodeEta;
  private Long waitingTime;
}
