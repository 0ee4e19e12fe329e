// Replacement for the maker's shared library class com.dortavik.common.model.ClientRoute (not available).
package com.dortavik.common.model;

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

@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@Table(name = "client_route")
public class ClientRoute {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "client_id")
  private Integer clientId;

  @Column(name = "route_id")
  private Integer routeId;

  @Column(name = "client_route_name")
  private String clientRouteName;

  @Column(name = "start_point_id")
  private Integer startPointId;

  @Column(name = "end_point_id")
  private Integer endPointId;

  @Column(name = "is_active")
  private Boolean isActive;

  @Column(name = "auto_created")
  private Boolean autoCreated;
}
