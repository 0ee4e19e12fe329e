/*
 * Spring Data JPA reads of active Indent rows split by the isRecurring flag, one variant also
 * dropping expired indents.
 */
package com.dortavik.indentservice.common.repository.ODSimulator;

import com.dortavik.indentservice.common.model.odSimulator.Indent;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface IndentRepository extends JpaRepository<Indent, Long> {

  /**
   * Null expiry counts as never expiring; the comparison is strict, so an indent expiring exactly
   * at currentTimestamp is left out.
   */
  @Query("FROM Indent WHERE isActive = true AND isRecurring = :isRecurring AND (expiryTimestamp IS NULL OR expiryTimestamp > :currentTimestamp)")
  List<Indent> findByIsRecurringAndExpiryTimestampGreaterThan(
      @Param("isRecurring") Boolean isRecurring,
      @Param("currentTimestamp") DateTime currentTimestamp);

  @Query("FROM Indent WHERE isActive = true AND isRecurring = :isRecurring ")
  List<Indent> findByIsRecurring(
      @Param("isRecurring") Boolean isRecurring);

}
