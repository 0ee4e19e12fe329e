// Replacement for the maker's shared library class com.dortavik.common.model.ClientRouteTouchPointDetail (not available).
package com.dortavik.common.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

/** A stop of a client route: its warehouse and its position on the route (start first, end last). */
@Getter
@Entity
@Table(name = "client_route_touch_point_detail")
public class ClientRouteTouchPointDetail implements Comparable<ClientRouteTouchPointDetail> {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "client_route_id")
  private Integer clientRouteId;

  @Column(name = "cwh_id")
  private Integer cwhId;

  @Column(name = "sequence")
  private Integer sequence;

  @Override
  public int compareTo(ClientRouteTouchPointDetail other) {
    return sequence.compareTo(other.sequence);
  }
}
