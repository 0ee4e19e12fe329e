/*
 * Mapped superclass that gives entities an is_active column; new instances start TRUE, so a row is
 * active until the flag is cleared.
 */
package com.dortavik.indentservice.common.hibernate;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@MappedSuperclass
public abstract class AbstractEntity implements Serializable {

  private static final long serialVersionUID = 3215487962301547891L;

  @Column(name = "is_active")
  private Boolean isActive = Boolean.TRUE;
}
