/*
 * Spring Data JPA repository for SimulatedIndent rows, read back per simulation run id.
 */
package com.dortavik.indentservice.common.repository.ODSimulator;

import com.dortavik.indentservice.common.model.odSimulator.SimulatedIndent;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SimulatedIndentRepository extends JpaRepository<SimulatedIndent, Long> {

  List<SimulatedIndent> findByRunId(Long runId);

}
