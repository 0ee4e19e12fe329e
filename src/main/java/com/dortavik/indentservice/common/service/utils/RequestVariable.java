/*
 * Holds shared string constants: a change-log format, a comma separator, request field names and
 * display names, a market client code, a URI-template variable name and vehicle planning status
 * names.
 */
package com.dortavik.indentservice.common.service.utils;

public final class RequestVariable {

  // variable name, previous value, new value
  public static final String CHANGE_LOG = "%s changed from %s to %s";

  public static final String COMMA_STRING = ",";

  /**
   * Request field names, which fit the CHANGE_LOG format: String.format(CHANGE_LOG, COMMODITY, 3,
   * 5) gives "commodity changed from 3 to 5".
   */
  public static final String CLIENT = "client";
  public static final String CLIENT_ROUTE_ID = "clientRouteId";
  public static final String CLIENT_TRIP_TYPE = "clientTripType";
  public static final String COMMODITY = "commodity";
  public static final String END_POINT = "endPoint";
  /**
   * A display name rather than a field name, suited to ExceptionStrings.NOT_FOUND, which produces
   * "Indent trip not found".
   */
  public static final String INDENT_TRIP = "Indent trip";
  public static final String INDENT_TRIP_ID = "indentTripId";
  public static final String INDENT_TYPE = "indentType";
  public static final String INSTRUCTIONS = "instructions";
  public static final String NUMBER_OF_DAYS = "numberOfDaysToContinue";
  public static final String PLACEMENT_TIME = "placementTime";
  public static final String REQUEST_TYPE = "requestType";
  public static final String ROUTE_ID = "routeId";
  public static final String START_POINT = "startPoint";
  public static final String TOUCH_POINTS = "touchPointsList";
  /**
   * Display name that fills NOT_FOUND as "Vehicle planning not found".
   */
  public static final String VEHICLE_PLANNING = "Vehicle planning";
  public static final String VEHICLE_TYPE = "vehicleType";

  // client code of market trips
  public static final String MARKET = "MARKET";

  // URI-template variable name in opc.create.routes.url
  public static final String SCHEDULED_TRIP_TYPE = "scheduledTripType";

  // VehiclePlanningStatus names, compared with VehiclePlanning.getStatus()
  public static final String VEHICLE_PLANNING_PLANNED = "PLANNED";
  public static final String VEHICLE_PLANNING_PLACED = "PLACED";
  public static final String VEHICLE_PLANNING_RUNNING = "RUNNING";
  public static final String VEHICLE_PLANNING_CLOSED = "CLOSED";

  private RequestVariable() {}
}
