/*
 * Persists one row of accessory_rule_trip_criteria, which ties a set of trip attributes (commodity
 * nature, client code, client route and end location) to an accessory rule by its id. The rule is
 * reachable two ways: through the writable accessoryRuleId column, and through a read-only
 * AccessoryRule that is loaded eagerly and mapped onto that same column.
 */
package com.dortavik.indentservice.common.model.odSimulator;

import com.dortavik.common.enums.CommodityNature;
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

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString
@Entity
@Table(name="accessory_rule_trip_criteria")
public class AccessoryRuleTripCriteria extends AbstractEntity {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name="accessory_rule_id")
  private Long accessoryRuleId;

  /**
   * Stored as the enum constant's name, so renaming a CommodityNature constant leaves existing
   * rows unreadable.
   */
  @Column(name="commodity_nature")
  @Enumerated(EnumType.STRING)
  private CommodityNature commodityNature;

  @Column(name="client_code")
  private String clientCode;

  @Column(name="client_route_id")
  private Long clientRouteId;

  @Column(name="end_location")
  private String endLocation;

  @Column(name="end_location_name")
  private String endLocationName;

  /**
   * Read-only view of accessoryRuleId. To change the link, set accessoryRuleId, because changes to
   * this object reference are not written.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "accessory_rule_id", referencedColumnName = "id", insertable = false,
          updatable = false)
  private AccessoryRule accessoryRule;

}
