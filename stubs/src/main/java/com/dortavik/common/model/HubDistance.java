// Replacement for the maker's shared library class com.dortavik.common.model.HubDistance (not available).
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
@Table(name = "hub_distance")
public class HubDistance {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "source")
  private String source;

  @Column(name = "destination")
  private String destination;

  @Column(name = "is_active")
  private Boolean isActive;
}
