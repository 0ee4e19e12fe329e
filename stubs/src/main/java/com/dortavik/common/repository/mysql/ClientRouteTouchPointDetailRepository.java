// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.ClientRouteTouchPointDetailRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.ClientRouteTouchPointDetail;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface ClientRouteTouchPointDetailRepository
    extends CrudRepository<ClientRouteTouchPointDetail, Integer> {

  List<ClientRouteTouchPointDetail> findByClientRouteIdIn(List<Integer> clientRouteIds);
}
