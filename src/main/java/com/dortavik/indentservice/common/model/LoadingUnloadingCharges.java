/*
 * Audited entity for a loading or unloading charge tied to an indent trip and a client route,
 * which can be built from the matching DTO.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.indentservice.common.dto.LoadingUnloadingDataDTO;

import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@Entity
@Table(name = "loading_unloading_charges")
public class LoadingUnloadingCharges extends AbstractAuditedEntity {

  private static final long serialVersionUID = 7421569832014785236L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * The charges service reads rows by this id and keeps only those whose inherited active flag is
   * true.
   */
  @Column(name = "indent_trip_id")
  private BigInteger indentTripId;

  @Column(name = "client_route_id")
  private Integer clientRouteId;

  @Column(name = "charge")
  private Double charge;

  @Column(name = "charge_type")
  private String chargeType;

  @Column(name = "lr_charges")
  private Double lrCharges;

  @Column(name = "unit_name")
  private String unitName;

  @Column(name = "is_reimbursed")
  private Boolean isReimbursed;

  /**
   * Copies only the five charge fields. The id, trip id, route id and audit columns stay unset for
   * the caller to fill, and the active flag keeps its inherited default of true.
   */
  public LoadingUnloadingCharges(LoadingUnloadingDataDTO loadingUnloadingDataDTO) {
    this.charge = loadingUnloadingDataDTO.getCharge();
    this.chargeType = loadingUnloadingDataDTO.getChargeType();
    this.lrCharges = loadingUnloadingDataDTO.getLrCharges();
    this.unitName = loadingUnloadingDataDTO.getUnitName();
    this.isReimbursed = loadingUnloadingDataDTO.getIsReimbursed();
  }
}
