/*
 * Links line-haul trips to contract route codes and answers contract and payment queries for
 * indent trips. saveContractRouteCode maps vehicle planning ids to distinct line-haul trip ids
 * through findLineHaulTripIds. saveLineHaulTripContractRouteCodeRelation then writes one relation
 * row and one audit row per trip. findContractRouteCode turns approved, active, non-deleted
 * billing details into contract route entries. findLoadingUnloadingPaymentStatus picks the loading
 * or unloading charge fields of the indent trip under a vehicle planning id.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.dto.ContractDto;
import com.dortavik.indentservice.common.dto.ContractRouteRequestDto;
import com.dortavik.indentservice.common.dto.IndentPrimeContractRouteInfoDTO;
import com.dortavik.indentservice.common.dto.LoadingUnloadingPaymentDto;
import com.dortavik.indentservice.common.enums.ApprovalStatus;
import com.dortavik.indentservice.common.enums.ServiceType;
import com.dortavik.indentservice.common.model.ClientRouteBillingDetail;
import com.dortavik.indentservice.common.model.IndentTrip;
import com.dortavik.indentservice.common.model.LhtCmsRelation;
import com.dortavik.indentservice.common.model.LhtCmsRelationAudit;
import com.dortavik.indentservice.common.model.LineHaulTripVehiclePlanningRelation;
import com.dortavik.indentservice.common.repository.ClientRouteBillingDetailRepository;
import com.dortavik.indentservice.common.repository.IndentTripRepository;
import com.dortavik.indentservice.common.service.CmsService;
import com.dortavik.indentservice.common.service.LhtCmsRelationAuditService;
import com.dortavik.indentservice.common.service.LhtCmsRelationService;
import com.dortavik.indentservice.common.service.LineHaulTripVehiclePlanningRelationService;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CmsServiceImpl implements CmsService {

  @Autowired
  private LineHaulTripVehiclePlanningRelationService lineHaulTripVehiclePlanningRelationService;

  @Autowired
  private LhtCmsRelationService lhtCmsRelationService;

  @Autowired
  private LhtCmsRelationAuditService lhtCmsRelationAuditService;

  @Autowired
  private ClientRouteBillingDetailRepository clientRouteBillingDetailRepository;

  @Autowired
  private IndentTripRepository indentTripRepository;

  @Override
  public Boolean saveLineHaulTripContractRouteCodeRelation(List<Long> lineHaulTripIds,
                                                           String contractRouteCode) {
    // An empty id list or a null code saves nothing and returns FALSE. A null list throws
    // NullPointerException here.
    if (lineHaulTripIds.isEmpty() || null == contractRouteCode) {
      return Boolean.FALSE;
    }
    // Each id gets a relation row and a matching audit row, saved one call at a time. Ids [101,
    // 102] produce two of each and return TRUE, and a repeated id is saved again.
    for (Long lineHaulTripId : lineHaulTripIds) {
      LhtCmsRelation lhtCmsRelation = new LhtCmsRelation();
      lhtCmsRelation.setLhtId(lineHaulTripId);
      lhtCmsRelation.setCmsRouteCode(contractRouteCode);
      lhtCmsRelationService.save(lhtCmsRelation);

      LhtCmsRelationAudit lhtCmsRelationAudit = new LhtCmsRelationAudit();
      lhtCmsRelationAudit.setLhtId(lineHaulTripId);
      lhtCmsRelationAudit.setCmsRouteCode(contractRouteCode);
      lhtCmsRelationAuditService.save(lhtCmsRelationAudit);
    }
    return Boolean.TRUE;
  }

  @Override
  public ContractDto findContractRouteCode(List<ContractRouteRequestDto> contractRouteRequestDto) {
    List<IndentPrimeContractRouteInfoDTO> contractRouteInfoList = new ArrayList<>();
    for (ContractRouteRequestDto request : contractRouteRequestDto) {
      // The finder already limits results to APPROVED, active rows for the request's client route,
      // vehicle type and trip type.
      for (ClientRouteBillingDetail clientRouteBillingDetail : clientRouteBillingDetailRepository
          .findByClientRouteIdAndApprovalStatusAndVehicleTypeAndTripTypeAndIsActiveIsTrue(
              request.getClientRouteId(), ApprovalStatus.APPROVED, request.getVehicleType(),
              request.getTripType())) {
        // Only an isDeleted of TRUE is skipped; FALSE or null counts as not deleted.
        if (Boolean.TRUE.equals(clientRouteBillingDetail.getIsDeleted())) {
          continue;
        }
        // Each kept detail becomes one entry: its id as the route code, its base rate as a double,
        // its trip type name and the request's city codes. If request A matches detail 7, and
        // request B matches detail 8 and a deleted detail 9, the entries are "7" and "8".
        contractRouteInfoList.add(IndentPrimeContractRouteInfoDTO.builder()
            .primeContractRouteCode(String.valueOf(clientRouteBillingDetail.getId()))
            .freightCharge(clientRouteBillingDetail.getBaseRate().doubleValue())
            .freightType(clientRouteBillingDetail.getTripType().name())
            .cities(request.getCityCodeList())
            .build());
      }
    }
    // The flag is true only when at least one entry was found. An empty request list yields an
    // empty list and false.
    return new ContractDto(contractRouteInfoList, !contractRouteInfoList.isEmpty());
  }

  @Override
  public List<Long> findLineHaulTripIds(List<BigInteger> vehiclePlanningIds) {
    List<Long> lineHaulTripIds = new ArrayList<>();
    for (BigInteger vehiclePlanningId : vehiclePlanningIds) {
      LineHaulTripVehiclePlanningRelation relation = lineHaulTripVehiclePlanningRelationService
          .findByVehiclePlanningId(vehiclePlanningId.longValue());
      // Plannings without a relation are skipped, and contains keeps each line-haul trip id once,
      // in first-seen order. Plannings 1, 2 and 3 mapping to 50, nothing and 50 give [50].
      if (null != relation && !lineHaulTripIds.contains(relation.getLineHaulTripId())) {
        lineHaulTripIds.add(relation.getLineHaulTripId());
      }
    }
    return lineHaulTripIds;
  }

  @Override
  public void saveContractRouteCode(List<BigInteger> vehiclePlanningIds,
                                    String contractRouteCode) {
    // When no relation is found, the empty list makes the save return FALSE and write nothing, and
    // that result is discarded here.
    saveLineHaulTripContractRouteCodeRelation(findLineHaulTripIds(vehiclePlanningIds),
        contractRouteCode);
  }

  @Override
  public LoadingUnloadingPaymentDto findLoadingUnloadingPaymentStatus(String vehiclePlanningId,
                                                                      ServiceType serviceType) {
    // new BigInteger throws NumberFormatException when the id is not a decimal number. When no
    // trip matches, the method returns null.
    IndentTrip indentTrip = indentTripRepository.findByVehiclePlanningId(new BigInteger(vehiclePlanningId));
    if (null == indentTrip) {
      return null;
    }
    // Only LOADING selects the loading fields; any other service type, including null, selects the
    // unloading ones.
    boolean loading = ServiceType.LOADING.equals(serviceType);
    return LoadingUnloadingPaymentDto.builder()
        .charge(loading ? indentTrip.getLoadingCharges() : indentTrip.getUnloadingCharges())
        .chargeType(loading ? indentTrip.getLoadingChargeType() : indentTrip.getUnloadingChargeType())
        .lrCharges(loading ? indentTrip.getLoadingLrCharges() : indentTrip.getUnloadingLrCharges())
        .unitName(loading ? indentTrip.getLoadingUnitName() : indentTrip.getUnloadingUnitName())
        .isReimbursed(loading ? indentTrip.getIsLoadingReimbursed() : indentTrip.getIsUnloadingReimbursed())
        .build();
  }
}
