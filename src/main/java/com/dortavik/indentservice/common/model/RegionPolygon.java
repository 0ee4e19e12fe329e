/*
 * Maps a region_polygon table row to an entity that holds a region name, a city name and a JSON
 * string of [lat, lng] pairs, and turns that string into a closed geometric path. findBoundingPath
 * parses the coordinates on each call, so they must hold a JSON array with at least one two-number
 * array; an empty array makes get(0) throw. The path uses longitude as x and latitude as y, so any
 * point tested against it must be given in (lng, lat) order.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.indentservice.common.hibernate.AbstractEntity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.awt.geom.Path2D;
import java.beans.ConstructorProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "region_polygon")
public class RegionPolygon extends AbstractEntity {

  /**
   * The database's identity column fills this in on insert, so a new entity keeps a null id until
   * it is persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "region_name")
  private String region_name;

  @Column(name = "city_name")
  private String city_name;

  @Column(name = "coordinates")
  private String coordinates;

  /**
   * Builds a closed path from the stored JSON array of [lat, lng] pairs, using lng as x and lat as
   * y.
   */
  public Path2D findBoundingPath() {
    Path2D.Double path = new Path2D.Double();
    Gson gson = new Gson();
    JsonElement jsonElement = gson.fromJson(coordinates, JsonElement.class);
    JsonArray coordinatesJsonArray = jsonElement.getAsJsonArray();
    Double firstLat = coordinatesJsonArray.get(0).getAsJsonArray().get(0).getAsDouble();
    Double firstLng = coordinatesJsonArray.get(0).getAsJsonArray().get(1).getAsDouble();
    path.moveTo(firstLng, firstLat);
    // The loop stops before the last index, which is handled separately below. With five pairs it
    // adds indices 1 to 3, and with one or two pairs it adds nothing.
    for (int index = 1; index < coordinatesJsonArray.size() - 1; index++) {
      JsonElement latLng = coordinatesJsonArray.get(index);
      JsonArray latLongArray = latLng.getAsJsonArray();
      if (null != latLongArray) {
        Double lat = latLongArray.get(0).getAsDouble();
        Double lng = latLongArray.get(1).getAsDouble();
        path.lineTo(lng, lat);
      }
    }
    // The check below uses Double.equals, so the closing pair is dropped only when it matches the
    // first pair exactly.
    Double lastLat =
        coordinatesJsonArray
            .get(coordinatesJsonArray.size() - 1)
            .getAsJsonArray()
            .get(0)
            .getAsDouble();
    Double lastLng =
        coordinatesJsonArray
            .get(coordinatesJsonArray.size() - 1)
            .getAsJsonArray()
            .get(1)
            .getAsDouble();
    // The last point is only added when it does not repeat the first one
    if (!firstLat.equals(lastLat) || !firstLng.equals(lastLng)) {
      path.lineTo(lastLng, lastLat);
    }
    // closePath draws the segment back to the first point. A ring stored with a repeated closing
    // pair, such as four pairs where the fourth equals the first, gives a triangle with no
    // duplicate vertex.
    path.closePath();
    return path;
  }

  public Long getId() {
    return id;
  }

  public String getRegion_name() {
    return region_name;
  }

  public String getCity_name() {
    return city_name;
  }

  public String getCoordinates() {
    return coordinates;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setRegion_name(String region_name) {
    this.region_name = region_name;
  }

  public void setCity_name(String city_name) {
    this.city_name = city_name;
  }

  public void setCoordinates(String coordinates) {
    this.coordinates = coordinates;
  }

  @ConstructorProperties({"id", "region_name", "city_name", "coordinates"})
  public RegionPolygon(Long id, String region_name, String city_name, String coordinates) {
    this.id = id;
    this.region_name = region_name;
    this.city_name = city_name;
    this.coordinates = coordinates;
  }

  public RegionPolygon() {}
}
