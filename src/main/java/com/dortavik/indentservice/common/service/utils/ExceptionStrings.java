package com.dortavik.indentservice.common.service.utils;

public final class ExceptionStrings {

  // one %s: comma-joined variable names
  public static final String EMPTY_VARIABLE = "Required value(s) missing: %s";
  // one %s: what was not found
  public static final String NOT_FOUND = "%s not found";
  // one %s: the start or end point variable
  public static final String START_END_SAME_AS_TOUCH_POINTS = "%s cannot also be a touch point";
  // one %s: comma-joined client-warehouse names
  public static final String UNMAPPED_CLIENT_WAREHOUSE =
      "Client warehouse(s) not mapped to a hub: %s";

  public static final String CLIENT_ROUTE_NOT_APPLICABLE_FOR_START_END_TOUCH_POINTS_COMBINATION =
      "Client route is not applicable for the given start point, end point and touch points";
  public static final String START_END_POINTS_SAME = "Start point and end point are the same";
  public static final String UNABLE_TO_UPDATE_SCHEDULE_PLAN = "Unable to update schedule plan";
  public static final String UNABLE_TO_UPDATE_VEHICLE_PLANNING = "Unable to update vehicle planning";
  public static final String UNFULFILLED_CANT_BE_UPDATED = "Unfulfilled indent cannot be updated";

  private ExceptionStrings() {}
}
