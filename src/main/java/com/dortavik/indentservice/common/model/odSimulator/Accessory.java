/*
 * Entity for the accessory table holding only a generated id. The is_active flag comes from
 * AbstractEntity, and serialVersionUID is set because that parent is Serializable.
 */
package com.dortavik.indentservice.common.model.odSimulator;

import com.dortavik.indentservice.common.hibernate.AbstractEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Entity
@Table(name = "accessory")
public class Accessory extends AbstractEntity {

  private static final long serialVersionUID = -2316549870123654789L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
}
