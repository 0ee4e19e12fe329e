/*
 * Maps one suggested client route for an indent trip: a client route id and the owning trip, whose
 * indent_trip_id join column this side writes.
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

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "indent_trip_suggested_client_routes")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString(exclude = "indentSuggestedClientRouteTrip")
@EqualsAndHashCode(exclude = {"id", "indentSuggestedClientRouteTrip"})
public class IndentTripSuggestedClientRoute {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "client_route_id")
  private Integer clientRouteId;

  // Owning side of IndentTrip's suggested client route set. toString skips it, since IndentTrip
  // prints this set and would recurse, and equals ignores it and the id, so two rows with the same
  // clientRouteId are equal.
  @ManyToOne
  @JoinColumn(name = "indent_trip_id")
  private IndentTrip indentSuggestedClientRouteTrip;
}
