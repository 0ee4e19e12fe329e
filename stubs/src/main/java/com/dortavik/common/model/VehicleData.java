// Replacement for the maker's shared library class com.dortavik.common.model.VehicleData (not available).
package com.dortavik.common.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.data.geo.Point;

/** Current data of a vehicle; {@code location} x is the longitude, y the latitude. */
@Getter
@AllArgsConstructor
public class VehicleData {

  private String vehicleNumber;

  private Point location;
}
