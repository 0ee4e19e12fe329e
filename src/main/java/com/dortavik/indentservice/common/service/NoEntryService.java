/*
 * Declares no-entry rules. It sets a flag per CWH id, looks up status for a vehicle type at a time
 * and node, creates NoEntry records from a DTO, and runs an update-and-create call that returns a
 * Boolean.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.dto.NoEntryCreateDto;
import com.dortavik.indentservice.common.dto.NoEntryResponseDto;
import com.dortavik.indentservice.common.dto.NoEntryUpdateDto;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.model.NoEntry;

import java.util.List;

import org.joda.time.DateTime;

public interface NoEntryService {

  /**
   * cwhId is a primitive int, so it cannot be null, unlike the Long nodeId in getNoEntryStatus.
   */
  Boolean setCWHNoEntryApplicable(int cwhId, boolean noEntryApplicable);

  NoEntryResponseDto getNoEntryStatus(VehicleType vehicleType, DateTime dateTime,
                                      NodeType nodeType, Long nodeId);

  List<NoEntry> createNoEntry(NoEntryCreateDto noEntryCreateDto);

  Boolean updateAndCreate(NoEntryUpdateDto noEntryUpdateDto);
}
