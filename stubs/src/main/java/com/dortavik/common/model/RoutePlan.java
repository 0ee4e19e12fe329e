// Replacement for the maker's shared library class com.dortavik.common.model.RoutePlan (not available).
package com.dortavik.common.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

@Getter
@Entity
@Table(name = "route_plan")
public class RoutePlan {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "route_id")
  private Integer routeId;

  @Column(name = "hub_id")
  private Integer hubId;

  @Column(name = "sequence")
  private Integer sequence;
}
