/*
 * Declares one lookup that returns NoEntry records, given a NoEntryDto and a createdBy value.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.dto.NoEntryDto;
import com.dortavik.indentservice.common.model.NoEntry;

import java.util.List;

public interface NoEntryWrapperService {
  List<NoEntry> getNoEntry(NoEntryDto noEntryDto, String createdBy);
}
