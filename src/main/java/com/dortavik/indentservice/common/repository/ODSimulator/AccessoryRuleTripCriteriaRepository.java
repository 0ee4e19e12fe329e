/*
 * Spring Data JPA queries over AccessoryRuleTripCriteria rows keyed by accessory rule id, client
 * code and client route id; every read returns only active rows.
 */
package com.dortavik.indentservice.common.repository.ODSimulator;

import com.dortavik.indentservice.common.model.odSimulator.AccessoryRuleTripCriteria;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AccessoryRuleTripCriteriaRepository extends
    JpaRepository<AccessoryRuleTripCriteria, Long> {

  List<AccessoryRuleTripCriteria> findByAccessoryRuleIdAndIsActiveIsTrue(Long accessoryRuleId);

  List<AccessoryRuleTripCriteria> findByAccessoryRuleIdAndClientCodeAndIsActiveIsTrue(
      Long accessoryRuleId, String clientCode);

  /**
   * In variants match any id in the given list, so criteria for many rules come back in one query.
   */
  List<AccessoryRuleTripCriteria> findByAccessoryRuleIdInAndClientCodeAndIsActiveIsTrue(
      List<Long> accessoryRuleIds, String clientCode);

  List<AccessoryRuleTripCriteria>
  findByAccessoryRuleIdInAndClientRouteIdInAndIsActiveIsTrue(List<Long> accessoryRuleIds,
      List<Long> clientRouteIds);

  List<AccessoryRuleTripCriteria> findByClientRouteIdInAndIsActiveIsTrue(List<Long> clientRouteIds);

  List<AccessoryRuleTripCriteria> findByAccessoryRuleIdInAndIsActiveIsTrue(
      List<Long> accessoryRuleIds);

  List<AccessoryRuleTripCriteria> findByClientRouteIdAndIsActiveIsTrue(Long clientRouteId);

  /**
   * Ignores isActive and removes all rows for the rule; derived deletes need an active
   * transaction.
   */
  void deleteByAccessoryRuleId(Long accessoryRuleId);

}
