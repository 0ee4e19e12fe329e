/*
 * Plain JPA access to Yield rows keyed by Long.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.Yield;

import org.springframework.data.jpa.repository.JpaRepository;

public interface YieldRepository extends JpaRepository<Yield, Long> {
}
