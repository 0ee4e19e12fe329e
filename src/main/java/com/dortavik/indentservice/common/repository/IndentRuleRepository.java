/*
 * JPA access to IndentRule rows. Both finders return only rows whose isActive is true: one matches
 * rule and rule type, and the other also matches an exact value.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.enums.rule.Rule;
import com.dortavik.indentservice.common.enums.rule.RuleType;
import com.dortavik.indentservice.common.model.IndentRule;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface IndentRuleRepository extends JpaRepository<IndentRule, Long> {

  List<IndentRule> findByRuleAndRuleTypeAndIsActiveIsTrue(Rule rule, RuleType ruleType);

  List<IndentRule> findByRuleAndRuleTypeAndValueAndIsActiveIsTrue(Rule rule, RuleType ruleType,
      String value);
}
