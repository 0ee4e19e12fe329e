// Stand-in for the maker's OPC server (vehicle planning), part of StandInServer; not its code.
package com.dortavik.standin;

import static com.dortavik.standin.StandInServer.exec;
import static com.dortavik.standin.StandInServer.insert;
import static com.dortavik.standin.StandInServer.millisOf;
import static com.dortavik.standin.StandInServer.number;
import static com.dortavik.standin.StandInServer.object;
import static com.dortavik.standin.StandInServer.row;
import static com.dortavik.standin.StandInServer.rows;
import static com.dortavik.standin.StandInServer.text;

import com.dortavik.standin.StandInServer.Request;
import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** OPC endpoints over the tables vehicle_planning, schedule_plan, vehicle, vehicles_allocated. */
final class OpcEndpoints {

  private static final DateTimeFormatter DAY_MINUTE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

  private static final String PLANNED = "PLANNED";
  private static final String RUNNING = "RUNNING";
  private static final String CLOSED = "CLOSED";

  private enum Kind { TEXT, INTEGER, BOOLEAN, TIME, DATE, TIMESTAMP }

  /** JSON field, column, kind: the fields a partial VehiclePlanning copy may carry. */
  private static final Object[][] PLANNING_FIELDS = {
      {"placementTime", "placement_time", Kind.TIME},
      {"dispatchTime", "dispatch_time", Kind.TIME},
      {"placementDate", "placement_date", Kind.DATE},
      {"updatedTime", "updated_time", Kind.TIMESTAMP},
      {"vehicleType", "vehicle_type", Kind.TEXT},
      {"commodityId", "commodity_id", Kind.INTEGER},
      {"routeId", "route_id", Kind.INTEGER},
      {"clientRouteId", "client_route_id", Kind.INTEGER},
      {"tat", "tat", Kind.INTEGER},
      {"updatedBy", "updated_by", Kind.TEXT},
      {"isActive", "is_active", Kind.BOOLEAN}};

  /** JSON field, column, kind: the fields a partial SchedulePlan copy may carry. */
  private static final Object[][] SCHEDULE_FIELDS = {
      {"startPointId", "start_point_id", Kind.INTEGER},
      {"endPointId", "end_point_id", Kind.INTEGER},
      {"clientTripType", "client_trip_type", Kind.TEXT},
      {"placementTime", "placement_time", Kind.TIME},
      {"standaredTimeOfDepature", "standared_time_of_depature", Kind.TIME},
      {"vehicleType", "vehicle_type", Kind.TEXT},
      {"actVehicleType", "act_vehicle_type", Kind.TEXT},
      {"routeId", "route_id", Kind.INTEGER},
      {"clientRouteId", "client_route_id", Kind.INTEGER},
      {"turnAroundTime", "turn_around_time", Kind.INTEGER}};

  private OpcEndpoints() {
  }

  /** Creates the schedule plan and vehicle planning of a new indent route; answers the planning id. */
  static Object createIndentRoute(Request request, Connection db) throws SQLException {
    JsonNode route = request.body;
    LocalDateTime placement = LocalDateTime.parse(text(route, "placementTime"), DAY_MINUTE);
    LocalDateTime dispatch = LocalDateTime.parse(text(route, "dispatchTime"), DAY_MINUTE);
    long schedulePlanId = insert(db,
        "INSERT INTO schedule_plan (client, route_id, client_route_id, placement_time,"
            + " standared_time_of_depature, turn_around_time, vehicle_type, act_vehicle_type,"
            + " client_trip_type, start_point_id, end_point_id, is_active)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        text(route, "client"), number(route, "routeId"), number(route, "clientRouteId"),
        Time.valueOf(placement.toLocalTime()), Time.valueOf(dispatch.toLocalTime()),
        number(route, "tat"), text(route, "vehicleType"), text(route, "actVehicleType"),
        text(route, "clientTripType"), number(route, "startCWHId"), number(route, "endCWHId"), true);
    long planningId = insert(db,
        "INSERT INTO vehicle_planning (client_code, trip_type, status, is_active, vehicle_type,"
            + " route_id, client_route_id, schedule_plan_id, commodity_id, placement_date,"
            + " placement_time, dispatch_time, tat)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        text(route, "client"), text(route, "scheduledTripType"), PLANNED, true, text(route, "vehicleType"),
        number(route, "routeId"), number(route, "clientRouteId"), schedulePlanId,
        number(route, "commodityId"), java.sql.Date.valueOf(placement.toLocalDate()),
        Time.valueOf(placement.toLocalTime()), Time.valueOf(dispatch.toLocalTime()),
        number(route, "tat"));
    return BigInteger.valueOf(planningId);
  }

