// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.SchedulePlanMySQLRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.SchedulePlan;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface SchedulePlanMySQLRepository extends CrudRepository<SchedulePlan, Integer> {

  List<SchedulePlan> findByIsActiveTrue();
}
