/*
 * Estimates the earliest time a vehicle of a given type could be ready at the hub that serves a
 * client warehouse. Idle vehicles (not under maintenance, not allocated) are grouped by the hub
 * their live position puts them near. Running vehicles are grouped by their route's final hub,
 * keeping each hub's earliest ETA. If an idle vehicle is already at the start hub, the result is
 * now plus two hours at a fixed +05:30 offset. Otherwise straight-line travel time at 30 km/h is
 * added from each candidate hub, and the earliest result plus two hours is returned, or null when
 * there are no candidates.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.common.annotation.Loggable;
import com.dortavik.common.enums.VehiclePlanningStatus;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.ClientWareHouse;
import com.dortavik.common.model.Hub;
import com.dortavik.common.model.HubDistance;
import com.dortavik.common.model.Vehicle;
import com.dortavik.common.model.VehicleAvailability;
import com.dortavik.common.model.VehicleData;
import com.dortavik.common.model.VehiclePlanning;
import com.dortavik.common.model.VehiclePosition;
import com.dortavik.common.model.VehiclesAllocated;
import com.dortavik.common.repository.mysql.HubDistanceMySQLRepository;
import com.dortavik.common.repository.mysql.HubMySQLRepository;
import com.dortavik.common.repository.mysql.VehicleAvailabilityRepository;
import com.dortavik.common.repository.mysql.VehicleMySQLRepository;
import com.dortavik.common.repository.mysql.VehiclePlanningMySQLRepository;
import com.dortavik.common.repository.mysql.VehiclesAllocatedRepository;
import com.dortavik.common.service.ClientWareHouseService;
import com.dortavik.common.service.HubService;
import com.dortavik.common.service.RouteService;
import com.dortavik.common.service.VehiclePlanningService;
import com.dortavik.common.service.VehiclePositionService;
import com.dortavik.common.service.VehicleService;
import com.dortavik.common.util.CommonUtils;
import com.dortavik.common.util.DistanceUtils;
import com.dortavik.indentservice.common.dto.VehicleInventoryDto;
import com.dortavik.indentservice.common.service.StationaryVehiclesService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StationaryVehiclesServiceImpl implements StationaryVehiclesService {


  private static final Logger log = LoggerFactory.getLogger(StationaryVehiclesServiceImpl.class);

  @Autowired
  private VehiclePlanningMySQLRepository vehiclePlanningMySQLRepository;

  @Autowired
  private VehicleMySQLRepository vehicleMySqlRepository;

  @Autowired
  private VehicleAvailabilityRepository vehicleAvailabilityRepository;

  @Autowired
  private VehicleService vehicleService;

  @Autowired
  private HubMySQLRepository hubMySqlRepository;

  @Autowired
  private HubService hubService;

  @Autowired
  private HubDistanceMySQLRepository hubDistanceMySqlRepository;

  @Autowired
  private VehiclesAllocatedRepository vehiclesAllocatedRepository;

  @Autowired
  private VehiclePositionService vehiclePositionService;

  @Autowired
  private VehiclePlanningService vehiclePlanningService;

  @Autowired
  private RouteService routeService;

  @Autowired
  private ClientWareHouseService clientWarehouseService;


  @Override
  @Loggable
  public DateTime getNearestDateTimeForVehicleAvailabilityForHub(Integer clientWarehouseId,
      VehicleType vehicleType, String businessOwner) throws Exception {

    // getMapByIds takes a list, so the single id is wrapped and then read back from the returned
    // map.
    List<Integer> clientWarehouseIdList = new ArrayList<>();
    clientWarehouseIdList.add(clientWarehouseId);
    Map<Integer, ClientWareHouse> idToWarehouseMap = clientWarehouseService
        .getMapByIds(clientWarehouseIdList);
    ClientWareHouse clientWarehouse = idToWarehouseMap.get(clientWarehouseId);

    if (clientWarehouse == null) {
      throw new Exception("ClientWarehouse not found");
    }

    Integer hubId = clientWarehouse.getHubId();
    if (hubId == null) {
      throw new Exception("ClientWarehouse not mapped to Hub.");
    }

    Hub startHubDetails = hubService.getHubDetailsById(hubId);

    String startHub = startHubDetails.getHubCode();

    // Converts the enum to the string code used by availability rows and by the running-vehicle
    // type comparison. Reefer variants share their base size's code, so TYPE_24_REEFER matches
    // "24" rows. Any other type leaves the code null.
    String vehicleTypeString = null;
    if (vehicleType.equals(VehicleType.TYPE_22)) {
      vehicleTypeString = "22";
    } else if (vehicleType.equals(VehicleType.TYPE_32)) {
      vehicleTypeString = "32";
    } else if (vehicleType.equals(VehicleType.TYPE_22_REEFER)) {
      vehicleTypeString = "22";
    } else if (vehicleType.equals(VehicleType.TYPE_32_REEFER)) {
      vehicleTypeString = "32";
    } else if (vehicleType.equals(VehicleType.TYPE_24)) {
      vehicleTypeString = "24";
    } else if (vehicleType.equals(VehicleType.TYPE_24_REEFER)) {
      vehicleTypeString = "24";
    } else if (vehicleType.equals(VehicleType.TYPE_32_SINGLE_AXLE)) {
      vehicleTypeString = "32SA";
    }

    List<Hub> hubsList = hubService.getAllHubs();
    Map<String, Hub> hubNameToHubMap = new HashMap<>();
    for (Hub hub : hubsList) {
      hubNameToHubMap.put(hub.getHubCode(), hub);
    }
    // Keys are hub codes and values are the numbers of idle vehicles counted at that hub.
    Map<String, List<String>> hubToStationaryVehiclesMap = getHubToStationaryVehiclesMap(
        vehicleType, vehicleTypeString);

    // An idle vehicle at the start hub needs no travel, so only the fixed two-hour buffer is
    // added.
    if (hubToStationaryVehiclesMap.get(startHub) != null) {
      return DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30)).plusHours(2);
    }

    Hub startingHub = hubNameToHubMap.get(startHub);

    // Keys are route end-hub codes and values are the earliest ETA among running vehicles ending
    // there.
    Map<String, DateTime> getArrivingVehiclesEndHubToEta = getArrivingVehicles(vehicleTypeString);

    Map<String, DateTime> hubToAvailabilityDateTime = new HashMap<>();

    // A vehicle arriving at a hub still has to reach the start hub. For example, an ETA of 10:00
    // at a hub 45 km away gives 1.5 h of travel, so it is available at 11:30.
    for (String hubName : getArrivingVehiclesEndHubToEta.keySet()) {
      Hub currentHub = hubNameToHubMap.get(hubName);
      long timeTakenFromCurrentHubToStartHub = timeTakenBetweenHubs(startingHub, currentHub);
      hubToAvailabilityDateTime.put(hubName, new DateTime(
          getArrivingVehiclesEndHubToEta.get(hubName).getMillis() + timeTakenFromCurrentHubToStartHub,
          DateTimeZone.forOffsetHoursMinutes(5, 30)));
    }

    // An idle vehicle leaves now, so its candidate time is now plus travel time.
    for (String stationaryVehicleHub : hubToStationaryVehiclesMap.keySet()) {
      Hub currentHub = hubNameToHubMap.get(stationaryVehicleHub);
      long timeTakenFromCurrentHubToStartHub = timeTakenBetweenHubs(startingHub, currentHub);
      DateTime arrivingDateTime = new DateTime(
          DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30)).getMillis()
              + timeTakenFromCurrentHubToStartHub, DateTimeZone.forOffsetHoursMinutes(5, 30));

      // The hub's entry is replaced only when it has no arrival time yet or its arrival time is
      // later than the idle vehicle's.
      if (hubToAvailabilityDateTime.get(stationaryVehicleHub) == null
          || hubToAvailabilityDateTime.get(stationaryVehicleHub) != null
          && hubToAvailabilityDateTime.get(stationaryVehicleHub).isAfter(arrivingDateTime)) {
        hubToAvailabilityDateTime.put(stationaryVehicleHub, arrivingDateTime);
      }
    }
    DateTime earliestReachingDateTime = null;

    // Takes the minimum over all hubs. On equal times the first hub seen in HashMap order is kept.
    for (String hub : hubToAvailabilityDateTime.keySet()) {
      if (earliestReachingDateTime == null || earliestReachingDateTime
          .isAfter(hubToAvailabilityDateTime.get(hub))) {
        earliestReachingDateTime = hubToAvailabilityDateTime.get(hub);
      }
    }

    // Null means neither idle nor running vehicles of this type were found. Otherwise the same
    // two-hour buffer as the early return is added.
    return null == earliestReachingDateTime ? null : earliestReachingDateTime.plusHours(2);
  }

  /**
   * Converts straight-line distance to milliseconds at 30 per hour, with hours passed through
   * CommonUtils.round(…, 2) before conversion. For example, 45 km gives 1.5 h, which is 5,400,000
   * ms.
   */
  private long timeTakenBetweenHubs(Hub endingHub, Hub startingHub) {
    double distance = DistanceUtils.distance(endingHub.getLatitude().doubleValue(),
        endingHub.getLongitude().doubleValue(),
        startingHub.getLatitude().doubleValue(), startingHub.getLongitude().doubleValue());
    Double hours_taken = distance / 30; //average speed of 30
    hours_taken = CommonUtils.round(hours_taken, 2);
    return (long) (hours_taken * 60 * 60 * 1000);
  }


  /**
   * Reads current telemetry for each availability record and resolves the hub the vehicle is
   * actually near. A record with no telemetry keeps its recorded hub as both hub ids. A record
   * with telemetry but no hub within 30 km is dropped. Output follows input order.
   */
  public List<VehicleInventoryDto> getVehiclesActualPositionInventory(
      List<VehicleAvailability> availableVehicles) {
    Map<VehicleAvailability, VehicleData> availableVehicleToVehicleDataFromTrimbleMap
        = new HashMap<VehicleAvailability, VehicleData>();
    for (VehicleAvailability availableVehicle : availableVehicles) {
      // Makes one getCurrentData call per record.
      VehicleData vehicleData = vehicleService.getCurrentData(availableVehicle.getVehicleNo());
      availableVehicleToVehicleDataFromTrimbleMap.put(availableVehicle, vehicleData);
    }
    List<Hub> hubsList = (List<Hub>) hubMySqlRepository.findAll();
    Map<String, Hub> hubsMap = new HashMap<String, Hub>();
    for (Hub hub : hubsList) {
      hubsMap.put(hub.getHubCode(), hub);
    }
    // Data is re-keyed by the vehicle number inside the data. A record whose number differs from
    // its data's number finds nothing at the lookup below and is treated as having no telemetry.
    Map<String, VehicleData> vehiclesCurrentInfoMap = new HashMap<>();
    for (VehicleData vehicleData : availableVehicleToVehicleDataFromTrimbleMap.values()) {
      if (vehicleData != null) {
        vehiclesCurrentInfoMap.put(vehicleData.getVehicleNumber(), vehicleData);
      }
    }
    List<VehicleInventoryDto> standingVehiclesInventoryList = new ArrayList<>();

    for (VehicleAvailability availableVehicle : availableVehicles) {
      VehicleData vehicleTrimleInfo = vehiclesCurrentInfoMap.get(availableVehicle.getVehicleNo());
      VehicleInventoryDto vehicleInventoryDTO = new VehicleInventoryDto();
      if (vehicleTrimleInfo == null) {
        vehicleInventoryDTO.setAvailabilityTableHubId(availableVehicle.getAvailableAt());
        vehicleInventoryDTO.setActualhubId(availableVehicle.getAvailableAt());
        vehicleInventoryDTO.setVehicleNumber(availableVehicle.getVehicleNo());
        vehicleInventoryDTO.setVehicleType(availableVehicle.getVehicleType());
      } else {
        vehicleInventoryDTO = getStandingVehicleInventory(availableVehicle, hubsMap,
            vehicleTrimleInfo);
      }
      if (vehicleInventoryDTO == null) {
        continue;
      }
      standingVehiclesInventoryList.add(vehicleInventoryDTO);
    }
    return standingVehiclesInventoryList;
  }

  /**
   * Searches in three stages for a hub within 30 km of the vehicle's location, using getY as
   * latitude and getX as longitude. First the recorded hub is checked, then its active adjacent
   * hubs, then every other hub. Returns null if the recorded hub is unknown or no hub is close
   * enough.
   */
  private VehicleInventoryDto getStandingVehicleInventory(VehicleAvailability vehicle,
      Map<String, Hub> hubsMap, VehicleData vehicleTrimbleInfo) {
    Hub hub = hubsMap.get(vehicle.getAvailableAt());
    if (hub == null) {
      return null;
    }
    double distanceDiff = DistanceUtils.distance(hub.getLatitude().doubleValue(),
        hub.getLongitude().doubleValue(),
        vehicleTrimbleInfo.getLocation().getY(),
        vehicleTrimbleInfo.getLocation().getX());
    // If the vehicle is within range of its recorded hub, that hub is used for both fields.
    if (distanceDiff <= 30) { //range of 30 km
      return getvehicleInventory(hub, hub, vehicle);
    }
    double minDistance = Double.MAX_VALUE;
    Hub minimumDistanceHub = null;
    String hubCode = hub.getHubCode();
    List<HubDistance> nearestHubs = hubDistanceMySqlRepository
        .getAllAdjacentHubsAndIsActive(hubCode, true);
    for (HubDistance hubDistance : nearestHubs) {
      String source = hubDistance.getSource();
      String destination = hubDistance.getDestination();
      // Distance rows missing either end are skipped.
      if (StringUtils.isEmpty(source) || StringUtils.isEmpty(destination)) {
        continue;
      }
      Hub nearestHub;
      // A row may list the recorded hub at either end, so the other end is taken as the neighbour.
      if (source.equals(hub.getHubCode())) {
        nearestHub = hubsMap.get(destination);
      } else {
        nearestHub = hubsMap.get(source);
      }

      distanceDiff = DistanceUtils
          .distance(nearestHub.getLatitude().doubleValue(), nearestHub.getLongitude().doubleValue(),
              vehicleTrimbleInfo.getLocation().getY(),
              vehicleTrimbleInfo.getLocation().getX());
      if (distanceDiff < minDistance) {
        minDistance = distanceDiff;
        minimumDistanceHub = nearestHub;
      }
    }
    // The nearest adjacent hub wins only if it is within range.
    if (minDistance <= 30) {
      return getvehicleInventory(hub, minimumDistanceHub, vehicle);
    }
    //take every hub and find whichever is closest
    List<Hub> hubsList = new ArrayList<Hub>(hubsMap.values());
    // minDistance carries over from the adjacent-hub stage, so a hub from this scan replaces it
    // only when strictly closer.
    for (Hub currentHub : hubsList) {
      String source = currentHub.getHubCode();
      // The recorded hub was already checked in the first stage.
      if (source.equals(hub.getHubCode())) {
        continue;
      }
      distanceDiff = DistanceUtils.distance(currentHub.getLatitude().doubleValue(),
          currentHub.getLongitude().doubleValue(),
          vehicleTrimbleInfo.getLocation().getY(),
          vehicleTrimbleInfo.getLocation().getX());
      if (distanceDiff < minDistance) {
        minDistance = distanceDiff;
        minimumDistanceHub = currentHub;
      }
    }
    if (minDistance <= 30) { //range of 30 km
      return getvehicleInventory(hub, minimumDistanceHub, vehicle);
    }
    return null;
  }

  /**
   * Records both the hub in the availability table and the hub the vehicle was found near. These
   * are the same hub when the vehicle is where it was recorded.
   */
  private VehicleInventoryDto getvehicleInventory(Hub availabilityTableHub, Hub actualHub,
      VehicleAvailability vehicle) {
    VehicleInventoryDto vehicleInventoryDTO = new VehicleInventoryDto();
    vehicleInventoryDTO.setAvailabilityTableHubId(availabilityTableHub.getHubCode());
    vehicleInventoryDTO.setActualhubId(actualHub.getHubCode());
    vehicleInventoryDTO.setVehicleNumber(vehicle.getVehicleNo());
    vehicleInventoryDTO.setVehicleType(vehicle.getVehicleType());
    return vehicleInventoryDTO;
  }

  /**
   * A vehicle counts as idle when it is in the not-under-maintenance list for the enum type, has
   * an availability row for the string code, and has no allocation row. It is placed at its
   * resolved actual hub. Vehicles dropped from the inventory because they are far from every hub
   * fall back to their recorded availableAt.
   */
  private Map<String, List<String>> getHubToStationaryVehiclesMap(VehicleType vehicleType,
      String vehicleTypeString) {
    List<Vehicle> vehicleList = vehicleMySqlRepository
        .findByUnderMaintenanceAndVehicleType(false, vehicleType);
    Map<String, Vehicle> vehicleNumberToVehicleMap = new HashMap<>();

    for (Vehicle vehicle : vehicleList) {
      vehicleNumberToVehicleMap.put(vehicle.getVehicleNumber(), vehicle);
    }
    List<VehicleAvailability> availableVehiclesList = vehicleAvailabilityRepository
        .findByVehicleType(vehicleTypeString);

    List<VehicleInventoryDto> vehicleActualHubAvailabilityList = getVehiclesActualPositionInventory(
        availableVehiclesList);

    Map<String, VehicleInventoryDto> vehicleToVehicleInventoryDtoMap = new HashMap<>();

    for (VehicleInventoryDto vehicleInventoryDto : vehicleActualHubAvailabilityList) {
      // Only vehicles from the maintenance-filtered list keep a resolved actual hub.
      if (vehicleNumberToVehicleMap.get(vehicleInventoryDto.getVehicleNumber()) != null) {
        vehicleToVehicleInventoryDtoMap
            .put(vehicleInventoryDto.getVehicleNumber(), vehicleInventoryDto);
      }
    }

    Map<String, List<String>> hubToStandingVehiclesListMap = new HashMap<>();

    List<VehiclesAllocated> allocatedVehiclesList = (List<VehiclesAllocated>) vehiclesAllocatedRepository
        .findAll();
    Map<String, VehiclesAllocated> vehicleNumberToVehicleAllocatedMap = new HashMap<>();
    for (VehiclesAllocated vehiclesAllocated : allocatedVehiclesList) {
      vehicleNumberToVehicleAllocatedMap.put(vehiclesAllocated.getVehicleNo(), vehiclesAllocated);
    }

    // A vehicle number that appears in two availability rows is listed twice under its hub.
    for (VehicleAvailability vehicleAvailability : availableVehiclesList) {
      String hub = null;

      if (vehicleToVehicleInventoryDtoMap.get(vehicleAvailability.getVehicleNo()) != null) {
        hub = vehicleToVehicleInventoryDtoMap.get(vehicleAvailability.getVehicleNo())
            .getActualhubId();
      } else {
        hub = vehicleAvailability.getAvailableAt();
      }

      // Rows with no resolvable hub are skipped.
      if (hub == null) {
        continue;
      }
      if (vehicleNumberToVehicleAllocatedMap.get(vehicleAvailability.getVehicleNo()) == null) {
        if (vehicleNumberToVehicleMap.get(vehicleAvailability.getVehicleNo()) != null) {
          if (hubToStandingVehiclesListMap.get(hub) == null) {
            hubToStandingVehiclesListMap.put(hub, new ArrayList<>());
          }
          hubToStandingVehiclesListMap.get(hub).add(vehicleAvailability.getVehicleNo());
        }
      }
    }

    return hubToStandingVehiclesListMap;
  }

  /**
   * Matches running plans whose vehicle type's toString equals the code. The route name's last "-"
   * segment is the destination, so "A-B-C" gives C. For each destination the earliest ETA is kept.
   */
  public Map<String, DateTime> getArrivingVehicles(String vehicleType) {
    Map<String, VehiclePosition> vehicleCurrentPositionMap = vehiclePositionService
        .getAllVehiclesMap();
    List<VehiclePlanning> runningVehicleList = getRunningVehicle();
    Map<String, DateTime> hubToEarliestEtaMap = new HashMap<>();
    for (VehiclePlanning vehPlanning : runningVehicleList) {
      if (vehPlanning.getVehicle().getVehicleType().toString().equals(vehicleType)) {
        String[] hubPointList = vehPlanning.getVehicleRoute().getRouteName().split("-");
        String endPoint = hubPointList[hubPointList.length - 1];

        DateTime eta = getEtaForRunningVehicle(vehPlanning, vehicleCurrentPositionMap);
        if (hubToEarliestEtaMap.get(endPoint) == null) {
          hubToEarliestEtaMap.put(endPoint, eta);
        } else {
          DateTime dateTimeForArrivingVehicleAlreadyPresent = hubToEarliestEtaMap
              .get(endPoint);
          if (eta.isBefore(dateTimeForArrivingVehicleAlreadyPresent)) {
            hubToEarliestEtaMap.put(endPoint, eta);
          }
        }
      }
    }
    return hubToEarliestEtaMap;
  }

  public List<VehiclePlanning> getRunningVehicle() {
    return vehiclePlanningService
        .getByStatus(VehiclePlanningStatus.RUNNING.toString());
  }

  /**
   * The live position's ETA is preferred. The plan-based estimate is used only when there is no
   * position or its ETA is null.
   */
  private DateTime getEtaForRunningVehicle(VehiclePlanning vehPlanning,
      Map<String, VehiclePosition> vehicleCurrentPositionMap) {
    DateTime eta = null;
    if (vehicleCurrentPositionMap.get(vehPlanning.getVehicleNo()) != null
        && vehicleCurrentPositionMap.get(vehPlanning.getVehicleNo()).getEta() != null) {
      eta = getEtaForRunningVehicleFromPosition(
          vehicleCurrentPositionMap.get(vehPlanning.getVehicleNo()));
    } else {
      eta = getEtaForRunningVehicleFromPlanning(vehPlanning);
    }
    return eta;
  }

  /**
   * Keeps the stored ETA's wall-clock fields, labels them +05:30 and then subtracts 5h30m. Fields
   * reading 18:00 give 12:30 at +05:30.
   */
  private DateTime getEtaForRunningVehicleFromPosition(VehiclePosition vehiclePosition) {
    return new DateTime(vehiclePosition.getEta())
        .withZoneRetainFields(DateTimeZone.forOffsetHoursMinutes(5, 30)).minusHours(5)
        .minusMinutes(30);
  }

  private DateTime getEtaForRunningVehicleFromPlanning(VehiclePlanning vehiclePlanning) {


    // Delay and waiting time are treated as minutes, and the integer division drops the remainder.
    // For example, TAT 20 with delay 50 and wait 40 gives 20 + 90/60 = 21 hours.
    Integer hours = vehiclePlanning.getVehicleRoute().getTat() + (vehiclePlanning.getDelay()
        + vehiclePlanning.getCwhWaitingTime()) / 60;

    // The start time's wall-clock fields are reinterpreted at +05:30 before the hours are added.
    return new DateTime(vehiclePlanning.getActualStartTime())
        .withZoneRetainFields(DateTimeZone.forOffsetHoursMinutes(5, 30)).plusHours(hours);
  }
}
