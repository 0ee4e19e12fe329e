/*
 * Spring Data JPA lookups of Accessory rows, restricted to active entries.
 */
package com.dortavik.indentservice.common.repository.ODSimulator;

import com.dortavik.indentservice.common.model.odSimulator.Accessory;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AccessoryRepository extends JpaRepository<Accessory, Long> {

  List<Accessory> findByIsActiveIsTrue();

  /**
   * Yields null when the id is absent or the row is inactive.
   */
  Accessory findByIdAndIsActiveIsTrue(Long id);
}
