/*
 * CRUD access to NodeWaiting rows keyed by BigInteger. Its one finder matches node id, node type
 * and type, and keeps only rows whose isDefault is NULL and whose time is non-null and strictly
 * greater than the given value.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.enums.CwhType;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.model.NodeWaiting;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface NodeWaitingRepository extends CrudRepository<NodeWaiting, BigInteger> {

  List<NodeWaiting> findByNodeIdAndNodeTypeAndTypeAndIsDefaultIsNullAndTimeIsNotNullAndTimeIsGreaterThan(
      Long nodeId, NodeType nodeType, CwhType type, Double time);
}
