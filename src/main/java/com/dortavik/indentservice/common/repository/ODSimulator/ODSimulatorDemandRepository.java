/*
 * CrudRepository for simulated demand rows: reads keep only rows with a route id set, optionally
 * scoped to a run and a demand time window, and deletes run in their own transactions.
 */
package com.dortavik.indentservice.common.repository.ODSimulator;

import com.dortavik.indentservice.common.model.odSimulator.ODSimulatorDemand;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface ODSimulatorDemandRepository extends CrudRepository<ODSimulatorDemand, Long> {

  public List<ODSimulatorDemand> findByClientRouteIdIsNotNullAndRouteIdIsNotNull();

  /**
   * Between is inclusive at both ends, so rows stamped exactly at from or to are returned.
   */
  public List<ODSimulatorDemand> findByClientRouteIdIsNotNullAndRouteIdIsNotNullAndLaneIdIsNotNullAndDemandTimestampBetween(
      DateTime from, DateTime to);

  public List<ODSimulatorDemand> findByRouteIdIsNotNullAndRunId(Long runId);

  public List<ODSimulatorDemand> findByRouteIdIsNotNullAndDemandTimestampBetweenAndRunId(
      DateTime from,
      DateTime to, Long runId);

  @Transactional
  public void deleteByIdIn(List<Long> ids);

  @Transactional
  public void deleteAll();
}
