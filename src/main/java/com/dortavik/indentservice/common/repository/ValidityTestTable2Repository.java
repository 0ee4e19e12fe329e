/*
 * Plain Spring Data CRUD access to ValidityTestTable2 rows keyed by Long.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.ValidityTestTable2;

import org.springframework.data.repository.CrudRepository;

public interface ValidityTestTable2Repository extends CrudRepository<ValidityTestTable2, Long> {
}
