/*
 * Spring Data JPA access to ClientWareHouse entities keyed by a Long id.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.ClientWareHouse;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClientWareHouseRepository extends JpaRepository<ClientWareHouse, Long> {

    /**
     * Derived from field names, so it matches the code and is_active columns.
     */
    List<ClientWareHouse> findByClientCodeAndIsActive(String clientCode, Boolean isActive);

}
