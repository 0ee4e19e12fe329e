package com.dortavik.indentservice.common.service;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.AbstractContextTest;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.enums.DemandLevel;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.enums.Status;
import com.dortavik.indentservice.common.model.CurrentDemand;
import com.dortavik.indentservice.common.model.IndentTrip;
import com.dortavik.indentservice.common.model.VehicleSupply;
import com.dortavik.indentservice.common.repository.CurrentDemandRepository;
import com.dortavik.indentservice.common.repository.IndentTripRepository;
import com.dortavik.indentservice.common.repository.VehicleSupplyRepository;

import org.joda.time.DateTime;
import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Shared data of the demand/supply tests: zone 1 (hub 71 "ZA", Delhi; warehouses 701 and 703) and
 * zone 2 (hub 72 "ZB", Jaipur; warehouse 702); client ACME (id 71) of the ECOM business and the TRF
 * client; client route 1 (route 1, TAT 10 h) from 701 to 702. Ids are the same in every test, with
 * the same places, because the hop-polyline answers are cached per URL for the whole run.
 */
public abstract class DemandSupplyFixture extends AbstractContextTest {

  /**
   * Every row the helpers write uses this one type, so the service always compares the same type
   * of demand against the same type of supply.
   */
  protected static final VehicleType T32 = VehicleType.TYPE_32;
  protected static final long ZONE_A = 1L;
  protected static final long ZONE_B = 2L;

  @Autowired
  protected DemandSupplyService demandSupplyService;
  @Autowired
  protected CurrentDemandRepository currentDemandRepository;
  @Autowired
  protected IndentTripRepository indentTripRepository;
  @Autowired
  protected VehicleSupplyRepository vehicleSupplyRepository;

  @Before
  public void places() {
    // A hub's id is 70 plus its zone: zone 1 gets hub 71 and zone 2 gets hub 72. The warehouse
    // rows below refer to these hub ids.
    place(ZONE_A, "ZA", 28.61, 77.21);
    place(ZONE_B, "ZB", 26.91, 75.79);
    // Warehouse 703 shares hub 71 with 701, so a trip from 701 to 703 stays inside zone 1.
    jdbc.update("INSERT INTO Client_Ware_House (id, name, code, hub_id, latitude, longitude, is_active)"
        + " VALUES (701, 'Delhi DC', 'ACME', 71, 28.62, 77.22, 1), (702, 'Jaipur DC', 'ACME', 72, 26.92, 75.80, 1),"
        + " (703, 'Gurgaon DC', 'ACME', 71, 28.46, 77.03, 1)");
    // Client id 71 is the one indent requests carry for ACME. TRF gets its own row so its trips
    // can be told apart.
    jdbc.update("INSERT INTO client (id, code, business_owner_id) VALUES (71, 'ACME', 1), (72, 'TRF', 1)");
    jdbc.update("INSERT INTO route (id, route_name, tat, is_active) VALUES (1, 'ZA-ZB', 10, 1)");
    // Client route 1 runs from 701 to 702 and client route 2 runs back. Both use route 1, with a
    // TAT of 10.
    jdbc.update("INSERT INTO client_route (id, client_id, route_id, start_point_id, end_point_id, is_active)"
        + " VALUES (1, 71, 1, 701, 702, 1), (2, 71, 1, 702, 701, 1)");
  }

  private void place(long zone, String code, double lat, double lng) {
    // Zone 2 gives hub 72 here. supply() uses the same 70 + zone rule for nodeId, so a vehicle
    // always stands at its zone's hub.
    jdbc.update("INSERT INTO hub (id, hub_code, latitude, longitude, is_active) VALUES (?, ?, ?, ?, 1)",
        70 + zone, code, lat, lng);
    jdbc.update("INSERT INTO zone (id, zone_name, latitude, longitude) VALUES (?, ?, ?, ?)", zone, code, lat, lng);
    jdbc.update("INSERT INTO hub_zone_map (hub_id, zone_id) VALUES (?, ?)", 70 + zone, zone);
  }

