/*
 * CRUD access to TemplateDetail rows keyed by BigInteger, with a lookup of all templates whose
 * raisedBy equals the given string.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.TemplateDetail;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface IndentTemplateRepository extends CrudRepository<TemplateDetail, BigInteger> {

  List<TemplateDetail> findByRaisedBy(String raisedBy);
}
