/*
 * Carries a node's numeric id and its NodeType; Lombok generates accessors, toString, a builder
 * and both constructors.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.indentservice.common.enums.NodeType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class NodeDto {

  /**
   * Boxed, so it stays null when a builder or the no-args constructor never sets it.
   */
  private Long nodeId;

  private NodeType nodeType;

}
