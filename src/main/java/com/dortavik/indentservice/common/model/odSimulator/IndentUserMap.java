/*
 * JPA entity for the indent_user_map table that links a user email to an IndentUserZone, with a
 * database-generated id and Lombok-generated accessors, builder and constructors.
 */
package com.dortavik.indentservice.common.model.odSimulator;

import com.dortavik.indentservice.common.enums.odSimulator.IndentUserZone;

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

@Entity
@Table(name = "indent_user_map")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class IndentUserMap {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * The zone is written as its enum constant name, so renaming a constant breaks rows already
   * stored.
   */
  @Column(name = "zone_id")
  @Enumerated(EnumType.STRING)
  private IndentUserZone indentUserZone;

  @Column(name = "user_email_id")
  private String userEmailId;

}
