// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.ClientWareHouseMySQLRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.ClientWareHouse;

import org.springframework.data.repository.CrudRepository;

public interface ClientWareHouseMySQLRepository extends CrudRepository<ClientWareHouse, Integer> {

  ClientWareHouse findById(Integer id);
}