  /** Writes the non-null fields of a partial vehicle planning. */
  static Object updateVehiclePlanning(Request request, Connection db) throws SQLException {
    Long id = number(request.body, "id");
    updateFields(db, "vehicle_planning", id, request.body, PLANNING_FIELDS);
    return object("id", id);
  }

  /** Writes the non-null fields of a partial schedule plan. */
  static Object updateSchedulePlan(Request request, Connection db) throws SQLException {
    Long id = number(request.body, "id");
    updateFields(db, "schedule_plan", id, request.body, SCHEDULE_FIELDS);
    return object("id", id);
  }

  /**
   * Places the planning's vehicle at the new placement if the vehicle has the planning's size
   * (else ERR009) and has no other planned (ERR001) or running (ERR002) trip that day.
   */
  static Object changePlacement(Request request, Connection db) throws SQLException {
    for (JsonNode planning : request.body) {
      Long id = number(planning, "id");
      String vehicleNo = text(planning, "vehicleNo");
      Map<String, Object> vehicle =
          row(db, "SELECT vehicle_type FROM vehicle WHERE vehicle_number = ?", vehicleNo);
      if (!text(planning, "vehicleType").equals(sizeCode((String) vehicle.get("vehicle_type")))) {
        return object("errorCode", "ERR009");
      }
      for (Map<String, Object> other : rows(db,
          "SELECT status FROM vehicle_planning WHERE vehicle_no = ? AND id <> ? AND is_active = 1"
              + " AND placement_date = ?", vehicleNo, id, value(planning.get("placementDate"), Kind.DATE))) {
        String status = (String) other.get("status");
        if (RUNNING.equals(status)) {
          return object("errorCode", "ERR002");
        }
        if (!CLOSED.equals(status)) {
          return object("errorCode", "ERR001");
        }
      }
      updateFields(db, "vehicle_planning", id, planning, PLANNING_FIELDS);
    }
    return object("errorCode", "ERR000");
  }

  /** Un-plans the plannings (no vehicle, status planned; rows kept) and releases their vehicles. */
  static Object unplan(Request request, Connection db) throws SQLException {
    for (JsonNode idNode : request.body) {
      long id = idNode.asLong();
      Object vehicleNo = row(db, "SELECT vehicle_no FROM vehicle_planning WHERE id = ?", id).get("vehicle_no");
      exec(db, "UPDATE vehicle_planning SET vehicle_no = NULL, status = ? WHERE id = ?", PLANNED, id);
      release(db, vehicleNo);
    }
    return true;
  }

  /** Deactivates the rejected plannings and their schedule plans and releases their vehicles. */
  static Object rejectIndent(Request request, Connection db) throws SQLException {
    for (JsonNode dto : request.body.get("vehiclePlanningDTOList")) {
      Long id = number(dto, "id");
      Map<String, Object> planning =
          row(db, "SELECT schedule_plan_id, vehicle_no FROM vehicle_planning WHERE id = ?", id);
      exec(db, "UPDATE vehicle_planning SET is_active = ?, updated_by = ?, updated_time = ? WHERE id = ?",
          false, text(dto, "updatedBy"), new Timestamp(System.currentTimeMillis()), id);
      exec(db, "UPDATE schedule_plan SET is_active = ? WHERE id = ?", false, planning.get("schedule_plan_id"));
      release(db, planning.get("vehicle_no"));
    }
    return "SUCCESS";
  }

  /** Checks the loading/unloading charges of a trip: no amount may be negative. */
  static Object checkCharges(Request request, Connection db) {
    for (JsonNode charge : request.body) {
      for (String field : new String[] {"charge", "lrCharges"}) {
        if (charge.get(field).asDouble() < 0) {
          return object("response", false, "errorMessage", "Negative " + field);
        }
      }
    }
    return object("response", true);
  }

