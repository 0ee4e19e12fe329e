/*
 * Maps an indent trip row: its scalar columns plus four child collections, touch points, audits,
 * suggested routes and suggested client routes. Each collection is mappedBy the child side,
 * cascades every operation and loads eagerly. The copy constructor clones a trip's columns for a
 * new row, while the touch-point setter and the add and clear helpers edit the touch-point and
 * audit sets in place. Only the touch-point set uses orphanRemoval.
 */
package com.dortavik.indentservice.common.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.joda.ser.DateTimeSerializer;
import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.BillingTripType;
import com.dortavik.indentservice.common.enums.IndentType;
import com.dortavik.indentservice.common.enums.PODType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.dortavik.indentservice.common.enums.Status;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;
import org.springframework.beans.BeanUtils;

// Every field is null until set, so that a partly filled instance carries only its changes.
// The child sets load eagerly: the service reads them outside a transaction.
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "indent_trips")
@Getter
@Setter
@ToString(exclude = "indentAuditTripSet")
@Builder
public class IndentTrip {

  /**
   * Declared as bigint and mapped to BigInteger. IDENTITY leaves it null until insert, and the
   * copy constructor leaves it null so that the copy saves as a new row.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "indent_trip_id", columnDefinition = "bigint")
  BigInteger indentTripId;

  @Column(name = "client_id")
  Integer clientId;

  @Column(name = "client")
  String client;

  @Column(name = "vehicle_type")
  @Enumerated(EnumType.STRING)
  VehicleType vehicleType;

  /**
   * Joda DateTime columns go through the Jadira PersistentDateTime type and are written to JSON
   * with Jackson's DateTimeSerializer; dispatch and raised times repeat the same three
   * annotations.
   */
  @Column(name = "placement_time")
  @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
  @Temporal(TemporalType.TIMESTAMP)
  @JsonSerialize(using = DateTimeSerializer.class)
  DateTime placementTime;

  @Column(name = "dispatch_time")
  @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
  @Temporal(TemporalType.TIMESTAMP)
  @JsonSerialize(using = DateTimeSerializer.class)
  DateTime dispatchTime;

  @Column(name = "tat")
  Integer tat;

  @Column(name = "start_point")
  Integer startPoint;

  @Column(name = "end_point")
  Integer endPoint;

  /**
   * The field is named instructions but maps to other_instructions; JPQL and derived queries use
   * the field name.
   */
  @Column(name = "other_instructions")
  String instructions;

  /**
   * Enum columns in this entity store constant names, so renaming a constant breaks reading
   * existing rows.
   */
  @Column(name = "client_trip_type")
  @Enumerated(EnumType.STRING)
  ClientTripType clientTripType;

  @Column(name = "status")
  @Enumerated(EnumType.STRING)
  Status status;

  @Column(name = "indent_type")
  @Enumerated(EnumType.STRING)
  IndentType indentType;

  @Column(name = "request_type")
  @Enumerated(EnumType.STRING)
  RequestType requestType;

  @Column(name = "number_of_days_to_continue")
  Integer numberOfDaysToContinue;

  @Column(name = "raised_by")
  String raisedBy;

  @Column(name = "raised_at")
  @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
  @Temporal(TemporalType.TIMESTAMP)
  @JsonSerialize(using = DateTimeSerializer.class)
  DateTime raisedAt;

  /**
   * Links the trip to a vehicle planning; trips made by the copy constructor start without it.
   */
  @Column(name = "vehicle_planning_id")
  BigInteger vehiclePlanningId;

  @Column(name = "remarks")
  String remarks;

  @Column(name = "commodity")
  Integer commodity;

  @Column(name = "comments")
  String comments;

  @Column(name = "route_id")
  Integer routeId;

  @Column(name = "client_route_id")
  Integer clientRouteId;

  /**
   * Fields from here on are private while the ones above have package access; Lombok generates
   * accessors for both, so callers outside the package see no difference.
   */
  @Column(name = "detention_hours")
  private Long detentionHours;

  @Column(name = "cdm_name")
  private String cdmName;

  @Column(name = "mkt_desk_exe_name")
  private String marketDeskExecutiveName;

  @Column(name = "ops_rep_name")
  private String opsRepName;

  @Column(name = "pod_type")
  @Enumerated(EnumType.STRING)
  private PODType podType;

  /**
   * Loading and unloading each get five matching columns: charge, charge type, LR charges, unit
   * name and reimbursed flag, the shape of LoadingUnloadingPaymentDto.
   */
  @Column(name = "loading_charges")
  private Double loadingCharges;

  @Column(name = "unloading_charges")
  private Double unloadingCharges;

  @Column(name = "billing_trip_type")
  @Enumerated(EnumType.STRING)
  private BillingTripType billingTripType;

  /**
   * Left out by the copy constructor, like vehiclePlanningId.
   */
  @Column(name = "line_haul_trip_id")
  private Long lineHaulTripId;

  @Column(name = "loading_charge_type")
  private String loadingChargeType;

  @Column(name = "loading_lr_charges")
  private Double loadingLrCharges;

  @Column(name = "loading_unit_name")
  private String loadingUnitName;

