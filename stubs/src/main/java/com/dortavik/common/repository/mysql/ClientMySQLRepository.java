// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.ClientMySQLRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.Client;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface ClientMySQLRepository extends CrudRepository<Client, Integer> {

  Client findByCode(String code);

  List<Client> findByBusinessOwner(String businessOwner);
}
