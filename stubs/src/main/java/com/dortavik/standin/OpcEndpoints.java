// Stand-in for the maker's OPC server (vehicle planning), part of StandInServer; not its code.
package com.dortavik.standin;

import static com.dortavik.standin.StandInServer.exec;
import static com.dortavik.standin.StandInServer.insert;
import static com.dortavik.standin.StandInServer.millisOf;
import static com.dortavik.standin.StandInServer.number;
import static com.dortavik.standin.StandInServer.object;
import static com.dortavik.standin.StandInServer.row;
import static com.dortavik.standin.StandInServer.rows;
import static com.dortavik.standin.StandInServer.sizeCode;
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

/** OPC endpoints O1–O8 over the tables vehicle_planning, schedule_plan, vehicle, vehicles_allocated. */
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

  /** O1: creates the schedule plan and vehicle planning of a new indent route; answers the planning id. */
  static Object createIndentRoute(Request request, Connection db) throws SQLException {
    JsonNode route = request.body;
    LocalDateTime placement = LocalDateTime.parse(text(route, "placementTime"), DAY_MINUTE);
    LocalDateTime dispatch = LocalDateTime.parse(text(route, "dispatchTime"), DAY_MINUTE);
    String tripType = text(route, "scheduledTripType") == null ? "INDENT" : text(route, "scheduledTripType");
    db.setAutoCommit(false);
    try {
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
          text(route, "client"), tripType, PLANNED, true, text(route, "vehicleType"),
          number(route, "routeId"), number(route, "clientRouteId"), schedulePlanId,
          number(route, "commodityId"), java.sql.Date.valueOf(placement.toLocalDate()),
          Time.valueOf(placement.toLocalTime()), Time.valueOf(dispatch.toLocalTime()),
          number(route, "tat"));
      db.commit();
      return BigInteger.valueOf(planningId);
    } catch (SQLException | RuntimeException e) {
      db.rollback();
      throw e;
    }
  }

  /** O2: writes the non-null fields of a partial vehicle planning; empty answer if the id is unknown. */
  static Object updateVehiclePlanning(Request request, Connection db) throws SQLException {
    Long id = number(request.body, "id");
    if (!updateFields(db, "vehicle_planning", id, request.body, PLANNING_FIELDS)) {
      return null;
    }
    return object("id", id);
  }

  /** O3: writes the non-null fields of a partial schedule plan; empty answer if the id is unknown. */
  static Object updateSchedulePlan(Request request, Connection db) throws SQLException {
    Long id = number(request.body, "id");
    if (!updateFields(db, "schedule_plan", id, request.body, SCHEDULE_FIELDS)) {
      return null;
    }
    return object("id", id);
  }

  /**
   * O4: places the planning's vehicle at the new placement if the vehicle exists, has the
   * planning's size and has no other planned (ERR001) or running (ERR002) trip that day.
   */
  static Object changePlacement(Request request, Connection db) throws SQLException {
    for (JsonNode planning : request.body) {
      Long id = number(planning, "id");
      String vehicleNo = text(planning, "vehicleNo");
      Map<String, Object> vehicle =
          row(db, "SELECT vehicle_type FROM vehicle WHERE vehicle_number = ?", vehicleNo);
      if (id == null || vehicle == null) {
        return object("errorCode", "ERR003");
      }
      String size = text(planning, "vehicleType");
      if (size != null && !size.equals(sizeCode((String) vehicle.get("vehicle_type")))) {
        return object("errorCode", "ERR009");
      }
      Object day = value(planning.get("placementDate"), Kind.DATE);
      if (day != null) {
        for (Map<String, Object> other : rows(db,
            "SELECT status FROM vehicle_planning WHERE vehicle_no = ? AND id <> ? AND is_active = 1"
                + " AND placement_date = ?", vehicleNo, id, day)) {
          String status = (String) other.get("status");
          if (RUNNING.equals(status)) {
            return object("errorCode", "ERR002");
          }
          if (!CLOSED.equals(status)) {
            return object("errorCode", "ERR001");
          }
        }
      }
      updateFields(db, "vehicle_planning", id, planning, PLANNING_FIELDS);
    }
    return object("errorCode", "ERR000");
  }

  /** O5: un-plans the plannings (no vehicle, status planned; rows kept) and releases their vehicles. */
  static Object unplan(Request request, Connection db) throws SQLException {
    boolean all = true;
    for (JsonNode idNode : request.body) {
      long id = idNode.asLong();
      Map<String, Object> planning = row(db, "SELECT vehicle_no FROM vehicle_planning WHERE id = ?", id);
      if (planning == null) {
        all = false;
        continue;
      }
      exec(db, "UPDATE vehicle_planning SET vehicle_no = NULL, status = ? WHERE id = ?", PLANNED, id);
      release(db, (String) planning.get("vehicle_no"));
    }
    return all;
  }

  /** O6: deactivates the rejected plannings and their schedule plans and releases their vehicles. */
  static Object rejectIndent(Request request, Connection db) throws SQLException {
    JsonNode plannings = request.body.get("vehiclePlanningDTOList");
    if (plannings != null) {
      for (JsonNode dto : plannings) {
        Long id = number(dto, "id");
        Map<String, Object> planning =
            row(db, "SELECT schedule_plan_id, vehicle_no FROM vehicle_planning WHERE id = ?", id);
        if (planning == null) {
          continue;
        }
        exec(db, "UPDATE vehicle_planning SET is_active = ?, updated_by = ?, updated_time = ? WHERE id = ?",
            false, text(dto, "updatedBy"), new Timestamp(System.currentTimeMillis()), id);
        if (planning.get("schedule_plan_id") != null) {
          exec(db, "UPDATE schedule_plan SET is_active = ? WHERE id = ?",
              false, planning.get("schedule_plan_id"));
        }
        release(db, (String) planning.get("vehicle_no"));
      }
    }
    return "SUCCESS";
  }

  /** O7: checks the loading/unloading charges of a trip: no amount may be negative. */
  static Object checkCharges(Request request, Connection db) {
    int entry = 0;
    for (JsonNode charge : request.body) {
      entry++;
      for (String field : new String[] {"charge", "lrCharges"}) {
        JsonNode amount = charge.get(field);
        if (amount != null && !amount.isNull() && amount.asDouble() < 0) {
          return object("response", false,
              "errorMessage", "Negative " + field + " in loading/unloading entry " + entry);
        }
      }
    }
    return object("response", true);
  }

  /**
   * O8: per planning, the earliest vehicle of the same type available (vehicle_supply) in the zone
   * of the start warehouse by the placement time, not on another active planning nor matched already.
   */
  static Object matchVehicles(Request request, Connection db) throws SQLException {
    List<Object> matches = new ArrayList<>();
    Set<String> taken = new HashSet<>();
    for (JsonNode idNode : request.body) {
      long id = idNode.asLong();
      Map<String, Object> planning = row(db,
          "SELECT vp.vehicle_type, vp.placement_date, vp.placement_time, sp.start_point_id,"
              + " sp.act_vehicle_type FROM vehicle_planning vp"
              + " LEFT JOIN schedule_plan sp ON sp.id = vp.schedule_plan_id WHERE vp.id = ?", id);
      if (planning == null || planning.get("start_point_id") == null) {
        continue;
      }
      Long placement = millisOf(planning.get("placement_date"), planning.get("placement_time"));
      Map<String, Object> zone = row(db,
          "SELECT hzm.zone_id FROM Client_Ware_House c JOIN hub_zone_map hzm ON hzm.hub_id = c.hub_id"
              + " WHERE c.id = ?", planning.get("start_point_id"));
      if (placement == null || zone == null) {
        continue;
      }
      for (Map<String, Object> supply : rows(db,
          "SELECT vehicle_number, vehicle_type FROM vehicle_supply WHERE zone_id = ?"
              + " AND (is_active IS NULL OR is_active = 1) AND availability_timestamp <= ?"
              + " ORDER BY availability_timestamp, id", zone.get("zone_id"), placement)) {
        String vehicleNo = (String) supply.get("vehicle_number");
        String type = (String) supply.get("vehicle_type");
        boolean sameType = planning.get("act_vehicle_type") != null
            ? planning.get("act_vehicle_type").equals(type)
            : sizeCode(type) != null && sizeCode(type).equals(planning.get("vehicle_type"));
        if (!sameType || vehicleNo == null || taken.contains(vehicleNo) || isBusy(db, vehicleNo)) {
          continue;
        }
        taken.add(vehicleNo);
        matches.add(object("vehiclePlanning", object("id", id, "vehicleNo", vehicleNo)));
        break;
      }
    }
    return matches;
  }

  // ---------------------------------------------------------------- helpers

  /** Whether the vehicle is on an active planning that is not closed. */
  private static boolean isBusy(Connection db, String vehicleNo) throws SQLException {
    return row(db, "SELECT id FROM vehicle_planning WHERE vehicle_no = ? AND is_active = 1"
        + " AND (status IS NULL OR status <> ?) LIMIT 1", vehicleNo, CLOSED) != null;
  }

  /** Removes the vehicle's allocation once no active planning holds it any more. */
  private static void release(Connection db, String vehicleNo) throws SQLException {
    if (vehicleNo != null && !isBusy(db, vehicleNo)) {
      exec(db, "DELETE FROM vehicles_allocated WHERE vehicle_no = ?", vehicleNo);
    }
  }

  /** Updates the row's columns for the non-null listed JSON fields; false if no row has the id. */
  private static boolean updateFields(Connection db, String table, Long id, JsonNode body, Object[][] fields)
      throws SQLException {
    if (id == null || row(db, "SELECT id FROM " + table + " WHERE id = ?", id) == null) {
      return false;
    }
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
    return true;
  }

  /** The JDBC value of a JSON field (Time as "HH:mm:ss", dates as epoch millis or ISO date). */
  private static Object value(JsonNode node, Kind kind) {
    if (node == null || node.isNull()) {
      return null;
    }
    switch (kind) {
      case INTEGER:
        return node.asLong();
      case BOOLEAN:
        return node.asBoolean();
      case TIME:
        return node.isNumber() ? new Time(node.asLong()) : Time.valueOf(node.asText());
      case DATE:
        return node.isNumber() ? new java.sql.Date(node.asLong())
            : java.sql.Date.valueOf(node.asText().substring(0, 10));
      case TIMESTAMP:
        return node.isNumber() ? new Timestamp(node.asLong())
            : new Timestamp(StandInServer.MAPPER.convertValue(node, java.util.Date.class).getTime());
      default:
        return node.asText();
    }
  }
}