  @Column(name = "is_loading_reimbursed")
  private Boolean isLoadingReimbursed;

  @Column(name = "unloading_charge_type")
  private String unloadingChargeType;

  @Column(name = "unloading_lr_charges")
  private Double unloadingLrCharges;

  @Column(name = "unloading_unit_name")
  private String unloadingUnitName;

  @Column(name = "is_unloading_reimbursed")
  private Boolean isUnloadingReimbursed;

  // orphanRemoval: touch points taken out of the set are deleted, so a changed list replaces the
  // stored one instead of adding to it.
  @OneToMany(
      mappedBy = "indentTouchPointsTrip",
      cascade = CascadeType.ALL,
      orphanRemoval = true,
      fetch = FetchType.EAGER)
  @Fetch(FetchMode.SUBSELECT)
  private Set<IndentTripTouchPoints> indentTripTouchPointSet;

  /**
   * No orphanRemoval here, and the set is the mappedBy side, so removing an audit from it does not
   * by that alone delete its row. toString skips this set. SUBSELECT loads the collection for all
   * trips of one query in a second query rather than one query per trip.
   */
  @OneToMany(mappedBy = "indentAuditTrip", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
  @Fetch(FetchMode.SUBSELECT)
  private Set<IndentTripAudit> indentAuditTripSet;

  /**
   * The suggested-route and suggested-client-route sets have no custom setter or helpers, so
   * Lombok's setter replaces the reference outright.
   */
  @OneToMany(
      mappedBy = "indentSuggestedRouteTrip",
      cascade = CascadeType.ALL,
      fetch = FetchType.EAGER)
  @Fetch(FetchMode.SUBSELECT)
  private Set<IndentTripSuggestedRoute> indentTripSuggestedRouteSet;

  @OneToMany(
      mappedBy = "indentSuggestedClientRouteTrip",
      cascade = CascadeType.ALL,
      fetch = FetchType.EAGER)
  @Fetch(FetchMode.SUBSELECT)
  private Set<IndentTripSuggestedClientRoute> indentTripSuggestedClientRouteSet;

  /**
   * Copies every bean property except the id, the two link ids and the four child sets, so the
   * result saves as a new row and shares no children with the source. For a source with id 42 and
   * three touch points, the copy has a null id and a null touch-point set until children are
   * added.
   */
  public IndentTrip(IndentTrip indentTrip) {
    BeanUtils.copyProperties(indentTrip, this, "indentTripId", "vehiclePlanningId", "lineHaulTripId",
        "indentTripTouchPointSet", "indentAuditTripSet", "indentTripSuggestedRouteSet",
        "indentTripSuggestedClientRouteSet");
  }

  // Hibernate tracks the removed touch points through the set it holds, so that set is refilled.
  public void setIndentTripTouchPointSet(Set<IndentTripTouchPoints> indentTripTouchPointSet) {
    // A null on either side is a plain reference swap; only when both sets exist is the held one
    // refilled.
    if (this.indentTripTouchPointSet == null || indentTripTouchPointSet == null) {
      this.indentTripTouchPointSet = indentTripTouchPointSet;
    } else if (this.indentTripTouchPointSet != indentTripTouchPointSet) {
      // Clearing the managed set in place turns dropped touch points into orphans: for a held set
      // of A and B and a new set holding only C, A and B are removed by orphanRemoval and C joins
      // the set.
      this.indentTripTouchPointSet.clear();
      this.indentTripTouchPointSet.addAll(indentTripTouchPointSet);
    }
  }

  /**
   * Empties the set in place, so orphanRemoval removes every stored touch point; a null set stays
   * null.
   */
  public void clearIndentTouchPointChildren() {
    if (indentTripTouchPointSet != null) {
      indentTripTouchPointSet.clear();
    }
  }

  /**
   * Adds without replacing; null input is ignored. The set is mappedBy, so each child must already
   * reference this trip through indentTouchPointsTrip for its foreign key to be written. Children
   * equal by hubId and touchPointOrder collapse into one, since equals ignores id and parent.
   */
  public void addTouchPointChildren(Set<IndentTripTouchPoints> touchPoints) {
    if (touchPoints == null) {
      return;
    }
    // Creating the set on first use lets trips built by the builder or the copy constructor, whose
    // set starts null, take children.
    if (indentTripTouchPointSet == null) {
      indentTripTouchPointSet = new HashSet<IndentTripTouchPoints>();
    }
    indentTripTouchPointSet.addAll(touchPoints);
  }

  /**
   * Empties the audit set in memory; with no orphanRemoval on this mapping, the removed audits are
   * not deleted by that alone.
   */
  public void clearIndentTripAuditChildren() {
    if (indentAuditTripSet != null) {
      indentAuditTripSet.clear();
    }
  }

  /**
   * Same rules as addTouchPointChildren: null is ignored, the set is created on first use, and
   * each audit must reference this trip through indentAuditTrip.
   */
  public void addAuditChildren(Set<IndentTripAudit> audits) {
    if (audits == null) {
      return;
    }
    if (indentAuditTripSet == null) {
      indentAuditTripSet = new HashSet<IndentTripAudit>();
    }
    indentAuditTripSet.addAll(audits);
  }
}
