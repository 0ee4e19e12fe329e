/*
 * JPA entity for indent_no_entry_override rows, storing a no-entry override flag and its reason
 * against vehicle planning ids kept as one CSV string, with a required creation time; Lombok
 * generates the builder, constructors and accessors.
 */
package com.dortavik.indentservice.common.model;

import javax.persistence.Column;
import javax.persistence.Entity;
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
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Table(name = "indent_no_entry_override")
@Getter
@Setter
public class IndentNoEntryOverride {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * The ids sit in a single text column, so the mapping does no splitting or joining of the
   * individual values.
   */
  @Column(name = "vehicle_planning_id_csv")
  private String vehiclePlanningIdCsv;

  @Column(name = "no_entry_overridden")
  private Boolean noEntryOverridden;

  @Column(name = "no_entry_override_reason")
  private String noEntryOverrideReason;

  /**
   * Declared not nullable, so it must be set before persisting; the named custom Hibernate user
   * type converts the Joda DateTime for the column.
   */
  @Column(name = "created_timestamp", nullable = false)
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  protected DateTime createdTimestamp;

}
