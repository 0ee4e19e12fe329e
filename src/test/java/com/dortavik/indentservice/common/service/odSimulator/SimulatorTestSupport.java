package com.dortavik.indentservice.common.service.odSimulator;

import com.dortavik.indentservice.common.AbstractContextTest;
import com.dortavik.indentservice.common.dto.odSimulator.DemandForecastWbEntry;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Shared data of the OD-simulator tests: client CLA (id 1), route 5 "DEL-JAI" via GGN, its
 * auto-created client route 11 (warehouses 101 to 102) and lane (accessory rule) 21 of that client
 * route. The simulated month is July 2030, whose 1st is a Monday.
 */
public abstract class SimulatorTestSupport extends AbstractContextTest {

  /**
   * 1 July 2030 is a Monday, so day N of week 1 is N July.
   */
  static final int MONTH = 7;
  static final int YEAR = 2030;

  @Autowired
  protected SimulatorUtilService simulatorUtilService;

  @Before
  public void simulatorData() {
    // the util service keeps its look-ups for the life of the context; the tables are new each test
    Object util = AopTestUtils.getTargetObject(simulatorUtilService);
    for (String cache : new String[] {"placementMillisMap", "clientRouteIdToLaneIdMap",
        "routeIdToLaneIdMap", "clientCodeRouteIdToClientRouteIdMap", "clientCodeToClientIdMap"}) {
      // A field name that no longer exists makes setField throw, so these names must follow the
      // fields of the service.
      ReflectionTestUtils.setField(util, cache, new HashMap<>());
    }
    // Tests assert these fixed ids: client 1, route 5, client route 11 and lane 21.
    jdbc.update("INSERT INTO client (id, code, client_type) VALUES (1, 'CLA', 'DRY')");
    jdbc.update("INSERT INTO route (id, route_name, via, is_active) VALUES (5, 'DEL-JAI', 'GGN', 1)");
    jdbc.update("INSERT INTO client_route (id, client_id, route_id, start_point_id, end_point_id,"
        + " is_active, auto_created) VALUES (11, 1, 5, 101, 102, 1, 1)");
    jdbc.update("INSERT INTO accessory_rule (id, is_active) VALUES (21, 1)");
    // This criterion ties lane 21 to client route 11 of CLA, and lane look-ups in both directions
    // rest on it.
    jdbc.update("INSERT INTO accessory_rule_trip_criteria (accessory_rule_id, client_route_id,"
        + " client_code, is_active) VALUES (21, 11, 'CLA', 1)");
  }

  /** July 2030 at the given IST day and time. */
  static DateTime july(int day, int hour, int minute) {
    return new DateTime(YEAR, MONTH, day, hour, minute, IST);
  }

  /** A workbook row of TYPE_32 demand in week 1, Monday and Tuesday as given (others empty). */
  static DemandForecastWbEntry entry(String businessType, String clientCode, String routeId,
      String laneId, String monday, String tuesday) {
    return DemandForecastWbEntry.builder().vehicleType("TYPE_32").businessType(businessType)
        .clientCode(clientCode).routeId(routeId).laneId(laneId).weekOfMonth("1")
        .monday(monday).tuesday(tuesday).build();
  }

  /** A past line-haul trip of CLA on client route 11, placed at the given IST time. */
  void pastTrip(DateTime placement) {
    // Past trips feed the placement average of their weekday.
    jdbc.update("INSERT INTO line_haul_trip (client_code, vehicle_type, client_route_id,"
        + " placement_timestamp, is_active) VALUES ('CLA', 'TYPE_32', 11, ?, 1)", placement.getMillis());
  }
}
