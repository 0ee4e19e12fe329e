// Replacement for the maker's shared library class com.dortavik.common.model.Route (not available).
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
@Table(name = "route")
public class Route {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "route_name")
  private String routeName;

  @Column(name = "display_name")
  private String displayName;

  @Column(name = "via")
  private String via;

  @Column(name = "tat")
  private Integer tat;

  @Column(name = "is_active")
  private Boolean isActive;
}
