/*
 * Holds the input for creating an indent rule: which rule and rule type, its value as a string,
 * the reason, the creator and the expiry time, with Lombok supplying accessors, a builder and
 * constructors.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.indentservice.common.enums.rule.Rule;
import com.dortavik.indentservice.common.enums.rule.RuleType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class IndentRuleCreateDto {

  private DateTime expiryTimestamp;

  private Rule rule;

  private RuleType ruleType;

  private String value;

  private String reason;

  private String createdBy;
}