  /**
   * Per planning, the earliest vehicle of the planning's type available (vehicle_supply) in the
   * zone of the start warehouse by the placement time, not on another active planning nor matched already.
   */
  static Object matchVehicles(Request request, Connection db) throws SQLException {
    List<Object> matches = new ArrayList<>();
    Set<Object> taken = new HashSet<>();
    for (JsonNode idNode : request.body) {
      long id = idNode.asLong();
      Map<String, Object> planning = row(db,
          "SELECT vp.placement_date, vp.placement_time, sp.act_vehicle_type, hzm.zone_id"
              + " FROM vehicle_planning vp JOIN schedule_plan sp ON sp.id = vp.schedule_plan_id"
              + " JOIN Client_Ware_House c ON c.id = sp.start_point_id"
              + " JOIN hub_zone_map hzm ON hzm.hub_id = c.hub_id WHERE vp.id = ?", id);
      for (Map<String, Object> supply : rows(db,
          "SELECT vehicle_number FROM vehicle_supply WHERE zone_id = ? AND vehicle_type = ?"
              + " AND (is_active IS NULL OR is_active = 1) AND availability_timestamp <= ?"
              + " ORDER BY availability_timestamp, id",
          planning.get("zone_id"), planning.get("act_vehicle_type"),
          millisOf(planning.get("placement_date"), planning.get("placement_time")))) {
        Object vehicleNo = supply.get("vehicle_number");
        if (!taken.contains(vehicleNo) && !isBusy(db, vehicleNo)) {
          taken.add(vehicleNo);
          matches.add(object("vehiclePlanning", object("id", id, "vehicleNo", vehicleNo)));
          break;
        }
      }
    }
    return matches;
  }

  // ---------------------------------------------------------------- helpers

  /** Size code of a VehicleType name, as the module maps it ("22", "24", "32", "32SA"). */
  private static String sizeCode(String vehicleType) {
    return vehicleType.equals("TYPE_32_SINGLE_AXLE")
        ? "32SA" : vehicleType.replace("TYPE_", "").replace("_REEFER", "");
  }

  /** Whether the vehicle is on an active planning that is not closed. */
  private static boolean isBusy(Connection db, Object vehicleNo) throws SQLException {
    return row(db, "SELECT id FROM vehicle_planning WHERE vehicle_no = ? AND is_active = 1"
        + " AND (status IS NULL OR status <> ?) LIMIT 1", vehicleNo, CLOSED) != null;
  }

  /** Removes the vehicle's allocation once no active planning holds it any more. */
  private static void release(Connection db, Object vehicleNo) throws SQLException {
    if (!isBusy(db, vehicleNo)) {
      exec(db, "DELETE FROM vehicles_allocated WHERE vehicle_no = ?", vehicleNo);
    }
  }

  /** Updates the row's columns for the non-null listed JSON fields. */
  private static void updateFields(Connection db, String table, Long id, JsonNode body, Object[][] fields)
      throws SQLException {
    StringBuilder set = new StringBuilder();
    List<Object> args = new ArrayList<>();
    for (Object[] field : fields) {
      Object value = value(body.get((String) field[0]), (Kind) field[2]);
      if (value != null) {
        set.append(set.length() == 0 ? "" : ", ").append(field[1]).append(" = ?");
        args.add(value);
      }
    }
    if (set.length() > 0) {
      args.add(id);
      exec(db, "UPDATE " + table + " SET " + set + " WHERE id = ?", args.toArray());
    }
  }

  /** The JDBC value of a JSON field as the module sends it (Time as "HH:mm:ss", dates as epoch millis). */
  private static Object value(JsonNode node, Kind kind) {
    if (node.isNull()) {
      return null;
    }
    switch (kind) {
      case INTEGER:
        return node.asLong();
      case BOOLEAN:
        return node.asBoolean();
      case TIME:
        return Time.valueOf(node.asText());
      case DATE:
        return new java.sql.Date(node.asLong());
      case TIMESTAMP:
        return new Timestamp(node.asLong());
      default:
        return node.asText();
    }
  }
}
