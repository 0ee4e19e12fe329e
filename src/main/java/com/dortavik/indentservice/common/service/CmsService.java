/*
 * Declares operations that link line-haul trips and vehicle plannings to contract route codes,
 * find a contract from route requests, and report loading/unloading payment status for a vehicle
 * planning and service type.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.dto.ContractDto;
import com.dortavik.indentservice.common.dto.ContractRouteRequestDto;
import com.dortavik.indentservice.common.dto.LoadingUnloadingPaymentDto;
import com.dortavik.indentservice.common.enums.ServiceType;

import java.math.BigInteger;
import java.util.List;

public interface CmsService {

  Boolean saveLineHaulTripContractRouteCodeRelation(List<Long> lineHaulTripIds, String contractRouteCode);

  ContractDto findContractRouteCode(List<ContractRouteRequestDto> contractRouteRequestDto);

  /**
   * Takes BigInteger planning ids but returns Long trip ids, the id type
   * saveLineHaulTripContractRouteCodeRelation accepts.
   */
  List<Long> findLineHaulTripIds(List<BigInteger> vehiclePlanningIds);

  void saveContractRouteCode(List<BigInteger> vehiclePlanningIds, String contractRouteCode);

  /**
   * The vehicle planning id is a String here, while the other planning methods take BigInteger
   * ids.
   */
  LoadingUnloadingPaymentDto findLoadingUnloadingPaymentStatus(String vehiclePlanningId,
                                                               ServiceType serviceType);
}
