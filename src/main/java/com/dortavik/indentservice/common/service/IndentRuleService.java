/*
 * Declares management of indent rules, each addressed by a Rule and RuleType pair: create from a
 * DTO, remove by key and value, list with a default value, and filter input strings against a
 * rule.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.dto.IndentRuleCreateDto;
import com.dortavik.indentservice.common.enums.rule.Rule;
import com.dortavik.indentservice.common.enums.rule.RuleType;
import com.dortavik.indentservice.common.model.IndentRule;

import java.util.List;
import java.util.Set;

public interface IndentRuleService {

  /**
   * Returns a Set, so duplicate inputs collapse into one entry.
   */
  Set<String> filterWithRule(List<String> input, Rule rule, RuleType ruleType);

  IndentRule createRule(IndentRuleCreateDto indentRuleCreateDto);

  void removeRule(Rule rule, RuleType ruleType, String key, String value);

  List<IndentRule> getRules(Rule rule, RuleType ruleType, String defaultValue);
}
