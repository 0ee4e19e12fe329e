/*
 * Runs one native MySQL query for the indent trips raised by any of a list of raisers since a
 * given instant, and maps each row to an IndentTripsAliasDto. getIndentTrips formats the start
 * instant as a UTC string, binds it and the raiser list as named parameters, and hands the query
 * to a NamedParameterJdbcTemplate built from the injected DataSource. A shared, stateless row
 * mapper reads each column by alias. Its small static helpers keep SQL NULL as Java null, split
 * the grouped touch-point strings into lists and turn timestamps into Joda DateTime values.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.dto.IndentTripsAliasDto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class IndentTripCustomMySqlRepository {

  /**
   * Millisecond-precision format for the raisedFrom parameter. The query CASTs this text to
   * DATETIME(6), so the text must stay in a form MySQL parses as a datetime.
   */
  private static final String JADIRA_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

  /**
   * Each trip carries its touch points as two grouped strings, both ordered by touch_point_order:
   * hub ids joined by commas and warehouse names joined by tabs. When a trip has no touch points,
   * GROUP_CONCAT over no rows gives NULL. The LEFT JOINs keep trips that lack a vehicle planning
   * or a warehouse row, with those columns NULL. routeName is reached through vehicle_planning, so
   * it is NULL whenever there is no planning. Rows come newest first, and indent_trip_id breaks
   * ties on raised_at so the order is stable.
   */
  private static final String INDENT_TRIPS_QUERY =
      "SELECT it.indent_trip_id AS indentTripId,"
          + " it.vehicle_planning_id AS vehiclePlanningId,"
          + " vp.vehicle_no AS vehicleNumber,"
          + " vp.trip_code AS tripCode,"
          + " vp.updated_time AS updatedTime,"
          + " vp.status AS vehiclePlanningStatus,"
          + " it.vehicle_type AS vehicleType,"
          + " it.placement_time AS placementTime,"
          + " (SELECT GROUP_CONCAT(tp.hub_id ORDER BY tp.touch_point_order SEPARATOR ',')"
          + "    FROM indent_trip_touch_points tp"
          + "    WHERE tp.indent_trip_id = it.indent_trip_id) AS touchPointIdList,"
          + " (SELECT GROUP_CONCAT(tpw.name ORDER BY tp.touch_point_order SEPARATOR '\t')"
          + "    FROM indent_trip_touch_points tp"
          + "    JOIN Client_Ware_House tpw ON tpw.id = tp.hub_id"
          + "    WHERE tp.indent_trip_id = it.indent_trip_id) AS touchPointNameList,"
          + " it.status AS indentStatus,"
          + " it.remarks AS remarks,"
          + " it.comments AS comments,"
          + " it.client_route_id AS clientRouteId,"
          + " it.client AS client,"
          + " it.start_point AS startPointId,"
          + " it.end_point AS endPointId,"
          + " it.commodity AS commodity,"
          + " it.other_instructions AS instructions,"
          + " it.detention_hours AS detentionHours,"
          + " it.cdm_name AS cdmName,"
          + " it.mkt_desk_exe_name AS marketDeskExecutiveName,"
          + " it.ops_rep_name AS opsRepName,"
          + " it.pod_type AS podType,"
          + " it.loading_charges AS loadingCharges,"
          + " it.unloading_charges AS unloadingCharges,"
          + " sw.name AS startPoint,"
          + " ew.name AS endPoint,"
          + " r.route_name AS routeName"
          + " FROM indent_trips it"
          + " LEFT JOIN vehicle_planning vp ON vp.id = it.vehicle_planning_id"
          + " LEFT JOIN route r ON r.id = vp.route_id"
          + " LEFT JOIN Client_Ware_House sw ON sw.id = it.start_point"
          + " LEFT JOIN Client_Ware_House ew ON ew.id = it.end_point"
          + " WHERE it.raised_by IN (:raisedBy) AND it.raised_at >= CAST(:raisedFrom AS DATETIME(6))"
          + " ORDER BY it.raised_at DESC, it.indent_trip_id DESC";

  /**
   * Holds no state, so one instance serves every query. Nullable numeric columns go through
   * getLong, getInteger or getRoundedInteger, because plain JDBC getters return 0 for SQL NULL.
   */
  private static final RowMapper<IndentTripsAliasDto> ROW_MAPPER =
      new RowMapper<IndentTripsAliasDto>() {
        @Override
        public IndentTripsAliasDto mapRow(ResultSet rs, int rowNum) throws SQLException {
          IndentTripsAliasDto row = new IndentTripsAliasDto();
          row.setIndentTripId(getLong(rs, "indentTripId"));
          row.setVehiclePlanningId(getLong(rs, "vehiclePlanningId"));
          row.setVehicleNumber(rs.getString("vehicleNumber"));
          row.setTripCode(rs.getString("tripCode"));
          // updatedTime is read without a Calendar, so the driver interprets it in the JVM default
          // zone, unlike placementTime below.
          row.setUpdatedTime(toDateTime(rs.getTimestamp("updatedTime")));
          row.setVehiclePlanningStatus(rs.getString("vehiclePlanningStatus"));
          row.setVehicleType(rs.getString("vehicleType"));
          // The UTC Calendar asks the driver to interpret the stored placement_time as UTC,
          // matching the UTC form of raisedFrom. A stored 08:15 becomes the instant 08:15 UTC
          // whatever the server's zone.
          row.setPlacementTime(toDateTime(rs.getTimestamp("placementTime",
              Calendar.getInstance(TimeZone.getTimeZone("UTC")))));
          row.setTouchPointIdList(toLongList(rs.getString("touchPointIdList")));
          row.setTouchPointNameList(toStringList(rs.getString("touchPointNameList")));
          row.setIndentStatus(rs.getString("indentStatus"));
          row.setRemarks(rs.getString("remarks"));
          row.setComments(rs.getString("comments"));
          row.setClientRouteId(getInteger(rs, "clientRouteId"));
          row.setClient(rs.getString("client"));
          row.setStartPointId(getInteger(rs, "startPointId"));
          row.setEndPointId(getInteger(rs, "endPointId"));
          row.setCommodity(getInteger(rs, "commodity"));
          row.setInstructions(rs.getString("instructions"));
          row.setDetentionHours(getInteger(rs, "detentionHours"));
          row.setCdmName(rs.getString("cdmName"));
          row.setMarketDeskExecutiveName(rs.getString("marketDeskExecutiveName"));
          row.setOpsRepName(rs.getString("opsRepName"));
          row.setPodType(rs.getString("podType"));
          // Charges are read as doubles and rounded to whole numbers by getRoundedInteger.
          row.setLoadingCharges(getRoundedInteger(rs, "loadingCharges"));
          row.setUnloadingCharges(getRoundedInteger(rs, "unloadingCharges"));
          row.setStartPoint(rs.getString("startPoint"));
          row.setEndPoint(rs.getString("endPoint"));
          row.setRouteName(rs.getString("routeName"));
          return row;
        }
      };

  private final NamedParameterJdbcTemplate jdbcTemplate;

  /**
   * Builds its own NamedParameterJdbcTemplate over the injected DataSource. The template is the
   * only instance state and, being final, is set once here.
   */
  @Autowired
  public IndentTripCustomMySqlRepository(DataSource dataSource) {
    this.jdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
  }

  // indent_trips times are UTC.
  public List<IndentTripsAliasDto> getIndentTrips(List<String> raisedByEmailIds,
      DateTime raisedFrom) {
    // Bound as a collection, the raiser list is expanded by NamedParameterJdbcTemplate into one
    // placeholder per element inside IN (...). raisedFrom is moved to UTC before formatting
    // because indent_trips times are UTC: an instant at 10:15 in zone +02:00 is sent as a string
    // ending in 08:15:00.000.
    MapSqlParameterSource parameters = new MapSqlParameterSource()
        .addValue("raisedBy", raisedByEmailIds)
        .addValue("raisedFrom",
            raisedFrom.withZone(DateTimeZone.UTC).toString(JADIRA_DATETIME_PATTERN));
    // Returns one DTO per row in the query's order, or an empty list when nothing matches.
    return jdbcTemplate.query(INDENT_TRIPS_QUERY, parameters, ROW_MAPPER);
  }

  /**
   * getLong returns 0 for SQL NULL, so wasNull, checked right after the read, turns that case back
   * into null while a stored 0 stays 0.
   */
  private static Long getLong(ResultSet rs, String column) throws SQLException {
    long value = rs.getLong(column);
    return rs.wasNull() ? null : value;
  }

  /**
   * Same NULL handling as getLong, for int columns.
   */
  private static Integer getInteger(ResultSet rs, String column) throws SQLException {
    int value = rs.getInt(column);
    return rs.wasNull() ? null : value;
  }

  /**
   * Math.round rounds halves up, so 149.5 becomes 150 and 149.4 becomes 149. A NULL charge stays
   * null instead of becoming 0.
   */
  private static Integer getRoundedInteger(ResultSet rs, String column) throws SQLException {
    double value = rs.getDouble(column);
    return rs.wasNull() ? null : (int) Math.round(value);
  }

  /**
   * Null-safe. The epoch milliseconds are wrapped in a DateTime in Joda's default zone.
   */
  private static DateTime toDateTime(Timestamp value) {
    return value == null ? null : new DateTime(value.getTime());
  }

  /**
   * A NULL string (no touch points) gives an empty list. Otherwise "12,7,30" yields [12, 7, 30] in
   * stored order, and any piece that is not a number throws NumberFormatException, which fails the
   * whole query.
   */
  private static List<Long> toLongList(String csv) {
    List<Long> values = new ArrayList<>();
    if (csv != null) {
      for (String value : csv.split(",")) {
        values.add(Long.valueOf(value));
      }
    }
    return values;
  }

  private static List<String> toStringList(String joined) {
    // NULL gives an empty ArrayList, but a non-null value gives a fixed-size Arrays.asList view,
    // so callers must not add to or remove from it. Splitting on tab keeps warehouse names that
    // contain commas intact.
    return joined == null ? new ArrayList<>() : Arrays.asList(joined.split("\t"));
  }
}
