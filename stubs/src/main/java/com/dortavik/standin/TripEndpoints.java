// Stand-in for the maker's planning, prime tracking, ETA and OD-simulation servers, part of StandInServer; not their code.
package com.dortavik.standin;

import static com.dortavik.standin.StandInServer.HOUR_MILLIS;
import static com.dortavik.standin.StandInServer.MAPPER;
import static com.dortavik.standin.StandInServer.asDouble;
import static com.dortavik.standin.StandInServer.asLong;
import static com.dortavik.standin.StandInServer.hop;
import static com.dortavik.standin.StandInServer.insert;
import static com.dortavik.standin.StandInServer.millisOf;
import static com.dortavik.standin.StandInServer.number;
import static com.dortavik.standin.StandInServer.object;
import static com.dortavik.standin.StandInServer.row;
import static com.dortavik.standin.StandInServer.rows;
import static com.dortavik.standin.StandInServer.text;
import static com.dortavik.standin.StandInServer.waitingMillis;

import com.dortavik.standin.StandInServer.Failure;
import com.dortavik.standin.StandInServer.Request;
import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.quartz.CronExpression;

/**
 * Planning, prime tracking, ETA engine and OD-simulation
 * endpoints over line_haul_trip, indent, client_route(_detail), route, route_plan, hub,
 * Client_Ware_House, node_waiting, vehicle_planning, vehicle_availability and simulated_*.
 */
final class TripEndpoints {

  private static final String CWH = "CLIENT_WAREHOUSE";
  private static final String PITSTOP = "PITSTOP";
  private static final long DEFAULT_LOADING_MILLIS = 2 * HOUR_MILLIS;
  private static final long DEFAULT_UNLOADING_MILLIS = 22 * HOUR_MILLIS;

  private TripEndpoints() {
  }

  // ---------------------------------------------------------------- planning

  /** Line-haul trips placed in [from, to), of recurring or non-recurring indents. */
  static Object lineHaulTrips(Request request, Connection db) throws SQLException {
    String sql = "SELECT lht.* FROM line_haul_trip lht LEFT JOIN indent i ON i.id = lht.indent_id"
        + " WHERE lht.placement_timestamp >= ? AND lht.placement_timestamp < ?"
        + " AND (lht.is_active IS NULL OR lht.is_active = 1)"
        + (Boolean.parseBoolean(request.param("recurring"))
            ? " AND i.is_recurring = 1" : " AND (i.is_recurring IS NULL OR i.is_recurring = 0)");
    List<Object> trips = new ArrayList<>();
    for (Map<String, Object> trip : rows(db, sql + " ORDER BY lht.placement_timestamp, lht.id",
        request.longParam("from"), request.longParam("to"))) {
      trips.add(tripDto(trip));
    }
    return trips;
  }

  /**
   * All trips of the active recurring indents due in [from, to): each fire time of the
   * placement cron (IST) gives number_of_vehicles trips, the existing line_haul_trip rows first.
   */
  static Object dueRecurringTrips(Request request, Connection db) throws SQLException, ParseException {
    long from = request.longParam("from");
    long to = request.longParam("to");
    List<Object> trips = new ArrayList<>();
    for (Map<String, Object> indent : rows(db,
        "SELECT * FROM indent WHERE is_active = 1 AND is_recurring = 1"
            + " AND (is_approved IS NULL OR is_approved = 1)"
            + " AND (activation_timestamp IS NULL OR activation_timestamp < ?)"
            + " AND (expiry_timestamp IS NULL OR expiry_timestamp > ?) ORDER BY id", to, from)) {
      long start = Math.max(from, indent.get("activation_timestamp") == null
          ? from : asLong(indent.get("activation_timestamp")));
      long end = Math.min(to, indent.get("expiry_timestamp") == null
          ? to : asLong(indent.get("expiry_timestamp")));
      addDueTrips(db, trips, indent, start, end, (String) indent.get("one_way_placement_time_expression"),
          (String) indent.get("one_way_dispatch_time_expression"),
          asLong(indent.get("one_way_client_route_id")), asLong(indent.get("one_way_dortavik_route_id")));
      if (indent.get("return_placement_time_expression") != null) {
        Object returnClientRouteId = indent.get("return_client_route_id");
        addDueTrips(db, trips, indent, start, end, (String) indent.get("return_placement_time_expression"),
            (String) indent.get("return_dispatch_time_expression"), asLong(returnClientRouteId),
            asLong(row(db, "SELECT route_id FROM client_route WHERE id = ?", returnClientRouteId)
                .get("route_id")));
      }
    }
    return trips;
  }

