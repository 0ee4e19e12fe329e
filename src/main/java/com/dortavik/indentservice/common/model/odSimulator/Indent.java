/*
 * Maps a row of the indent table: a client order with activation and expiry times, recurrence and
 * return-trip flags, placement and dispatch time expressions for each leg, vehicle type, commodity
 * and vehicle count. Each leg's client route is held both as a writable id column and as a
 * read-only ClientRoute loaded eagerly from that same column, so links are changed through the id
 * fields. Lombok supplies accessors, both constructors and a builder, and JPA uses the no-argument
 * constructor.
 */
package com.dortavik.indentservice.common.model.odSimulator;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.ClientRoute;
import com.dortavik.indentservice.common.hibernate.AbstractEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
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
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Table(name = "indent")
public class Indent extends AbstractEntity {

	private static final long serialVersionUID = -8199965639465267649L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "client_order_id")
	private String clientOrderId;

	@Column(name = "client_code")
	private String clientCode;

	/**
	 * Converted by the custom Hibernate user type named here instead of a default mapping, and
	 * expiryTimestamp below uses the same type.
	 */
	@Column(name = "activation_timestamp")
	@Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
	private DateTime activationTimestamp;

	@Column(name = "expiry_timestamp")
	@Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
	private DateTime expiryTimestamp;

	/**
	 * These Boolean wrappers can hold null, and unboxing a null one into a boolean throws a
	 * NullPointerException.
	 */
	@Column(name = "is_recurring")
	private Boolean isRecurring;

	@Column(name = "has_return_trip")
	private Boolean hasReturnTrip;

	@Column(name = "one_way_placement_time_expression")
	private String oneWayPlacementTimeExpression;

	@Column(name = "one_way_dispatch_time_expression")
	private String oneWayDispatchTimeExpression;

	@Column(name = "one_way_client_route_id")
	private Long oneWayClientRouteId;

	@Column(name = "one_way_dortavik_route_id")
	private Long oneWayDortavikRouteId;

	@Column(name = "return_placement_time_expression")
	private String returnPlacementTimeExpression;

	@Column(name = "return_dispatch_time_expression")
	private String returnDispatchTimeExpression;

	@Column(name = "return_client_route_id")
	private Long returnClientRouteId;

	/**
	 * Saved as the constant name, so a renamed VehicleType constant no longer matches stored rows.
	 */
	@Column(name = "vehicle_type")
	@Enumerated(EnumType.STRING)
	private VehicleType vehicleType;

	@Column(name = "commodity_id")
	private Long commodityId;

	@Column(name = "number_of_vehicles")
	private Integer numberOfVehicles;

	@Column(name = "is_approved")
	private Boolean isApproved;

	/**
	 * Left out of JSON output while oneWayClientRouteId is still serialized. It is also eager, so
	 * every Indent load fetches the route row.
	 */
	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "one_way_client_route_id", referencedColumnName = "id", insertable = false, updatable = false)
	private ClientRoute oneWayClientRoute;

	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "return_client_route_id", referencedColumnName = "id", insertable = false, updatable = false)
	private ClientRoute returnClientRoute;

}
