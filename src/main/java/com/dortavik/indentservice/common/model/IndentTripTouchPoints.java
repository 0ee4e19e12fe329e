/*
 * Maps one stop of an indent trip: a hub id, its position in the stop order and the owning trip.
 * Equality uses hubId and touchPointOrder only, and compareTo orders by touchPointOrder, which is
 * how IndentTripDto turns the trip's unordered set into a sequence.
 */
package com.dortavik.indentservice.common.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

// hubId holds a client-warehouse id.
@Entity
@Table(name = "indent_trip_touch_points")
@Getter
@Setter
@NoArgsConstructor
@ToString(exclude = "indentTouchPointsTrip")
@EqualsAndHashCode(exclude = {"id", "indentTouchPointsTrip"})
public class IndentTripTouchPoints implements Comparable<IndentTripTouchPoints> {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "hub_id")
  private Integer hubId;

  // May be null; compareTo then places the stop after every numbered one.
  @Column(name = "touch_point_order")
  private Integer touchPointOrder;

  // Owning side of the trip's touch-point set and the source of its foreign key; it is excluded
  // from toString to stop recursion through IndentTrip.
  @ManyToOne
  @JoinColumn(name = "indent_trip_id")
  private IndentTrip indentTouchPointsTrip;

  @Override
  public int compareTo(IndentTripTouchPoints other) {
    if (touchPointOrder == null || other.getTouchPointOrder() == null) {
      // Null orders sort after any number and two nulls tie: null against 2 gives 1, 2 against
      // null gives -1.
      return touchPointOrder == null ? (other.getTouchPointOrder() == null ? 0 : 1) : -1;
    }
    return touchPointOrder.compareTo(other.getTouchPointOrder());
  }
}
