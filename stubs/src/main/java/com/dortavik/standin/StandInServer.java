// Stand-in for the maker's outside servers (OPC, planning, prime tracking, ETA engine, OD-simulation panel); not their code.
package com.dortavik.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's outside servers that the module calls over HTTP: OPC, planning,
 * prime tracking, the ETA engine and the OD-simulation panel. It is not their code: each endpoint
 * computes, from the request and the module's own MariaDB schema, only the answer the module reads.
 *
 * <p>Settings (system property first, then {@code application.properties} on the classpath):
 * {@code standin.port}, {@code jdbc.url}, {@code jdbc.username}, {@code jdbc.password}.
 */
public final class StandInServer {

  private static final Logger log = LoggerFactory.getLogger(StandInServer.class);

  static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new JodaModule());

  private static HttpServer server;

  private static Properties fileSettings;

  private StandInServer() {
  }

  public static void main(String[] args) throws InterruptedException {
    start();
    new CountDownLatch(1).await();
  }

  /** Starts the server once; a second call does nothing. Its threads are daemon threads. */
  public static synchronized void start() {
    if (server != null) {
      return;
    }
    final int port = Integer.parseInt(setting("standin.port").trim());
    final HttpServer httpServer;
    try {
      httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    } catch (IOException e) {
      throw new IllegalStateException("Stand-in cannot bind 127.0.0.1:" + port, e);
    }
    ExecutorService executor = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "standin-http");
      t.setDaemon(true);
      return t;
    });
    httpServer.setExecutor(executor);
    httpServer.createContext("/", StandInServer::handle);
    // The dispatcher thread takes its daemon flag from the thread that starts the server.
    Thread starter = new Thread(httpServer::start, "standin-start");
    starter.setDaemon(true);
    starter.start();
    try {
      starter.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    server = httpServer;
    log.info("Stand-in for the outside servers listening on 127.0.0.1:{}", port);
  }

  // ---------------------------------------------------------------- settings

  static synchronized String setting(String key) {
    String value = System.getProperty(key);
    if (value != null) {
      return value;
    }
    if (fileSettings == null) {
      fileSettings = new Properties();
      try (InputStream in =
               StandInServer.class.getClassLoader().getResourceAsStream("application.properties")) {
        if (in != null) {
          fileSettings.load(in);
        }
      } catch (IOException e) {
        throw new IllegalStateException("Cannot read application.properties", e);
      }
    }
    value = fileSettings.getProperty(key);
    if (value == null) {
      throw new IllegalStateException("Missing setting " + key);
    }
    return value;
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

    Failure(int status, String message) {
      super(message);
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

    String param(String name) {
      String value = query.get(name);
      return value == null || value.equals("null") || value.isEmpty() ? null : value;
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
      String method = exchange.getRequestMethod();
      for (Route route : ROUTES) {
        Matcher matcher = route.path.matcher(path);
        if (route.method.equals(method) && matcher.matches()) {
          Long pathId = matcher.groupCount() > 0 ? Long.valueOf(matcher.group(1)) : null;
          Request request = new Request(
              parseQuery(exchange.getRequestURI().getRawQuery()),
              readBody(exchange.getRequestBody()), pathId);
          Object answer;
          try (Connection db = connect()) {
            answer = route.endpoint.answer(request, db);
          }
          respond(exchange, 200, answer);
          return;
        }
      }
      respond(exchange, 404, error("No stand-in endpoint for " + method + " " + path));
    } catch (Failure f) {
      respond(exchange, f.status, error(f.getMessage()));
    } catch (Exception e) {
      log.error("Stand-in failed on {}", exchange.getRequestURI(), e);
      respond(exchange, 500, error(String.valueOf(e)));
    } finally {
      exchange.close();
    }
  }

  private static Map<String, Object> error(String message) {
    Map<String, Object> error = new LinkedHashMap<>();
    error.put("error", message);
    return error;
  }

  private static void respond(HttpExchange exchange, int status, Object answer) throws IOException {
    if (answer instanceof String) {
      // A plain string answer (read by the caller as String).
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
    } else {
      exchange.getResponseHeaders().set("Content-Type", "application/json");
    }
    if (answer == null) {
      exchange.sendResponseHeaders(status, -1);
      return;
    }
    byte[] bytes = answer instanceof String
        ? ((String) answer).getBytes(StandardCharsets.UTF_8)
        : MAPPER.writeValueAsBytes(answer);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static JsonNode readBody(InputStream in) throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    byte[] chunk = new byte[8192];
    int n;
    while ((n = in.read(chunk)) > 0) {
      buffer.write(chunk, 0, n);
    }
    return buffer.size() == 0 ? null : MAPPER.readTree(buffer.toByteArray());
  }

  /** Decodes %-escapes only: a '+' stays a '+' (the callers never encode a space as '+'). */
  private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
    Map<String, String> query = new HashMap<>();
    if (rawQuery == null) {
      return query;
    }
    for (String pair : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      query.put(decode(name), decode(value));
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
  static Long millisOf(Object date, Object time) {
    if (date == null) {
      return null;
    }
    LocalDate day = ((java.sql.Date) date).toLocalDate();
    LocalTime clock = time == null ? LocalTime.MIDNIGHT : ((java.sql.Time) time).toLocalTime();
    return day.atTime(clock).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }

  // ---------------------------------------------------------------- JSON helpers

  static String text(JsonNode node, String field) {
    JsonNode value = node == null ? null : node.get(field);
    return value == null || value.isNull() ? null : value.asText();
  }

  static Long number(JsonNode node, String field) {
    JsonNode value = node == null ? null : node.get(field);
    return value == null || value.isNull() ? null : value.asLong();
  }

  static DateTime dateTime(JsonNode node, String field) {
    JsonNode value = node == null ? null : node.get(field);
    return value == null || value.isNull() ? null : MAPPER.convertValue(value, DateTime.class);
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

  /** Size code of a VehicleType name, as the module maps it ("22", "24", "32", "32SA"). */
  static String sizeCode(String vehicleType) {
    if (vehicleType == null) {
      return null;
    }
    if (vehicleType.equals("TYPE_32_SINGLE_AXLE")) {
      return "32SA";
    }
    return vehicleType.replace("TYPE_", "").replace("_REEFER", "");
  }

  /** Latitude/longitude of a node (client warehouse or pitstop hub), or null if unknown. */
  static double[] location(Connection db, String nodeType, Long nodeId) throws SQLException {
    if (nodeId == null || nodeType == null) {
      return null;
    }
    String table;
    if (nodeType.equals("CLIENT_WAREHOUSE")) {
      table = "Client_Ware_House";
    } else if (nodeType.equals("PITSTOP")) {
      table = "hub";
    } else {
      return null;
    }
    Map<String, Object> r = row(db, "SELECT latitude, longitude FROM " + table + " WHERE id = ?", nodeId);
    if (r == null || r.get("latitude") == null || r.get("longitude") == null) {
      return null;
    }
    return new double[] {asDouble(r.get("latitude")), asDouble(r.get("longitude"))};
  }

  /** Road distance in meters: great-circle distance times a road factor of 1.25. */
  static long roadMeters(double[] from, double[] to) {
    double lat1 = Math.toRadians(from[0]);
    double lat2 = Math.toRadians(to[0]);
    double dLat = lat2 - lat1;
    double dLng = Math.toRadians(to[1] - from[1]);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    double meters = 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    return Math.round(meters * 1.25);
  }

  /** Driving time in millis for a distance at the given speed in km/h. */
  static long driveMillis(long meters, double kmPerHour) {
    return Math.round(meters / (kmPerHour * 1000.0) * HOUR_MILLIS);
  }

  /** Hop between two nodes: {meters, millis at 40 km/h}, or null if a node is unknown. */
  static long[] hop(Connection db, String fromType, Long fromId, String toType, Long toId)
      throws SQLException {
    if (fromType != null && fromType.equals(toType) && fromId != null && fromId.equals(toId)) {
      return new long[] {0L, 0L};
    }
    double[] from = location(db, fromType, fromId);
    double[] to = location(db, toType, toId);
    if (from == null || to == null) {
      return null;
    }
    long meters = roadMeters(from, to);
    return new long[] {meters, driveMillis(meters, 40.0)};
  }

  /** Average waiting at a node ('LOADING' or 'UNLOADING') in millis from node_waiting, else the default. */
  static long waitingMillis(Connection db, String nodeType, Long nodeId, String type, long defaultMillis)
      throws SQLException {
    if (nodeId == null) {
      return defaultMillis;
    }
    Map<String, Object> r = row(db,
        "SELECT average FROM node_waiting WHERE node_id = ? AND node_type = ? AND type = ?"
            + " AND average IS NOT NULL ORDER BY (is_default = 1), id DESC LIMIT 1",
        nodeId, nodeType, type);
    return r == null ? defaultMillis : Math.round(asDouble(r.get("average")));
  }
}
