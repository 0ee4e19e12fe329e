/*
 * Spring Data JPA access to AccessoryRule rows.
 */
package com.dortavik.indentservice.common.repository.ODSimulator;

import com.dortavik.indentservice.common.model.odSimulator.AccessoryRule;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AccessoryRuleRepository extends JpaRepository<AccessoryRule, Long> {

  /**
   * Id is the key, so this list holds one rule at most, or none if the rule is inactive.
   */
  List<AccessoryRule> findByIdAndIsActiveIsTrue(Long id);

}
