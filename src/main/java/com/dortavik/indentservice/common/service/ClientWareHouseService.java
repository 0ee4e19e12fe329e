/*
 * Service contract for looking up a client's warehouses filtered by their active flag.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.model.ClientWareHouse;

import java.util.List;

public interface ClientWareHouseService {

    List<ClientWareHouse> getByClientCodeAndIsActive(String clientCode, Boolean isActive);
}
