// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.HubMySQLRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.Hub;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface HubMySQLRepository extends CrudRepository<Hub, Integer> {

  List<Hub> findByIsActiveTrue();
}
