/*
 * Manages IndentRule rows that flag values for a rule and rule type. getRules returns active rules
 * whose activation-to-expiry window contains the current time, and filterWithRule drops input
 * values that match those rules. createRule saves a new active rule that takes effect immediately.
 * removeRule marks matching rules inactive instead of deleting them.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.dto.IndentRuleCreateDto;
import com.dortavik.indentservice.common.enums.rule.Rule;
import com.dortavik.indentservice.common.enums.rule.RuleType;
import com.dortavik.indentservice.common.model.IndentRule;
import com.dortavik.indentservice.common.repository.IndentRuleRepository;
import com.dortavik.indentservice.common.service.IndentRuleService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IndentRuleServiceImpl implements IndentRuleService {

  @Autowired
  private IndentRuleRepository indentRuleRepository;

  @Override
  public Set<String> filterWithRule(List<String> input, Rule rule, RuleType ruleType) {
    // The values of the rules in effect go into a set, so each input value is checked in constant
    // time.
    Set<String> caughtValues = getRules(rule, ruleType, null).stream()
        .map(IndentRule::getValue)
        .collect(Collectors.toSet());
    // The result is a set, so duplicates collapse and order is lost. Input [A, B, B, C] with a
    // rule on B returns {A, C}.
    return input.stream()
        .filter(value -> !caughtValues.contains(value))
        .collect(Collectors.toSet());
  }

  @Override
  public IndentRule createRule(IndentRuleCreateDto indentRuleCreateDto) {
    // Activation is the creation time, so the rule applies at once. A null expiry from the DTO
    // keeps it in effect until it is removed.
    IndentRule indentRule = IndentRule.builder()
        .activationTimestamp(DateTime.now())
        .expiryTimestamp(indentRuleCreateDto.getExpiryTimestamp())
        .rule(indentRuleCreateDto.getRule())
        .ruleType(indentRuleCreateDto.getRuleType())
        .value(indentRuleCreateDto.getValue())
        .reason(indentRuleCreateDto.getReason())
        .build();
    indentRule.setIsActive(Boolean.TRUE);
    indentRule.setCreatedBy(indentRuleCreateDto.getCreatedBy());
    // The creator is also recorded as the last updater.
    indentRule.setLastUpdatedBy(indentRuleCreateDto.getCreatedBy());
    return indentRuleRepository.save(indentRule);
  }

  @Override
  public void removeRule(Rule rule, RuleType ruleType, String key, String value) {
    // Every active rule with this rule, type and value is deactivated, whether or not its time
    // window is current. When none match, an empty list is saved.
    List<IndentRule> indentRules =
        indentRuleRepository.findByRuleAndRuleTypeAndValueAndIsActiveIsTrue(rule, ruleType, value);
    for (IndentRule indentRule : indentRules) {
      indentRule.setIsActive(Boolean.FALSE);
    }
    // One batch save persists the isActive changes, and the rows stay in the table.
    indentRuleRepository.save(indentRules);
  }

  @Override
  public List<IndentRule> getRules(Rule rule, RuleType ruleType, String defaultValue) {
    DateTime now = DateTime.now();
    // Activation is inclusive, expiry is exclusive and a null bound is open. A rule active from
    // 10:00 to 12:00 is returned at 10:00 but not at 12:00.
    return indentRuleRepository.findByRuleAndRuleTypeAndIsActiveIsTrue(rule, ruleType).stream()
        .filter(indentRule -> (null == indentRule.getActivationTimestamp()
            || !now.isBefore(indentRule.getActivationTimestamp()))
            && (null == indentRule.getExpiryTimestamp()
            || now.isBefore(indentRule.getExpiryTimestamp())))
        .collect(Collectors.toList());
  }
}
