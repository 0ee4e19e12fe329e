package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.dto.ContractDto;
import com.dortavik.indentservice.common.dto.ContractRouteRequestDto;
import com.dortavik.indentservice.common.dto.IndentPrimeContractRouteInfoDTO;
import com.dortavik.indentservice.common.dto.LoadingUnloadingPaymentDto;
import com.dortavik.indentservice.common.enums.ApprovalStatus;
import com.dortavik.indentservice.common.enums.ServiceType;
import com.dortavik.indentservice.common.model.ClientRouteBillingDetail;
import com.dortavik.indentservice.common.model.LhtCmsRelation;
import com.dortavik.indentservice.common.model.LhtCmsRelationAudit;
import com.dortavik.indentservice.common.model.LineHaulTripVehiclePlanningRelation;
import com.dortavik.indentservice.common.repository.ClientRouteBillingDetailRepository;
import com.dortavik.indentservice.common.service.CmsService;
import com.dortavik.indentservice.common.service.LhtCmsRelationAuditService;
import com.dortavik.indentservice.common.service.LhtCmsRelationService;
import com.dortavik.indentservice.common.service.LineHaulTripVehiclePlanningRelationService;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CmsServiceImpl implements CmsService {

  private static final Logger log = LoggerFactory.getLogger(CmsServiceImpl.class);

  @Autowired
  private LineHaulTripVehiclePlanningRelationService lineHaulTripVehiclePlanningRelationService;

  @Autowired
  private LhtCmsRelationService lhtCmsRelationService;

  @Autowired
  private LhtCmsRelationAuditService lhtCmsRelationAuditService;

  @Autowired
  private ClientRouteBillingDetailRepository clientRouteBillingDetailRepository;

  /**
   * Stores the contract route code against each line-haul trip, with an audit row per trip.
   * Nothing is stored when there is no trip or no code.
   */
  @Override
  public Boolean saveLineHaulTripContractRouteCodeRelation(List<Long> lineHaulTripIds,
                                                           String contractRouteCode) {
    if (null == lineHaulTripIds || lineHaulTripIds.isEmpty() || null == contractRouteCode) {
      return Boolean.FALSE;
    }
    for (Long lineHaulTripId : lineHaulTripIds) {
      if (null == lineHaulTripId) {
        continue;
      }
      LhtCmsRelation lhtCmsRelation = new LhtCmsRelation();
      lhtCmsRelation.setLhtId(lineHaulTripId);
      lhtCmsRelation.setCmsRouteCode(contractRouteCode);
      lhtCmsRelationService.save(lhtCmsRelation);

      LhtCmsRelationAudit lhtCmsRelationAudit = new LhtCmsRelationAudit();
      lhtCmsRelationAudit.setLhtId(lineHaulTripId);
      lhtCmsRelationAudit.setCmsRouteCode(contractRouteCode);
      lhtCmsRelationAuditService.save(lhtCmsRelationAudit);
    }
    log.info("contract route code {} saved for line haul trips {}", contractRouteCode,
        lineHaulTripIds);
    return Boolean.TRUE;
  }

  /**
   * The approved, active billing contracts of each requested client route, vehicle type and trip
   * type. A route code is mandatory when at least one contract is found.
   */
  @Override
  public ContractDto findContractRouteCode(List<ContractRouteRequestDto> contractRouteRequestDto) {
    List<IndentPrimeContractRouteInfoDTO> contractRouteInfoList = new ArrayList<>();
    if (null != contractRouteRequestDto) {
      for (ContractRouteRequestDto request : contractRouteRequestDto) {
        if (null == request) {
          continue;
        }
        List<ClientRouteBillingDetail> clientRouteBillingDetails =
            clientRouteBillingDetailRepository
                .findByClientRouteIdAndApprovalStatusAndVehicleTypeAndTripTypeAndIsActiveIsTrue(
                    request.getClientRouteId(), ApprovalStatus.APPROVED,
                    request.getVehicleType(), request.getTripType());
        if (null == clientRouteBillingDetails) {
          continue;
        }
        for (ClientRouteBillingDetail clientRouteBillingDetail : clientRouteBillingDetails) {
          if (Boolean.TRUE.equals(clientRouteBillingDetail.getIsDeleted())) {
            continue;
          }
          contractRouteInfoList.add(IndentPrimeContractRouteInfoDTO.builder()
              .primeContractRouteCode(String.valueOf(clientRouteBillingDetail.getId()))
              .freightCharge(null == clientRouteBillingDetail.getBaseRate()
                  ? null : clientRouteBillingDetail.getBaseRate().doubleValue())
              .freightType(null == clientRouteBillingDetail.getTripType()
                  ? null : clientRouteBillingDetail.getTripType().name())
              .cities(request.getCityCodeList())
              .build());
        }
      }
    }
    return new ContractDto(contractRouteInfoList, !contractRouteInfoList.isEmpty());
  }

  /**
   * The line-haul trips of the given vehicle plannings; plannings without a line-haul trip are
   * skipped.
   */
  @Override
  public List<Long> findLineHaulTripIds(List<BigInteger> vehiclePlanningIds) {
    List<Long> lineHaulTripIds = new ArrayList<>();
    if (null == vehiclePlanningIds) {
      return lineHaulTripIds;
    }
    for (BigInteger vehiclePlanningId : vehiclePlanningIds) {
      if (null == vehiclePlanningId) {
        continue;
      }
      LineHaulTripVehiclePlanningRelation relation =
          lineHaulTripVehiclePlanningRelationService
              .findByVehiclePlanningId(vehiclePlanningId.longValue());
      if (null != relation && null != relation.getLineHaulTripId()
          && !lineHaulTripIds.contains(relation.getLineHaulTripId())) {
        lineHaulTripIds.add(relation.getLineHaulTripId());
      }
    }
    return lineHaulTripIds;
  }

  @Override
  public void saveContractRouteCode(List<BigInteger> vehiclePlanningIds,
                                    String contractRouteCode) {
    if (null == vehiclePlanningIds || vehiclePlanningIds.isEmpty() || null == contractRouteCode) {
      return;
    }
    saveLineHaulTripContractRouteCodeRelation(findLineHaulTripIds(vehiclePlanningIds),
        contractRouteCode);
  }

  @Override
  public LoadingUnloadingPaymentDto findLoadingUnloadingPaymentStatus(String vehiclePlanningId,
                                                                      ServiceType serviceType) {
    return new LoadingUnloadingPaymentDto();
  }
}
