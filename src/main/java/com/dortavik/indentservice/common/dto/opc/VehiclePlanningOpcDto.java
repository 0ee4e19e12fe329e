/*
 * Carries one vehicle planning record, mostly trip, placement, route, schedule and warehouse
 * timing data, with Lombok generating getters, setters, a builder, an all-arguments constructor
 * and a no-arguments constructor. Times mix Joda DateTime, java.util.Date and java.sql.Time, so
 * callers must convert between these types themselves.
 */
package com.dortavik.indentservice.common.dto.opc;

import com.dortavik.common.enums.ClientType;
import com.dortavik.common.model.Commodity;
import com.dortavik.indentservice.common.enums.opc.VehiclePlanningOpcStatus;

import java.math.BigInteger;
import java.sql.Time;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.joda.time.DateTime;

/**
 * Builder and both constructors coexist, so instances can be built fluently or filled field by
 * field through setters.
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class VehiclePlanningOpcDto {
    private DateTime demandTimestamp;
    private DateTime availableDay;
    private Long destinationZoneId;
    private Long destinationDemand;
    private Long destinationExcessForecast;
    private Boolean accumulationCheck;
    private DateTime availableDayUncapped;

    /**
     * Primitive fields in this class (boolean, int, double) read as false or zero when never set,
     * while wrapper fields such as Boolean and Integer read as null.
     */
    private BigInteger id;
    private String clientCode;
    private String tripCode;
    private String createdBy;
    private String startedBy;
    private String closedBy;
    private Time placementTime;
    private Date availableSince;
    private Date placementDate;
    private Time dispatchTime;
    private String vehicleType;
    private String remarks;
    /**
     * The id and the nested route object are independent fields, and nothing here keeps them
     * consistent.
     */
    private Integer routeId;
    private RouteOpcDto vehicleRoute;
    private Integer clientRouteId;
    private ClientRouteOpcDto clientRoute;
    /**
     * Status is a free String here, unlike the enum-typed status fields further down.
     */
    private String status;
    private boolean recommended;
    private Date updatedTime;
    private Date actualStartTime;
    private Date actualEndTime;
    private Date manualStartTime;
    private Date manualCloseTime;
    private Integer tat;
    private boolean inHub;
    private Date startTime;
    private Date endTime;
    private Date actPlacementTime;
    private Long tripStartAlertTime;
    private Long tripStopAlertTime;
    private String vehicleNo;
    private VehicleOpcDto vehicle;
    private double totalDistance;
    private int delay;
    private String updatedBy;
    private boolean inCwh;
    private int cwhWaitingTime;
    private Integer schedulePlanId;
    private Integer originalSchedulePlanId;
    private SchedulePlanOpcDto schedulePlan;
    private Boolean podStatus;
    private String podNumber;
    private Boolean isActive;
    private Date ClientWarehouseInTime;
    private Date ClientWarehouseOutTime;
    private int actualTime;
    private String clientRouteLabel;
    private Date updatedTimeView;
    private boolean sendUnloadMail;
    private ClientType clientType;
    private String planningRemarks;
    private String oldVehicleNumber;
    /**
     * For this primitive boolean, Lombok names the accessors isAuto() and setAuto(), whereas the
     * Boolean isActive gets getIsActive().
     */
    private boolean isAuto;
    private Date actualPlanningTime;
    private Date placementAssuranceTime;

    private Integer commodityId;
    private Commodity commodity;
    private Date placementDateTime;
    private DateTime endCWHInTime;

    private VehiclePlanningOpcStatus pseStatus;
    private VehiclePlanningOpcStatus finalStatus;
    /**
     * Objects made by the builder start with isNew true unless the builder sets it.
     */
    @Builder.Default
    private Boolean isNew = true;

    private DateTime manualLastCwhInTime;
    private DateTime manualLastCwhOutTime;
    private DateTime manualUnloadingEndTime;
    private String manualUnloadingStatus;
    /**
     * Objects made by the builder start with tripVerified false unless the builder sets it.
     */
    @Builder.Default
    private Boolean tripVerified = false;
    private Date autoTripStartTime;
    private Long recordVersionNumber;

}