  private static void addDueTrips(Connection db, List<Object> trips, Map<String, Object> indent,
                                  long start, long end, String placementCron, String dispatchCron,
                                  Long clientRouteId, Long actualRouteId)
      throws SQLException, ParseException {
    int vehicles = ((Number) indent.get("number_of_vehicles")).intValue();
    Date placement = nextFire(placementCron, new Date(start - 1000L));
    while (placement.getTime() < end) {
      if (placement.getTime() >= start) {
        List<Map<String, Object>> existing = rows(db,
            "SELECT * FROM line_haul_trip WHERE indent_id = ? AND placement_timestamp = ?"
                + " AND client_route_id <=> ? AND (is_active IS NULL OR is_active = 1) ORDER BY id",
            indent.get("id"), placement.getTime(), clientRouteId);
        for (Map<String, Object> trip : existing) {
          trips.add(tripDto(trip));
        }
        Date dispatch = dispatchCron == null ? null : nextFire(dispatchCron, placement);
        for (int i = existing.size(); i < vehicles; i++) {
          trips.add(object(
              "clientCode", indent.get("client_code"),
              "clientRouteId", clientRouteId,
              "actualRouteId", actualRouteId,
              "indentId", asLong(indent.get("id")),
              "commodityId", asLong(indent.get("commodity_id")),
              "vehicleType", indent.get("vehicle_type"),
              "placementTimestamp", new DateTime(placement.getTime()),
              "dispatchTimestamp", dispatch == null ? null : new DateTime(dispatch.getTime()),
              "tripStatus", "UNPLANNED"));
        }
      }
      placement = nextFire(placementCron, placement);
    }
  }

  /** Next fire time of a Quartz cron expression in IST strictly after the given time. */
  private static Date nextFire(String cron, Date after) throws ParseException {
    CronExpression expression = new CronExpression(cron);
    expression.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
    return expression.getNextValidTimeAfter(after);
  }

  /** A line_haul_trip row as LineHaulTripDTO JSON (timestamps as epoch millis). */
  private static Map<String, Object> tripDto(Map<String, Object> trip) {
    return object(
        "id", asLong(trip.get("id")),
        "tripCode", trip.get("trip_code"),
        "clientCode", trip.get("client_code"),
        "clientRouteId", asLong(trip.get("client_route_id")),
        "actualRouteId", asLong(trip.get("actual_route_id")),
        "indentId", asLong(trip.get("indent_id")),
        "commodityId", asLong(trip.get("commodity_id")),
        "vehicleType", trip.get("vehicle_type"),
        "turnAroundTime", asDouble(trip.get("turn_around_time")),
        "placementTimestamp", trip.get("placement_timestamp"),
        "dispatchTimestamp", trip.get("dispatch_timestamp"),
        "plannedTimestamp", trip.get("planned_timestamp"),
        "placementAssuranceDispatchTimestamp", trip.get("placement_assurance_dispatch_timestamp"),
        "placedTimestamp", trip.get("placed_timestamp"),
        "departureTimestamp", trip.get("departure_timestamp"),
        "arrivalTimestamp", trip.get("arrival_timestamp"),
        "closedTimestamp", trip.get("closed_timestamp"),
        "vehicleNumber", trip.get("vehicle_number"),
        "tripStatus", trip.get("trip_status"));
  }

  // ---------------------------------------------------------------- prime tracking

