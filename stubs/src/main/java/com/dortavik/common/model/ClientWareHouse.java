// Replacement for the maker's shared library class com.dortavik.common.model.ClientWareHouse (not available).
package com.dortavik.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A client warehouse. Same table as the project's own read-only
 * {@code com.dortavik.indentservice.common.model.ClientWareHouse} (there column {@code name} is its
 * "code" and column {@code code} its client code), hence the distinct entity name.
 */
@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity(name = "CommonClientWareHouse")
@Table(name = "Client_Ware_House")
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class ClientWareHouse {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "name")
  private String name;

  /** Code of the warehouse's client. */
  @Column(name = "code")
  private String code;

  @Column(name = "remarks")
  private String remarks;

  @Column(name = "hub_id")
  private Integer hubId;

  @Column(name = "latitude")
  private Double latitude;

  @Column(name = "longitude")
  private Double longitude;

  @Setter
  @Column(name = "no_entry_applicable")
  private Boolean noEntryApplicable;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "code", referencedColumnName = "code", insertable = false, updatable = false,
      foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
  private Client client;
}
