// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.CommodityRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.Commodity;

import org.springframework.data.repository.CrudRepository;

public interface CommodityRepository extends CrudRepository<Commodity, Integer> {
}
