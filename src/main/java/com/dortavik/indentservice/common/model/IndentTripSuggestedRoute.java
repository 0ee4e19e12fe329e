/*
 * Maps one suggested route for an indent trip: a route id and the owning trip. Unlike the client
 * route class it has no builder or all-args constructor.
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

@Entity
@Table(name = "indent_trip_suggested_routes")
@Getter
@Setter
@NoArgsConstructor
@ToString(exclude = "indentSuggestedRouteTrip")
@EqualsAndHashCode(exclude = {"id", "indentSuggestedRouteTrip"})
public class IndentTripSuggestedRoute {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "route_id")
  private Integer routeId;

  // Writes the indent_trip_id foreign key. Excluded from toString to stop recursion through
  // IndentTrip, and from equals with the id, so routes compare by routeId alone.
  @ManyToOne
  @JoinColumn(name = "indent_trip_id")
  private IndentTrip indentSuggestedRouteTrip;
}
