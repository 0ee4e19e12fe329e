// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.VehiclesAllocatedRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.VehiclesAllocated;

import org.springframework.data.repository.CrudRepository;

public interface VehiclesAllocatedRepository extends CrudRepository<VehiclesAllocated, Integer> {
}
