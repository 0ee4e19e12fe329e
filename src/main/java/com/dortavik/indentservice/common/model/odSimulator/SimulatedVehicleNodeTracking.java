/*
 * JPA entity holding one row per stop of a vehicle's simulated journey: the journey, vehicle, node
 * and stop order, plus estimated, scheduled and recorded arrival and departure times. Rows are
 * built through the Lombok builder, through a copy constructor that keeps only the stop and its
 * estimates, or from a LineHaulTrip plus a node. The scheduled-in comparator orders stops by the
 * first time found among scheduled-in, scheduled-out and eta, and hasLeft reports departure from
 * the actual-out time alone.
 */
package com.dortavik.indentservice.common.model.odSimulator;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.enums.odSimulator.JourneyType;
import com.dortavik.indentservice.common.hibernate.AbstractEntity;

import java.util.Comparator;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "simulated_vehicle_node_tracking")
@Builder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class SimulatedVehicleNodeTracking extends AbstractEntity {

  private static final long serialVersionUID = 610565871201107379L;

  @Id @GeneratedValue(strategy = GenerationType.IDENTITY) private Long id;

  /**
   * Stored as the enum constant's name, so renaming a JourneyType constant leaves existing rows
   * unreadable; the same holds for nodeType.
   */
  @Column(name = "journey_type")
  @Enumerated(EnumType.STRING)
  private JourneyType journeyType;

  @Column(name = "journey_id")
  private Long journeyId;

  @Column(name = "vehicle_number")
  private String vehicleNumber;

  @Column(name = "node_type")
  @Enumerated(EnumType.STRING)
  private NodeType nodeType;

  @Column(name = "node_id")
  private Long nodeId;

  @Column(name = "stop_sequence")
  private Integer stopSequence;

  /**
   * Every DateTime column goes through the same custom Hibernate user type named here rather than
   * a default JPA mapping.
   */
  @Column(name = "eta")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime eta;

  @Column(name = "etd")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime etd;

  @Column(name = "manual_expected_departure")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime manualExpectedDeparture;

  @Column(name = "gps_in_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime gpsInTimestamp;

  @Column(name = "gps_out_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime gpsOutTimestamp;

  @Column(name = "manual_in_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime manualInTimestamp;

  @Column(name = "manual_out_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime manualOutTimestamp;

  @Column(name = "scheduled_in_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime scheduledInTimestamp;

  @Column(name = "scheduled_out_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime scheduledOutTimestamp;

  @Column(name = "pilot_in_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime pilotInTimestamp;

  @Column(name = "pilot_out_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime pilotOutTimestamp;

  @Column(name = "actual_in_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime actualInTimestamp;

  @Column(name = "actual_out_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime actualOutTimestamp;

  @Column(name = "break_bulk_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime breakBulkTimestamp;

  @Column(name = "manual_updated_by")
  private Long manualUpdatedBy;

  // Copies only the journey, node and estimated times; recorded timestamps are not carried over.
  public SimulatedVehicleNodeTracking(SimulatedVehicleNodeTracking vehicleNodeTracking) {
    // The id is left null, so saving the copy inserts a new row with a database-assigned identity
    // key instead of overwriting the source row.
    this.journeyType = vehicleNodeTracking.getJourneyType();
    this.journeyId = vehicleNodeTracking.getJourneyId();
    this.vehicleNumber = vehicleNodeTracking.getVehicleNumber();
    this.nodeId = vehicleNodeTracking.getNodeId();
    this.nodeType = vehicleNodeTracking.getNodeType();
    this.stopSequence = vehicleNodeTracking.getStopSequence();
    this.eta = vehicleNodeTracking.getEta();
    this.etd = vehicleNodeTracking.getEtd();
  }

  public SimulatedVehicleNodeTracking(
      LineHaulTrip lht, NodeType nodeType, Long nodeId, Integer stopSequence) {
    // Journey type is fixed to TRIP, and the journey id and vehicle come from the trip, so lht
    // must not be null; all times stay null until set later.
    this.journeyType = JourneyType.TRIP;
    this.journeyId = lht.getId();
    this.vehicleNumber = lht.getVehicleNumber();
    this.nodeType = nodeType;
    this.nodeId = nodeId;
    this.stopSequence = stopSequence;
  }

  public static Comparator<SimulatedVehicleNodeTracking> getScheduledInComparator() {
    return new Comparator<SimulatedVehicleNodeTracking>() {

      @Override
      public int compare(SimulatedVehicleNodeTracking v1, SimulatedVehicleNodeTracking v2) {
        // Each compared row needs at least one of scheduled-in, scheduled-out or eta set, because
        // getMillis is called on the result. Example: a row with only scheduled-out 10:00 and eta
        // 09:00 sorts at 10:00, ahead of a row with scheduled-in 11:00.
        return Long.compare(v1.getSchInOrOutOrEta().getMillis(), v2.getSchInOrOutOrEta().getMillis());
      }
    };
  }

  /**
   * Kept out of JSON output because this getter name would otherwise be serialized as a derived
   * property beside the stored fields.
   */
  @JsonIgnore
  public DateTime getSchInOrOutOrEta() {
    // Fallback order is scheduled-in, then scheduled-out, then eta, which may itself be null.
    if (scheduledInTimestamp != null) {
      return scheduledInTimestamp;
    } else if (scheduledOutTimestamp != null) {
      return scheduledOutTimestamp;
    } else {
      return eta;
    }
  }

  public boolean hasLeft() {

    // Only the actual-out time counts; GPS, manual, pilot or scheduled out times alone do not mark
    // the vehicle as departed.
    return actualOutTimestamp != null;
  }
}
