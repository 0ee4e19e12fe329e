/*
 * Maps one row of the indent_rule table as a JPA entity that Envers audits, while changes to
 * related entities are not audited. Each row holds a Rule, its RuleType, a free-text value and
 * reason, plus activation and expiry timestamps. Lombok generates the accessors, builder,
 * constructors and toString.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.indentservice.common.enums.rule.Rule;
import com.dortavik.indentservice.common.enums.rule.RuleType;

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
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.joda.time.DateTime;

@Getter
@Setter
@Entity
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Table(name = "indent_rule")
public class IndentRule extends AbstractAuditedEntity {

  private static final long serialVersionUID = -8123454323455267649L;


  /**
   * The database identity column assigns this on insert, so it stays null until the entity is
   * persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * Both timestamps go through the JodaDateTimeAsMillis Hibernate user type.
   */
  @Column(name = "activation_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime activationTimestamp;

  @Column(name = "expiry_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime expiryTimestamp;

  /**
   * Stored by constant name, so renaming a Rule constant breaks reading rows already written with
   * the old name.
   */
  @Column(name = "rule")
  @Enumerated(EnumType.STRING)
  private Rule rule;

  @Column(name = "rule_type")
  @Enumerated(EnumType.STRING)
  private RuleType ruleType;

  /**
   * Kept as plain text; nothing here converts it according to the rule type.
   */
  @Column(name = "value")
  private String value;

  @Column(name = "reason")
  private String reason;


}
