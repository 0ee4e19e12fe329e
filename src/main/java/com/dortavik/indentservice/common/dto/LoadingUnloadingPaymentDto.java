/*
 * Groups one side's loading or unloading payment: charge, charge type, LR charges, unit name and a
 * reimbursed flag, the same five values IndentTrip stores once for loading and once for unloading.
 */
package com.dortavik.indentservice.common.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class LoadingUnloadingPaymentDto {

  private Double charge;
  private String chargeType;
  private Double lrCharges;
  private String unitName;
  private Boolean isReimbursed;
}
