/*
 * Maps a vehicle_supply row to a JPA entity: one vehicle, by number and type, available at a
 * timestamp in a zone, at a node of some node type, for a client code. The class extends
 * AbstractEntity but declares its own generated id. Lombok supplies the accessors, builder and
 * constructors.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.hibernate.AbstractEntity;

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

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "vehicle_supply")
public class VehicleSupply extends AbstractEntity {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "vehicle_number")
  private String vehicleNumber;

  /**
   * EnumType.STRING stores the constant's name, so renaming a VehicleType constant breaks reading
   * existing rows, while reordering constants does not.
   */
  @Column(name = "vehicle_type")
  @Enumerated(EnumType.STRING)
  private VehicleType vehicleType;

  @Column(name = "zone_id")
  private Long zoneId;

  /**
   * Read and written through the named custom Hibernate user type.
   */
  @Column(name = "availability_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime availabilityTimestamp;

  /**
   * nodeId below is a bare Long with no foreign-key mapping, so this class does not fix which
   * table it points to.
   */
  @Column(name = "node_type")
  @Enumerated(EnumType.STRING)
  private NodeType nodeType;

  @Column(name = "node_id")
  private Long nodeId;

  @Column(name = "client_code")
  private String clientCode;

}
