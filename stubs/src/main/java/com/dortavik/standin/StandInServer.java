// Stand-in for the maker's outside servers (OPC, planning, prime tracking, ETA engine, OD-simulation panel); not their code.
package com.dortavik.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's outside servers that the module calls over HTTP: OPC, planning,
 * prime tracking, the ETA engine and the OD-simulation panel. It is not their code: each endpoint
 * computes, from the request and the module's own MariaDB schema, only the answer the module reads.
 *
 * <p>Settings (system property first, then {@code application.properties} on the classpath):
 * {@code standin.port}, {@code jdbc.url}, {@code jdbc.username}, {@code jdbc.password}.
 */
public final class StandInServer {

  static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new JodaModule());

  private static final Properties FILE_SETTINGS = new Properties();

  static {
    try (InputStream in =
             StandInServer.class.getClassLoader().getResourceAsStream("application.properties")) {
      FILE_SETTINGS.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private StandInServer() {
  }

  public static void main(String[] args) {
    start();
  }

  /** Starts the server on 127.0.0.1 and the port {@code standin.port}. */
  public static void start() {
    try {
      HttpServer server = HttpServer.create(
          new InetSocketAddress("127.0.0.1", Integer.parseInt(setting("standin.port"))), 0);
      server.createContext("/", StandInServer::handle);
      server.start();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  static String setting(String key) {
    return System.getProperty(key, FILE_SETTINGS.getProperty(key));
  }

  static Connection connect() throws SQLException {
    return DriverManager.getConnection(
        setting("jdbc.url"), setting("jdbc.username"), setting("jdbc.password"));
  }

  // ---------------------------------------------------------------- HTTP plumbing

  /** One endpoint: computes the answer (null = empty body) from the request and the database. */
  interface Endpoint {
    Object answer(Request request, Connection db) throws Exception;
  }

  /** An answer with an HTTP error status (the caller then takes its fallback). */
  static final class Failure extends RuntimeException {
    final int status;

    Failure(int status) {
      this.status = status;
    }
  }

  static final class Request {
    final Map<String, String> query;
    final JsonNode body;
    final Long pathId;

    Request(Map<String, String> query, JsonNode body, Long pathId) {
      this.query = query;
      this.body = body;
      this.pathId = pathId;
    }

    /** The query parameter; "null" (a null id formatted into the URL by the caller) gives null. */
    String param(String name) {
      String value = query.get(name);
      return "null".equals(value) ? null : value;
    }

    Long longParam(String name) {
      String value = param(name);
      return value == null ? null : Long.valueOf(value);
    }
  }

  private static final class Route {
    final String method;
    final Pattern path;
    final Endpoint endpoint;

    Route(String method, String path, Endpoint endpoint) {
      this.method = method;
      this.path = Pattern.compile(path);
      this.endpoint = endpoint;
    }
  }

  private static final List<Route> ROUTES = new ArrayList<>();

  static {
    ROUTES.add(new Route("POST", "/opc/clients/(\\d+)/indent-routes", OpcEndpoints::createIndentRoute));
    ROUTES.add(new Route("POST", "/opc/vehicle-planning/update", OpcEndpoints::updateVehiclePlanning));
    ROUTES.add(new Route("POST", "/opc/schedule-plan/update", OpcEndpoints::updateSchedulePlan));
    ROUTES.add(new Route("POST", "/opc/vehicle-planning/change-placement", OpcEndpoints::changePlacement));
    ROUTES.add(new Route("DELETE", "/opc/vehicle-planning", OpcEndpoints::unplan));
    ROUTES.add(new Route("POST", "/opc/indent/reject", OpcEndpoints::rejectIndent));
    ROUTES.add(new Route("POST", "/opc/loading-unloading-charges", OpcEndpoints::checkCharges));
    ROUTES.add(new Route("POST", "/opc/matching", OpcEndpoints::matchVehicles));
    ROUTES.add(new Route("GET", "/planning/line-haul-trips", TripEndpoints::lineHaulTrips));
    ROUTES.add(new Route("GET", "/planning/line-haul-trips/all", TripEndpoints::dueRecurringTrips));
    ROUTES.add(new Route("GET", "/prime/eta", TripEndpoints::routeEta));
    ROUTES.add(new Route("GET", "/prime/hop-polyline", TripEndpoints::hopPolyline));
    ROUTES.add(new Route("GET", "/prime/vehicle-availability", TripEndpoints::vehicleAvailability));
    ROUTES.add(new Route("GET", "/prime/vehicle-planning/(\\d+)/indent", TripEndpoints::indentOfPlanning));
    ROUTES.add(new Route("POST", "/eta/estimated-loading", TripEndpoints::estimatedLoading));
    ROUTES.add(new Route("POST", "/eta/direct", TripEndpoints::directEta));
    ROUTES.add(new Route("GET", "/od-simulation/initiate", TripEndpoints::initiateSimulation));
  }

  private static void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getRawPath();
      for (Route route : ROUTES) {
        Matcher matcher = route.path.matcher(path);
        if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
          Long pathId = matcher.groupCount() > 0 ? Long.valueOf(matcher.group(1)) : null;
          Request request = new Request(parseQuery(exchange.getRequestURI().getRawQuery()),
              MAPPER.readTree(exchange.getRequestBody()), pathId);
          try (Connection db = connect()) {
            respond(exchange, 200, route.endpoint.answer(request, db));
          }
          return;
        }
      }
      respond(exchange, 404, null);
    } catch (Failure f) {
      respond(exchange, f.status, null);
    } catch (Exception e) {
      respond(exchange, 500, null);
    } finally {
      exchange.close();
    }
  }

  /** Sends the answer as JSON; a String answer goes as it is (its caller reads it as a String). */
  private static void respond(HttpExchange exchange, int status, Object answer) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    if (answer == null) {
      exchange.sendResponseHeaders(status, -1);
      return;
    }
    byte[] bytes = answer instanceof String
        ? ((String) answer).getBytes("UTF-8") : MAPPER.writeValueAsBytes(answer);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** Decodes %-escapes only: a '+' stays a '+' (the callers never encode a space as '+'). */
  private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
    Map<String, String> query = new HashMap<>();
    if (rawQuery == null) {
      return query;
    }
    for (String pair : rawQuery.split("&")) {
      String[] nameAndValue = pair.split("=", 2);
      query.put(decode(nameAndValue[0]), decode(nameAndValue[1]));
    }
    return query;
  }

  private static String decode(String s) throws UnsupportedEncodingException {
    return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
  }

  // ---------------------------------------------------------------- JDBC helpers

  static List<Map<String, Object>> rows(Connection db, String sql, Object... args) throws SQLException {
    try (PreparedStatement ps = db.prepareStatement(sql)) {
      bind(ps, args);
      try (ResultSet rs = ps.executeQuery()) {
        ResultSetMetaData meta = rs.getMetaData();
        List<Map<String, Object>> result = new ArrayList<>();
        while (rs.next()) {
          Map<String, Object> row = new HashMap<>();
          for (int i = 1; i <= meta.getColumnCount(); i++) {
            row.put(meta.getColumnLabel(i), rs.getObject(i));
          }
          result.add(row);
        }
        return result;
      }
    }
  }

  static Map<String, Object> row(Connection db, String sql, Object... args) throws SQLException {
    List<Map<String, Object>> result = rows(db, sql, args);
    return result.isEmpty() ? null : result.get(0);
  }

  static int exec(Connection db, String sql, Object... args) throws SQLException {
    try (PreparedStatement ps = db.prepareStatement(sql)) {
      bind(ps, args);
      return ps.executeUpdate();
    }
  }

  static long insert(Connection db, String sql, Object... args) throws SQLException {
    try (PreparedStatement ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
      bind(ps, args);
      ps.executeUpdate();
      try (ResultSet keys = ps.getGeneratedKeys()) {
        keys.next();
        return keys.getLong(1);
      }
    }
  }

  private static void bind(PreparedStatement ps, Object... args) throws SQLException {
    for (int i = 0; i < args.length; i++) {
      ps.setObject(i + 1, args[i]);
    }
  }

  static Long asLong(Object value) {
    return value == null ? null : ((Number) value).longValue();
  }

  static Double asDouble(Object value) {
    return value == null ? null : ((Number) value).doubleValue();
  }

  /** Epoch millis of a DATE column plus a TIME column, read in the JVM zone as Hibernate writes them. */
  static long millisOf(Object date, Object time) {
    return ((java.sql.Date) date).toLocalDate().atTime(((java.sql.Time) time).toLocalTime())
        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }

  // ---------------------------------------------------------------- JSON helpers

  static String text(JsonNode node, String field) {
    JsonNode value = node.get(field);
    return value.isNull() ? null : value.asText();
  }

  static Long number(JsonNode node, String field) {
    JsonNode value = node.get(field);
    return value.isNull() ? null : value.asLong();
  }

  static Map<String, Object> object(Object... keysAndValues) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  // ---------------------------------------------------------------- shared computations

  static final long HOUR_MILLIS = 60L * 60L * 1000L;

  /** Latitude/longitude of a node (client warehouse or pitstop hub), or null if unknown. */
  static double[] location(Connection db, String nodeType, Long nodeId) throws SQLException {
    String table = nodeType.equals("PITSTOP") ? "hub" : "Client_Ware_House";
    Map<String, Object> r = row(db, "SELECT latitude, longitude FROM " + table
        + " WHERE id = ? AND latitude IS NOT NULL AND longitude IS NOT NULL", nodeId);
    return r == null ? null : new double[] {asDouble(r.get("latitude")), asDouble(r.get("longitude"))};
  }

  /**
   * Hop between two nodes: {meters, millis}, or null if a node is unknown. Meters: great-circle
   * distance times a road factor of 1.25; millis: at 40 km/h.
   */
  static long[] hop(Connection db, String fromType, Long fromId, String toType, Long toId)
      throws SQLException {
    double[] from = location(db, fromType, fromId);
    double[] to = location(db, toType, toId);
    if (from == null || to == null) {
      return null;
    }
    double lat1 = Math.toRadians(from[0]);
    double lat2 = Math.toRadians(to[0]);
    double dLat = lat2 - lat1;
    double dLng = Math.toRadians(to[1] - from[1]);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    long meters = Math.round(6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 1.25);
    return new long[] {meters, Math.round(meters / 40000.0 * HOUR_MILLIS)};
  }

  /** Average waiting at a node ('LOADING' or 'UNLOADING') in millis from node_waiting, else the default. */
  static long waitingMillis(Connection db, String nodeType, Long nodeId, String type, long defaultMillis)
      throws SQLException {
    Map<String, Object> r = row(db,
        "SELECT average FROM node_waiting WHERE node_id = ? AND node_type = ? AND type = ?"
            + " AND average IS NOT NULL ORDER BY (is_default = 1), id DESC LIMIT 1",
        nodeId, nodeType, type);
    return r == null ? defaultMillis : Math.round(asDouble(r.get("average")));
  }
}
