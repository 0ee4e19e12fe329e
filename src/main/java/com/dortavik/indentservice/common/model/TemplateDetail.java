/*
 * Persists a reusable trip template as a JPA entity mapped to the indent_template table. The
 * constructor builds a template from an IndentTripDto. It copies the shared trip fields, fills the
 * market pricing fields only when the client matches RequestVariable.MARKET, and flattens the
 * DTO's touch-point list into a single joined string. The database assigns the id when the row is
 * inserted. Plain accessors and a no-argument constructor let the persistence provider load and
 * update rows.
 */
package com.dortavik.indentservice.common.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.joda.ser.DateTimeSerializer;
import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.dto.IndentTripDto;
import com.dortavik.indentservice.common.service.utils.RequestVariable;

import java.math.BigInteger;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "indent_template")
public class TemplateDetail {

  /**
   * The database identity column generates this value, so it stays null on a template built from a
   * DTO until the entity is persisted.
   */
  @Id
  @Column(name = "id")
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  BigInteger id;

  @Column(name = "client")
  String client;

  /**
   * Stored by enum constant name, so renaming a VehicleType constant leaves existing rows
   * unreadable as that value.
   */
  @Column(name = "vehicle_type")
  @Enumerated(EnumType.STRING)
  VehicleType vehicleType;

  /**
   * The DTO constructor never sets this field; it is only filled through the setter or when a row
   * is loaded.
   */
  @Column(name = "client_trip_type")
  @Enumerated(EnumType.STRING)
  ClientTripType clientTripType;

  @Column(name = "start_point")
  Integer startPoint;

  @Column(name = "end_point")
  Integer endPoint;

  /**
   * The DTO constructor does not set the address and contact fields, so a template built from a
   * DTO keeps them null unless the setters are called.
   */
  @Column(name = "start_point_address")
  String startPointAddress;

  @Column(name = "end_point_address")
  String endPointAddress;

  @Column(name = "start_point_contact")
  String startPointContact;

  @Column(name = "end_point_contact")
  String endPointContact;

  @Column(name = "raised_by")
  String raisedBy;

  /**
   * The Jadira PersistentDateTime type maps the Joda DateTime to the timestamp column, and
   * Jackson's Joda DateTimeSerializer writes it when the entity is serialized to JSON.
   */
  @Column(name = "raised_at")
  @Temporal(TemporalType.TIMESTAMP)
  @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
  @JsonSerialize(using = DateTimeSerializer.class)
  DateTime raisedAt;

  /**
   * The constructor fills the three market fields only for the market client; for every other
   * client they remain null.
   */
  @Column(name = "market_price")
  Integer marketPrice;

  @Column(name = "market_advance")
  Integer marketAdvance;

  @Column(name = "market_brokerage")
  Integer marketBrokerage;

  @Column(name = "commodity")
  Integer commodity;

  @Column(name = "template_name")
  String templateName;

  /**
   * Holds the DTO's Integer touch points joined into one string, with no separator after the last
   * element; it stays null when the DTO list is null or empty.
   */
  @Column(name = "touch_points_list")
  String touchPointsList;

  @Column(name = "route_id")
  Integer routeId;

  @Column(name = "client_route_id")
  Integer clientRouteId;


  /**
   * Copies fields one by one from the DTO without keeping a reference to the DTO itself.
   */
  public TemplateDetail(IndentTripDto indentTripDto) {
    this.client = indentTripDto.getClient();
    this.vehicleType = indentTripDto.getVehicleType();
    this.startPoint = indentTripDto.getStartPoint();
    this.endPoint = indentTripDto.getEndPoint();
    this.raisedBy = indentTripDto.getRaisedBy();
    this.raisedAt = indentTripDto.getRaisedAt();
    // getClient() must be non-null here, or the equals call throws a NullPointerException before
    // any market field or later field is set.
    if (indentTripDto.getClient().equals(RequestVariable.MARKET)) {
      // Each market field checks the nested market detail DTO for null separately, so a missing
      // detail leaves all three fields null instead of throwing.
      this.marketPrice =
          indentTripDto.getIndentMarketTripDetailDto() == null
              ? null
              : indentTripDto.getIndentMarketTripDetailDto().getMarketPrice();
      this.marketAdvance =
          indentTripDto.getIndentMarketTripDetailDto() == null
              ? null
              : indentTripDto.getIndentMarketTripDetailDto().getMarketAdvance();
      this.marketBrokerage =
          indentTripDto.getIndentMarketTripDetailDto() == null
              ? null
              : indentTripDto.getIndentMarketTripDetailDto().getMarketBrokerage();
    }
    this.templateName = indentTripDto.getTemplateName();
    // Touch points are stored as a comma-separated string
    if (Objects.nonNull(indentTripDto.getTouchPointsList())
        && indentTripDto.getTouchPointsList().size() > 0) {
      // Each touch point is appended followed by the separator; for the list [4, 9] the loop
      // builds "4,9,".
      String touchPointList = "";
      for (Integer touchPoint : indentTripDto.getTouchPointsList()) {
        touchPointList += touchPoint + RequestVariable.COMMA_STRING;
      }
      // Cuts one trailing character to drop the separator added after the last element, so "4,9,"
      // becomes "4,9". The size check above guarantees the string is non-empty here.
      touchPointList = touchPointList.substring(0, touchPointList.length() - 1);
      this.touchPointsList = touchPointList;
    }
    // Commodity and both route ids are copied for every client, market or not.
    this.commodity = indentTripDto.getCommodity();
    this.routeId = indentTripDto.getRouteId();
    this.clientRouteId = indentTripDto.getClientRouteId();
  }

