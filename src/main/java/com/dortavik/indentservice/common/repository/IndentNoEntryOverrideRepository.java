/*
 * Plain Spring Data CRUD access to IndentNoEntryOverride rows keyed by Long, with no custom
 * queries.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.IndentNoEntryOverride;

import org.springframework.data.repository.CrudRepository;

public interface IndentNoEntryOverrideRepository
    extends CrudRepository<IndentNoEntryOverride, Long> {
}
