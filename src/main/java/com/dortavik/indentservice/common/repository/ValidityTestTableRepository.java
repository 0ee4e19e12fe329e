/*
 * Plain Spring Data CRUD access to ValidityTestTable rows keyed by Long.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.ValidityTestTable;

import org.springframework.data.repository.CrudRepository;

public interface ValidityTestTableRepository extends CrudRepository<ValidityTestTable, Long> {
}
