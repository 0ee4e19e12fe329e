// Replacement for the maker's shared library class com.dortavik.common.model.Commodity (not available).
package com.dortavik.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

@Getter
@Entity
@Table(name = "commodity")
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Commodity {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "commodity")
  private String commodity;
}