  public BigInteger getId() {
    return id;
  }

  public String getClient() {
    return client;
  }

  public VehicleType getVehicleType() {
    return vehicleType;
  }

  public ClientTripType getClientTripType() {
    return clientTripType;
  }

  public Integer getStartPoint() {
    return startPoint;
  }

  public Integer getEndPoint() {
    return endPoint;
  }

  public String getStartPointAddress() {
    return startPointAddress;
  }

  public String getEndPointAddress() {
    return endPointAddress;
  }

  public String getStartPointContact() {
    return startPointContact;
  }

  public String getEndPointContact() {
    return endPointContact;
  }

  public String getRaisedBy() {
    return raisedBy;
  }

  public DateTime getRaisedAt() {
    return raisedAt;
  }

  public Integer getMarketPrice() {
    return marketPrice;
  }

  public Integer getMarketAdvance() {
    return marketAdvance;
  }

  public Integer getMarketBrokerage() {
    return marketBrokerage;
  }

  public Integer getCommodity() {
    return commodity;
  }

  public String getTemplateName() {
    return templateName;
  }

  public String getTouchPointsList() {
    return touchPointsList;
  }

  public Integer getRouteId() {
    return routeId;
  }

  public Integer getClientRouteId() {
    return clientRouteId;
  }

  public void setId(BigInteger id) {
    this.id = id;
  }

  public void setClient(String client) {
    this.client = client;
  }

  public void setVehicleType(VehicleType vehicleType) {
    this.vehicleType = vehicleType;
  }

  public void setClientTripType(ClientTripType clientTripType) {
    this.clientTripType = clientTripType;
  }

  public void setStartPoint(Integer startPoint) {
    this.startPoint = startPoint;
  }

  public void setEndPoint(Integer endPoint) {
    this.endPoint = endPoint;
  }

  public void setStartPointAddress(String startPointAddress) {
    this.startPointAddress = startPointAddress;
  }

  public void setEndPointAddress(String endPointAddress) {
    this.endPointAddress = endPointAddress;
  }

  public void setStartPointContact(String startPointContact) {
    this.startPointContact = startPointContact;
  }

  public void setEndPointContact(String endPointContact) {
    this.endPointContact = endPointContact;
  }

  public void setRaisedBy(String raisedBy) {
    this.raisedBy = raisedBy;
  }

  public void setRaisedAt(DateTime raisedAt) {
    this.raisedAt = raisedAt;
  }

  public void setMarketPrice(Integer marketPrice) {
    this.marketPrice = marketPrice;
  }

  public void setMarketAdvance(Integer marketAdvance) {
    this.marketAdvance = marketAdvance;
  }

  public void setMarketBrokerage(Integer marketBrokerage) {
    this.marketBrokerage = marketBrokerage;
  }

  public void setCommodity(Integer commodity) {
    this.commodity = commodity;
  }

  public void setTemplateName(String templateName) {
    this.templateName = templateName;
  }

  public void setTouchPointsList(String touchPointsList) {
    this.touchPointsList = touchPointsList;
  }

  public void setRouteId(Integer routeId) {
    this.routeId = routeId;
  }

  public void setClientRouteId(Integer clientRouteId) {
    this.clientRouteId = clientRouteId;
  }

  /**
   * The persistence provider needs this no-argument constructor to instantiate the entity when it
   * reads rows.
   */
  public TemplateDetail() {}

  @Override
  public String toString() {
    // Reads every field through its getter and prints null for unset values, including the id of
    // an unsaved template.
    return "TemplateDetail(id=" + getId() + ", client=" + getClient() + ", vehicleType="
        + getVehicleType() + ", clientTripType=" + getClientTripType() + ", startPoint="
        + getStartPoint() + ", endPoint=" + getEndPoint() + ", startPointAddress="
        + getStartPointAddress() + ", endPointAddress=" + getEndPointAddress()
        + ", startPointContact=" + getStartPointContact() + ", endPointContact="
        + getEndPointContact() + ", raisedBy=" + getRaisedBy() + ", raisedAt=" + getRaisedAt()
        + ", marketPrice=" + getMarketPrice() + ", marketAdvance=" + getMarketAdvance()
        + ", marketBrokerage=" + getMarketBrokerage() + ", commodity=" + getCommodity()
        + ", templateName=" + getTemplateName() + ", touchPointsList=" + getTouchPointsList()
        + ", routeId=" + getRouteId() + ", clientRouteId=" + getClientRouteId() + ")";
  }
}
