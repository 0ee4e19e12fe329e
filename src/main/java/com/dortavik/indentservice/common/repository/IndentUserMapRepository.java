/*
 * JPA access to IndentUserMap rows, found by one user email id or one zone, or by lists of either.
 * Every finder returns a list, so one email or zone can match several rows.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.enums.odSimulator.IndentUserZone;
import com.dortavik.indentservice.common.model.odSimulator.IndentUserMap;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface IndentUserMapRepository extends JpaRepository<IndentUserMap, Long> {

  List<IndentUserMap> findByUserEmailId(String userEmailId);

  List<IndentUserMap> findByUserEmailIdIn(List<String> userEmailIds);

  List<IndentUserMap> findByIndentUserZone(IndentUserZone indentUserZone);

  List<IndentUserMap> findByIndentUserZoneIn(List<IndentUserZone> indentUserZones);
}
