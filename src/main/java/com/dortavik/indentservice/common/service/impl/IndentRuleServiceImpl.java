package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.dto.IndentRuleCreateDto;
import com.dortavik.indentservice.common.enums.rule.Rule;
import com.dortavik.indentservice.common.enums.rule.RuleType;
import com.dortavik.indentservice.common.model.IndentRule;
import com.dortavik.indentservice.common.repository.IndentRuleRepository;
import com.dortavik.indentservice.common.service.IndentRuleService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class IndentRuleServiceImpl implements IndentRuleService {

  private static final Logger log = LoggerFactory.getLogger(IndentRuleServiceImpl.class);

  @Autowired
  private IndentRuleRepository indentRuleRepository;

  /**
   * The inputs that no rule catches. A value is caught by an active rule of the given rule and
   * rule type whose value equals it and whose validity period contains the present moment.
   */
  @Override
  public Set<String> filterWithRule(List<String> input, Rule rule, RuleType ruleType) {
    Set<String> result = new LinkedHashSet<>();
    if (null == input) {
      return result;
    }
    Set<String> caughtValues = new HashSet<>();
    for (IndentRule indentRule : getRules(rule, ruleType, null)) {
      caughtValues.add(indentRule.getValue());
    }
    for (String value : input) {
      if (!caughtValues.contains(value)) {
        result.add(value);
      }
    }
    return result;
  }

  /** Creates an active rule that applies from now until the given expiry (none: no end). */
  @Override
  public IndentRule createRule(IndentRuleCreateDto indentRuleCreateDto) {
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
    indentRule.setLastUpdatedBy(indentRuleCreateDto.getCreatedBy());
    IndentRule savedIndentRule = indentRuleRepository.save(indentRule);
    log.info("indent rule created {}", savedIndentRule);
    return savedIndentRule;
  }

  /** Deactivates the active rules of the given rule and rule type that hold the given value. */
  @Override
  @Transactional
  public void removeRule(Rule rule, RuleType ruleType, String key, String value) {
    List<IndentRule> indentRules =
        indentRuleRepository.findByRuleAndRuleTypeAndValueAndIsActiveIsTrue(rule, ruleType, value);
    if (null == indentRules || indentRules.isEmpty()) {
      return;
    }
    for (IndentRule indentRule : indentRules) {
      indentRule.setIsActive(Boolean.FALSE);
    }
    indentRuleRepository.save(indentRules);
    log.info("{} indent rules of {} {} with value {} deactivated", indentRules.size(), rule,
        ruleType, value);
  }

  /** The active rules of the given rule and rule type that apply at the present moment. */
  @Override
  public List<IndentRule> getRules(Rule rule, RuleType ruleType, String defaultValue) {
    List<IndentRule> indentRules =
        indentRuleRepository.findByRuleAndRuleTypeAndIsActiveIsTrue(rule, ruleType);
    if (null == indentRules) {
      return new ArrayList<>();
    }
    DateTime now = DateTime.now();
    return indentRules.stream()
        .filter(indentRule -> isValidAt(indentRule, now))
        .collect(Collectors.toList());
  }

  private static boolean isValidAt(IndentRule indentRule, DateTime moment) {
    return (null == indentRule.getActivationTimestamp()
        || !moment.isBefore(indentRule.getActivationTimestamp()))
        && (null == indentRule.getExpiryTimestamp()
        || moment.isBefore(indentRule.getExpiryTimestamp()));
  }
}
