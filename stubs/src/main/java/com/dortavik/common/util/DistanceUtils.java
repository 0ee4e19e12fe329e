// Replacement for the maker's shared library class com.dortavik.common.util.DistanceUtils (not available).
package com.dortavik.common.util;

public final class DistanceUtils {

  private static final double EARTH_RADIUS_KM = 6371.0088;

  private DistanceUtils() {
  }

  /** Great-circle (haversine) distance in km between two points given in degrees. */
  public static double distance(double lat1, double lon1, double lat2, double lon2) {
    double phi1 = Math.toRadians(lat1);
    double phi2 = Math.toRadians(lat2);
    double dPhi = Math.toRadians(lat2 - lat1);
    double dLambda = Math.toRadians(lon2 - lon1);
    double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
        + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    return EARTH_RADIUS_KM * c;
  }
}