  /** Start of the IST day that is {@code days} after today. */
  protected static DateTime day(int days) {
    // day(0) is today's IST midnight and day(-2) is two IST midnights earlier. Demand rows are
    // keyed on these instants.
    return DateTime.now().withZone(IST).withTimeAtStartOfDay().plusDays(days);
  }

  protected long count(String sql, Object... args) {
    // queryForObject needs exactly one row. A missing row throws instead of reading as 0.
    return jdbc.queryForObject(sql, Long.class, args);
  }

  protected IndentTrip trip(String client, int from, int to, DateTime placement) {
    // The raised time defaults to now.
    return trip(client, from, to, placement, DateTime.now());
  }

  protected IndentTrip trip(String client, int from, int to, DateTime placement, DateTime raisedAt) {
    // The saved entity is returned so callers can read its generated indent trip id.
    return indentTripRepository.save(IndentTrip.builder().client(client).vehicleType(T32)
        .startPoint(from).endPoint(to).placementTime(placement).raisedAt(raisedAt)
        .status(Status.REQUESTED).build());
  }

  protected CurrentDemand demand(long origin, long destination, DateTime day, double demand, double max,
                                 long fulfilled) {
    // Scheduled counts start at 0. Demand and max are fractional, while fulfilled is a whole
    // count.
    return currentDemandRepository.save(CurrentDemand.builder().demandTimestamp(day).originZoneId(origin)
        .destinationZoneId(destination).vehicleType(T32).demand(demand).maxDemand(max)
        .demandFulfilled(fulfilled).scheduledDemand(0L).scheduledDemandFulfilled(0L)
        .businessType(BusinessType.ECOM).demandLevel(DemandLevel.ZONE).build());
  }

  /** A vehicle of type 32 at the hub of the zone, free from the given time. */
  protected VehicleSupply supply(String vehicleNumber, long zone, DateTime available) {
    return vehicleSupplyRepository.save(VehicleSupply.builder().vehicleNumber(vehicleNumber).vehicleType(T32)
        .zoneId(zone).availabilityTimestamp(available).nodeType(NodeType.PITSTOP).nodeId(70 + zone).build());
  }

  /** An active ACME indent of one type-32 vehicle a day on client route 1, placed by the cron. */
  protected void indent(long id, boolean recurring, String placementCron) {
    // Every indent points at client route 1, from 701 to 702. The cron is only stored here.
    jdbc.update("INSERT INTO indent (id, is_active, client_code, is_recurring, is_approved, vehicle_type,"
        + " number_of_vehicles, one_way_client_route_id, one_way_placement_time_expression)"
        + " VALUES (?, 1, 'ACME', ?, 1, 'TYPE_32', 1, 1, ?)", id, recurring, placementCron);
  }

  /** A type-32 ACME trip of the indent on the given client route (null vehicle: not yet planned). */
  protected void lineHaulTrip(long id, long indentId, long clientRoute, DateTime placement, String vehicle) {
    // Placement is stored as epoch millis. Note that the bind order (clientRoute, indentId)
    // follows the column list.
    jdbc.update("INSERT INTO line_haul_trip (id, is_active, client_code, client_route_id, indent_id,"
        + " vehicle_type, placement_timestamp, vehicle_number) VALUES (?, 1, 'ACME', ?, ?, 'TYPE_32', ?, ?)",
        id, clientRoute, indentId, placement.getMillis(), vehicle);
  }

  /** A daily type-32 ACME plan from warehouse 701 to 702 placed at the given time of day. */
  protected void schedulePlan(int id, String placementTime, boolean active) {
    // placement_time is a time of day such as "10:00:00", not an instant.
    jdbc.update("INSERT INTO schedule_plan (id, client, client_route_id, act_vehicle_type, start_point_id,"
        + " end_point_id, placement_time, is_active) VALUES (?, 'ACME', 1, 'TYPE_32', 701, 702, ?, ?)",
        id, placementTime, active);
  }
}
