/*
 * Pairs a node location with a Long time; both stay null after the no-args constructor.
 */
package com.dortavik.indentservice.common.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class EstimatedLoadingDto {

  private NodeDto location;
  private Long locationTime;
}
