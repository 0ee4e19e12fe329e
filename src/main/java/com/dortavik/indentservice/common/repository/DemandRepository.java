/*
 * Spring Data repository for Demand rows keyed by Long, with one finder that matches day of week,
 * demand level and business type together, and a bulk delete by business type.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.enums.DemandLevel;
import com.dortavik.indentservice.common.model.Demand;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface DemandRepository extends CrudRepository<Demand, Long> {

  List<Demand> findByDayOfWeekAndDemandLevelAndBusinessType(Long dayOfWeek,
      DemandLevel demandLevel, BusinessType businessType);

  /**
   * Spring Data derived deletes load the matching rows and remove them one by one, so they need an
   * open transaction.
   */
  @Transactional
  void deleteByBusinessType(BusinessType businessType);
}
