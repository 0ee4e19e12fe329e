/*
 * JPA entity for rows of the node_waiting table, tying a node id and node type to a CwhType and a
 * waiting time. Lombok generates the getters, setters, builder, both constructors and toString, so
 * callers build and read rows without hand-written methods.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.indentservice.common.enums.CwhType;
import com.dortavik.indentservice.common.enums.NodeType;

import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@Entity
@Table(name = "node_waiting")
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class NodeWaiting {

  private static final long serialVersionUID = 6107647278641107379L;

  /**
   * Set by the database identity column on insert, so it is null on instances built but not yet
   * persisted.
   */
  @Id
  @Column(name = "id")
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private BigInteger id;

  @Column(nullable = false, name = "node_id")
  private Long nodeId;

  /**
   * Both enums are stored by constant name, so renaming a NodeType or CwhType constant breaks
   * reading existing rows.
   */
  @Column(nullable = false, name = "node_type")
  @Enumerated(EnumType.STRING)
  private NodeType nodeType;

  @Column(nullable = false, name = "type")
  @Enumerated(EnumType.STRING)
  private CwhType type;

  /**
   * The field is named time but maps to the average column.
   */
  @Column(nullable = false, name = "average")
  private Double time;

  @Column(nullable = false, name = "exceptions")
  private String exceptions;

  /**
   * The only flag column without nullable = false, so isDefault may be null.
   */
  @Column(name = "is_default")
  private Boolean isDefault;

  @Column(nullable = false, name = "is_extrapolated")
  private Boolean isExtrapolated;
}
