/*
 * Maps rows of the Client_Ware_House table to a read-only JPA entity holding a client warehouse's
 * identity, coordinates, address details and flags. With Hibernate's @Immutable, changes made
 * through the setters on a managed instance are not written back as updates. Several Java field
 * names differ from their column names, and derived repository queries go by the field names.
 * getDisplayName and getUniqueCode build text labels from the codes and the id.
 */
package com.dortavik.indentservice.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dortavik.indentservice.common.enums.ClientWareHouseLocationAccuracy;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity
@Table(name = "Client_Ware_House")
public class ClientWareHouse {

  @Id private Long id;

  /**
   * The field named code is stored in the name column, not the code column.
   */
  @Column(name = "name")
  private String code;

  /**
   * clientCode is stored in the code column, so findByClientCodeAndIsActive filters on that
   * column.
   */
  @Column(name = "code")
  private String clientCode;

  private Double latitude;

  private Double longitude;

  private Integer pincode;

  /**
   * address is read from the remarks column.
   */
  @Column(name = "remarks")
  private String address;

  private String service;

  private String city;

  @Column(name = "unloading_duration")
  private Double unloadingDuration;

  @Column(name = "is_active")
  private Boolean isActive;

  @Column(name = "hub_id")
  private Long hubId;

  @Column(name = "updated_by")
  private String updatedBy;

  @Column(name = "created_by")
  private String createdBy;

  @Column(name = "new_city")
  private String newCity;

  @Column(name = "state_code")
  private String stateCode;

  @Column(name = "city_code")
  private String cityCode;

  /**
   * Free-text accuracy value, kept next to the enum form held in location_accuracy_new.
   */
  @Column(name = "location_accuracy")
  private String locationAccuracy;

  /**
   * Stored as the enum constant's name, so renaming a constant leaves rows already saved under the
   * old name unreadable. New instances start as UNKNOWN until a row's value is loaded or set.
   */
  @Enumerated(EnumType.STRING)
  @Column(name = "location_accuracy_new")
  private ClientWareHouseLocationAccuracy locationAccuracyNew = ClientWareHouseLocationAccuracy.UNKNOWN;

  @Column(name = "is_break_bulk_enabled")
  private Boolean isBreakBulkEnabled;

  @Column(name = "region_polygon_id")
  private Long regionPolygonId;


  /**
   * Returns code alone when it already contains clientCode, and otherwise prefixes it. With
   * clientCode ACME, code ACME-WH1 gives ACME-WH1 and code WH1 gives ACME:WH1. A null on either
   * side takes the prefix path and prints the word null, e.g. null:WH1.
   */
  public String getDisplayName() {
    if (clientCode == null || code == null || !code.contains(clientCode)) {
      return clientCode + ":" + code;
    }
    return code;
  }

  @JsonIgnore
  public String getUniqueCode() {
    return getDisplayName() + ":" + getId();
  }
  /**
   * Returns a primitive, so callers get false when the column is null. Only a value identical to
   * Boolean.TRUE yields true.
   */
  public boolean getIsBreakBulkEnabled() {
    return isBreakBulkEnabled == Boolean.TRUE;
  }

  public Long getId() {
    return id;
  }

  public String getCode() {
    return code;
  }

  public String getClientCode() {
    return clientCode;
  }

  public Double getLatitude() {
    return latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  public Integer getPincode() {
    return pincode;
  }

  public String getAddress() {
    return address;
  }

  public String getService() {
    return service;
  }

  public String getCity() {
    return city;
  }

  public Double getUnloadingDuration() {
    return unloadingDuration;
  }

  /**
   * Unlike getIsBreakBulkEnabled, this returns the wrapper as stored, so it can be null.
   */
  public Boolean getIsActive() {
    return isActive;
  }

  public Long getHubId() {
    return hubId;
  }

  public String getUpdatedBy() {
    return updatedBy;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public String getNewCity() {
    return newCity;
  }

  public String getStateCode() {
    return stateCode;
  }

  public String getCityCode() {
    return cityCode;
  }

  public String getLocationAccuracy() {
    return locationAccuracy;
  }

  public ClientWareHouseLocationAccuracy getLocationAccuracyNew() {
    return locationAccuracyNew;
  }

  public Long getRegionPolygonId() {
    return regionPolygonId;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setClientCode(String clientCode) {
    this.clientCode = clientCode;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(Double longitude) {
    this.longitude = longitude;
  }

  public void setPincode(Integer pincode) {
    this.pincode = pincode;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setService(String service) {
    this.service = service;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setUnloadingDuration(Double unloadingDuration) {
    this.unloadingDuration = unloadingDuration;
  }

  public void setIsActive(Boolean isActive) {
    this.isActive = isActive;
  }

  public void setHubId(Long hubId) {
    this.hubId = hubId;
  }

  public void setUpdatedBy(String updatedBy) {
    this.updatedBy = updatedBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }

  public void setNewCity(String newCity) {
    this.newCity = newCity;
  }

  public void setStateCode(String stateCode) {
    this.stateCode = stateCode;
  }

  public void setCityCode(String cityCode) {
    this.cityCode = cityCode;
  }

  public void setLocationAccuracy(String locationAccuracy) {
    this.locationAccuracy = locationAccuracy;
  }

  public void setLocationAccuracyNew(ClientWareHouseLocationAccuracy locationAccuracyNew) {
    this.locationAccuracyNew = locationAccuracyNew;
  }

  public void setIsBreakBulkEnabled(Boolean isBreakBulkEnabled) {
    this.isBreakBulkEnabled = isBreakBulkEnabled;
  }

  public void setRegionPolygonId(Long regionPolygonId) {
    this.regionPolygonId = regionPolygonId;
  }
}