  /**
   * When the vehicle is free at the destination: placement + TAT (client route detail for the
   * vehicle type, else the route's TAT) + the unloading wait at the end warehouse. Empty if no TAT is known.
   */
  static Object routeEta(Request request, Connection db) throws SQLException {
    Long clientRouteId = request.longParam("clientRouteId");
    Map<String, Object> tat = row(db, "SELECT tat FROM client_route_detail WHERE client_route_id = ?"
        + " AND vehicle_type = ? AND tat IS NOT NULL ORDER BY id LIMIT 1",
        clientRouteId, request.param("vehicleType"));
    if (tat == null) {
      tat = row(db, "SELECT tat FROM route WHERE id = ? AND tat IS NOT NULL", request.longParam("routeId"));
    }
    if (tat == null) {
      return null;
    }
    Map<String, Object> clientRoute =
        row(db, "SELECT end_point_id FROM client_route WHERE id = ?", clientRouteId);
    Long end = clientRoute == null ? null : asLong(clientRoute.get("end_point_id"));
    return request.longParam("placement") + Math.round(asDouble(tat.get("tat")) * HOUR_MILLIS)
        + waitingMillis(db, CWH, end, "UNLOADING", DEFAULT_UNLOADING_MILLIS);
  }

  /**
   * Distance (great circle x 1.25) and time (at 40 km/h) between two nodes (client warehouse or
   * pitstop hub); 404 for an unknown node, which the callers treat as a failed call.
   */
  static Object hopPolyline(Request request, Connection db) throws SQLException {
    long[] leg = hop(db, request.param("fromType"), request.longParam("fromId"),
        request.param("toType"), request.longParam("toId"));
    if (leg == null) {
      throw new Failure(404);
    }
    return object("deltaMillis", leg[1], "distanceInMeters", leg[0]);
  }

  /**
   * Where and when a vehicle becomes free: at the end warehouse of its latest active
   * planned/placed/running trip (placement + route TAT + unloading wait), else at the hub where it
   * is reported available (now); empty if neither is known.
   */
  static Object vehicleAvailability(Request request, Connection db) throws SQLException {
    String vehicleNo = request.param("vehicle");
    Map<String, Object> trip = row(db,
        "SELECT vp.placement_date, vp.placement_time, r.tat, sp.end_point_id FROM vehicle_planning vp"
            + " JOIN schedule_plan sp ON sp.id = vp.schedule_plan_id JOIN route r ON r.id = vp.route_id"
            + " WHERE vp.vehicle_no = ? AND vp.is_active = 1"
            + " AND vp.status IN ('PLANNED', 'PLACED', 'RUNNING')"
            + " ORDER BY vp.placement_date DESC, vp.placement_time DESC, vp.id DESC LIMIT 1", vehicleNo);
    if (trip != null) {
      Long end = asLong(trip.get("end_point_id"));
      return object("vehicleNumber", vehicleNo, "availableNodeType", CWH, "availableNodeId", end,
          "availableTime", new DateTime(millisOf(trip.get("placement_date"), trip.get("placement_time"))
              + Math.round(asDouble(trip.get("tat")) * HOUR_MILLIS)
              + waitingMillis(db, CWH, end, "UNLOADING", DEFAULT_UNLOADING_MILLIS)));
    }
    Map<String, Object> hub = row(db, "SELECT h.id FROM vehicle_availability va"
        + " JOIN hub h ON h.hub_code = va.available_at WHERE va.vehicle_no = ? ORDER BY va.id DESC LIMIT 1",
        vehicleNo);
    if (hub == null) {
      return null;
    }
    return object("vehicleNumber", vehicleNo, "availableNodeType", PITSTOP,
        "availableNodeId", asLong(hub.get("id")), "availableTime", DateTime.now());
  }

  /** The indent of a vehicle planning, through its line-haul trip; empty if there is none. */
  static Object indentOfPlanning(Request request, Connection db) throws SQLException {
    Map<String, Object> trip = row(db, "SELECT lht.indent_id FROM line_haul_trip_vehicle_planning_relation r"
        + " JOIN line_haul_trip lht ON lht.id = r.line_haul_trip_id"
        + " WHERE r.vehicle_planning_id = ? AND lht.indent_id IS NOT NULL ORDER BY r.id DESC LIMIT 1",
        request.pathId);
    return trip == null ? null : asLong(trip.get("indent_id"));
  }

  // ---------------------------------------------------------------- ETA engine

  /** The vehicle is free after the loading wait at the node (node_waiting LOADING, default 2 h). */
  static Object estimatedLoading(Request request, Connection db) throws SQLException {
    JsonNode node = request.body.get("location");
    long wait = waitingMillis(db, text(node, "nodeType"), number(node, "nodeId"), "LOADING",
        DEFAULT_LOADING_MILLIS);
    return object("vehicleAvailableTime", new DateTime(number(request.body, "locationTime") + wait));
  }

