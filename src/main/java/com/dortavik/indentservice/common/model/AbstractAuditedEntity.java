/*
 * Mapped superclass whose audited columns every subclass entity inherits: an active flag that
 * starts true, creator and last-updater names, and a version number for optimistic locking.
 */
package com.dortavik.indentservice.common.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.envers.Audited;

@Getter
@Setter
@Audited
@MappedSuperclass
public abstract class AbstractAuditedEntity implements Serializable {

  private static final long serialVersionUID = -4589631247856321457L;

  @Column(name = "is_active")
  private Boolean isActive = Boolean.TRUE;

  @Column(name = "created_by")
  private String createdBy;

  @Column(name = "last_updated_by")
  private String lastUpdatedBy;

  /**
   * JPA increments this on each update and rejects a write that carries a stale value.
   */
  @Version
  @Column(name = "record_version_number")
  private Integer recordVersionNumber;
}
