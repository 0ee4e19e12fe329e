/*
 * Implements the warehouse lookup by passing both arguments straight to the repository's derived
 * query, with no added filtering or caching.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.model.ClientWareHouse;
import com.dortavik.indentservice.common.repository.ClientWareHouseRepository;
import com.dortavik.indentservice.common.service.ClientWareHouseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClientWareHouseServiceImpl implements ClientWareHouseService {

    /**
     * Spring injects this field, so the class only works inside a Spring context.
     */
    @Autowired
    private ClientWareHouseRepository clientWareHouseRepository;

    @Override
    public List<ClientWareHouse> getByClientCodeAndIsActive(String clientCode, Boolean isActive) {
        return clientWareHouseRepository.findByClientCodeAndIsActive(clientCode, isActive);
    }
}
