// Replacement for the maker's shared library class com.dortavik.common.model.CommodityTemperature (not available).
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
@Table(name = "commodity_temperature")
public class CommodityTemperature {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "commodity_id")
  private Integer commodityId;

  @Column(name = "client_id")
  private Integer clientId;

  @Column(name = "set_temp")
  private String setTemp;

  @Column(name = "mode_of_operation")
  private String modeOfOperation;
}
