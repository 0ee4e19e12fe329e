/*
 * JPA entity mapping one row of the lht_cms_relation_audit table, pairing an lhtId with a
 * cmsRouteCode; Lombok generates its constructors, toString and per-field accessors.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.indentservice.common.hibernate.AbstractEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "lht_cms_relation_audit")
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class LhtCmsRelationAudit extends AbstractEntity {

  private static final long serialVersionUID = 5679653687777035575L;

  /**
   * Filled by the database identity column on insert, so it stays null until the entity is saved.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Getter
  @Setter
  private Long id;

  @Column(name = "lht_id")
  @Getter
  @Setter
  private Long lhtId;

  @Getter
  @Setter
  @Column(name = "cms_route_code")
  private String cmsRouteCode;
}