  /**
   * From the previous node through the waypoints, each leg at 40 km/h plus the unloading wait
   * at each waypoint; the vehicle is free after the wait at the last one.
   */
  static Object directEta(Request request, Connection db) throws SQLException {
    JsonNode previous = request.body.get("previousNode");
    long time = MAPPER.convertValue(request.body.get("arrivalTime"), DateTime.class).getMillis();
    for (JsonNode waypoint : request.body.get("waypoints")) {
      time += hop(db, text(previous, "nodeType"), number(previous, "nodeId"),
          text(waypoint, "nodeType"), number(waypoint, "nodeId"))[1]
          + waitingMillis(db, text(waypoint, "nodeType"), number(waypoint, "nodeId"),
              "UNLOADING", DEFAULT_UNLOADING_MILLIS);
      previous = waypoint;
    }
    return object("vehicleAvailableTime", new DateTime(time));
  }

  // ---------------------------------------------------------------- OD simulation

  /**
   * Creates the simulated_vehicle_node_tracking journey of each simulated trip of the run
   * (start warehouse, route_plan hubs, end warehouse; scheduled from placement/dispatch plus the
   * leg times); answers the number of journeys created.
   */
  static Object initiateSimulation(Request request, Connection db) throws SQLException {
    long created = 0;
    for (Map<String, Object> trip : rows(db, "SELECT * FROM simulated_line_haul_trip WHERE run_id = ?"
        + " AND (is_active IS NULL OR is_active = 1) ORDER BY id", request.longParam("runId"))) {
      List<Object[]> stops = stops(db, trip.get("client_route_id"), trip.get("actual_route_id"));
      if (stops == null) {
        continue;
      }
      long in = asLong(trip.get("placement_timestamp"));
      long out = trip.get("dispatch_timestamp") != null ? asLong(trip.get("dispatch_timestamp"))
          : in + waitingMillis(db, CWH, (Long) stops.get(0)[1], "LOADING", DEFAULT_LOADING_MILLIS);
      for (int i = 0; i < stops.size(); i++) {
        String nodeType = (String) stops.get(i)[0];
        Long nodeId = (Long) stops.get(i)[1];
        if (i > 0) {
          long[] leg = hop(db, (String) stops.get(i - 1)[0], (Long) stops.get(i - 1)[1], nodeType, nodeId);
          in = out + (leg == null ? 0L : leg[1]);
          out = i < stops.size() - 1 ? in
              : in + waitingMillis(db, nodeType, nodeId, "UNLOADING", DEFAULT_UNLOADING_MILLIS);
        }
        insert(db, "INSERT INTO simulated_vehicle_node_tracking (journey_type, journey_id, vehicle_number,"
                + " node_type, node_id, stop_sequence, eta, etd, scheduled_in_timestamp,"
                + " scheduled_out_timestamp, is_active) VALUES ('TRIP', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            trip.get("id"), trip.get("vehicle_number"), nodeType, nodeId, i + 1, in, out, in, out, true);
      }
      created++;
    }
    return created;
  }

  /**
   * Stops of a trip: {node type, node id} of the start warehouse, the route's hubs, the end
   * warehouse; null for a trip without a client route.
   */
  private static List<Object[]> stops(Connection db, Object clientRouteId, Object routeId) throws SQLException {
    Map<String, Object> clientRoute =
        row(db, "SELECT start_point_id, end_point_id FROM client_route WHERE id = ?", clientRouteId);
    if (clientRoute == null) {
      return null;
    }
    List<Object[]> stops = new ArrayList<>();
    stops.add(new Object[] {CWH, asLong(clientRoute.get("start_point_id"))});
    for (Map<String, Object> plan : rows(db,
        "SELECT hub_id FROM route_plan WHERE route_id = ? ORDER BY sequence", routeId)) {
      stops.add(new Object[] {PITSTOP, asLong(plan.get("hub_id"))});
    }
    stops.add(new Object[] {CWH, asLong(clientRoute.get("end_point_id"))});
    return stops;
  }
}
