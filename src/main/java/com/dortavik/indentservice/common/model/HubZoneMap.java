/*
 * JPA entity for hub_zone_map rows, each pairing a zone id with a hub id; Lombok supplies the
 * builder, constructors, accessors and toString.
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

@Entity
@Table(name = "hub_zone_map")
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Getter
@Setter
public class HubZoneMap {

  /**
   * Left null on new rows; the database identity column fills it on insert.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "zone_id")
  private Long zoneId;

  @Column(name = "hub_id")
  private Long hubId;
}
