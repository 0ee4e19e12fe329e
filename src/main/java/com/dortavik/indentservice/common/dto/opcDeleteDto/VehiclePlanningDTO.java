/*
 * Flattens a VehiclePlanning entity into a mutable transfer object, which can also be filled
 * through the Lombok builder or all-args constructor. The mapping constructor reads the vehicle
 * route and the schedule plan's start and end warehouses through null-guarded chains, so a missing
 * association leaves its related fields null instead of throwing.
 */
package com.dortavik.indentservice.common.dto.opcDeleteDto;

import com.dortavik.common.enums.ClientType;
import com.dortavik.common.model.Commodity;
import com.dortavik.common.model.VehiclePlanning;

import java.math.BigInteger;
import java.sql.Time;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class VehiclePlanningDTO {

    private BigInteger id;
    private String vehicleNo;
    private String tripCode;
    private String clientCode;
    private String vehicleRoute;
    private String routeName;
    private String via;
    private Boolean isActive;
    private String clientRoute;
    private String startCWHName;
    private String endCWHName;
    private String vehicleType;
    private Date placementDate;
    private Time placementTime;
    private Time dispatchTime;
    private Date updatedTime;
    private String status;
    private ClientType clientType;
    private Commodity commodity;
    private Integer clientRouteId;
    private Integer vehicleRouteId;
    private Integer commodityId;
    private String updatedBy;
    private Integer routeId;
    private Boolean recommended;
    private String clientRouteLabel;
    private String businessOwner;
    private Boolean tripVerified;
    private Boolean isAuto;

    /**
     * vp must be non-null, since every path calls its getters; dispatchTime and updatedBy are
     * never set here and stay null.
     */
    public VehiclePlanningDTO(VehiclePlanning vp) {
        setId(vp.getId());
        setVehicleNo(vp.getVehicleNo());
        setTripCode(vp.getTripCode());
        setClientCode(vp.getClientCode());
        // All five route fields come from the same route object, so without a route they all stay
        // null together.
        if (null != vp.getVehicleRoute()) {
            setVehicleRoute(vp.getVehicleRoute().getDisplayName());
            setRouteName(vp.getVehicleRoute().getRouteName());
            setVehicleRouteId(vp.getVehicleRoute().getId());
            setVia(vp.getVehicleRoute().getVia());
            setIsActive(vp.getVehicleRoute().getIsActive());
        }
        setClientRoute(null);
        if (null != vp.getSchedulePlan() && null != vp.getSchedulePlan().getStartCWH()) {
            setStartCWHName(vp.getSchedulePlan().getStartCWH().getCode());
            if (null != vp.getSchedulePlan().getStartCWH().getClient()) {
                setClientType(vp.getSchedulePlan().getStartCWH().getClient().getClientType());
                setBusinessOwner(vp.getSchedulePlan().getStartCWH().getClient().getBusinessOwner());
            }
        }
        // Runs after the start-warehouse block, so when both warehouses have a client, clientType
        // and businessOwner end up with the end warehouse client's values; the start client's
        // values remain only when the end warehouse or its client is null.
        if (null != vp.getSchedulePlan() && null != vp.getSchedulePlan().getEndCWH()) {
            setEndCWHName(vp.getSchedulePlan().getEndCWH().getCode());
            if (null != vp.getSchedulePlan().getEndCWH().getClient()) {
                setClientType(vp.getSchedulePlan().getEndCWH().getClient().getClientType());
                setBusinessOwner(vp.getSchedulePlan().getEndCWH().getClient().getBusinessOwner());
            }
        }
        setVehicleType(vp.getVehicleType());
        setPlacementDate(vp.getPlacementDate());
        setPlacementTime(vp.getPlacementTime());
        // updatedTime records when this object was built, not a value read from the entity.
        setUpdatedTime(DateTime.now().toDate());
        setStatus(vp.getStatus());
        setCommodity(vp.getCommodity());
        setClientRouteId(vp.getClientRouteId());
        setCommodityId(vp.getCommodityId());
        setRouteId(vp.getRouteId());
        // recommended and clientRoute are always null and isAuto always false after this
        // constructor, whatever the entity holds.
        setRecommended(null);
        setClientRouteLabel(vp.getClientRouteLabel());
        setTripVerified(vp.getTripVerified());
        setIsAuto(false);
    }
}
