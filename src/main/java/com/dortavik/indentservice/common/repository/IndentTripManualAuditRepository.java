/*
 * Plain Spring Data CRUD access to IndentTripManualAudit rows keyed by Long.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.IndentTripManualAudit;

import org.springframework.data.repository.CrudRepository;

public interface IndentTripManualAuditRepository
    extends CrudRepository<IndentTripManualAudit, Long> {
}
