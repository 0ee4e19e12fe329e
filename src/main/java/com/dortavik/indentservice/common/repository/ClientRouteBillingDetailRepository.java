/*
 * Spring Data repository for billing rows keyed by integer id.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.ApprovalStatus;
import com.dortavik.indentservice.common.model.ClientRouteBillingDetail;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface ClientRouteBillingDetailRepository extends
    CrudRepository<ClientRouteBillingDetail, Integer> {

  /**
   * Spring Data derives the query from the name: rows matching route, status, vehicle and trip
   * type with isActive true; isDeleted is not checked.
   */
  List<ClientRouteBillingDetail> findByClientRouteIdAndApprovalStatusAndVehicleTypeAndTripTypeAndIsActiveIsTrue(
      Integer clientRouteId, ApprovalStatus approvalStatus, VehicleType vehicleType,
      ClientTripType tripType);

}
