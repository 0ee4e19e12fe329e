/*
 * Maps the city table: a generated id, a city code and a bounding box given by its southwest and
 * northeast latitude-longitude corners.
 */
package com.dortavik.indentservice.common.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "city")
@ToString
@Getter
@Setter
public class City {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "code")
  private String code;

  /**
   * The four Double columns together describe one rectangle; each corner needs both its latitude
   * and its longitude.
   */
  @Column(name = "southwest_latitude")
  private Double southwestLatitude;

  @Column(name = "southwest_longitude")
  private Double southwestLongitude;

  @Column(name = "northeast_latitude")
  private Double northeastLatitude;

  @Column(name = "northeast_longitude")
  private Double northeastLongitude;
}
