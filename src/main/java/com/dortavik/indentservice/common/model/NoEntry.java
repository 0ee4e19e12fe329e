/*
 * Maps one row of no_entry, restricting a vehicle type at a node or city during a time window on a
 * given day. Lombok generates the accessors, toString, both constructors and a builder, and the
 * no-argument constructor is the one JPA uses to load rows.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.NodeType;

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
import org.joda.time.LocalTime;

/** This class is used to define the entry restrictions for certain vehicles at various nodes.
 * */

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@Table(name = "no_entry")
public class NoEntry extends AbstractAuditedEntity {

  /**
   * Changing this value makes instances serialized under the old value fail to deserialize.
   */
  private static final long serialVersionUID = -1654158327888347169L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "city_code")
  private String cityCode;

  @Column(name = "vehicle_type")
  @Enumerated(EnumType.STRING)
  private VehicleType vehicleType;

  /**
   * The node is kept as a type plus a raw id, not as a JPA relation, so nodeId is never resolved
   * to an entity automatically.
   */
  @Column(name = "node_type")
  @Enumerated(EnumType.STRING)
  private NodeType nodeType;

  @Column(name = "node_id")
  private Long nodeId;

  /**
   * Start and end are date-less, zone-less times, converted to and from the column through the
   * named Hibernate user type rather than the default mapping.
   */
  @Column(name = "start_time")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaLocalTimeAsMillis")
  private LocalTime startTime;

  @Column(name = "end_time")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaLocalTimeAsMillis")
  private LocalTime endTime;

  @Column(name = "region_polygon_id")
  private Long regionPolygonId;

  /**
   * A plain Integer whose range this entity does not enforce.
   */
  @Column(name = "day_of_week")
  private Integer dayOfWeek;
}
