/*
 * Answers a no-entry check: whether a no-entry applies, the level it was found at, the matching
 * rows and the timestamp from which the slot is available.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.indentservice.common.enums.NoEntryLevelType;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;

@Getter
@Setter
@ToString
public class NoEntryResponseDto {

  private String uuid;
  private NoEntryLevelType noEntryLevelType;
  private Boolean inNoEntry;
  private List<NoEntryDto> noEntryList;
  private DateTime availableByTimestamp;

  /**
   * Each new response draws a fresh random UUID string, so separate responses can be told apart
   * unless setUuid overwrites it.
   */
  public NoEntryResponseDto() {
    this.uuid = UUID.randomUUID().toString();
  }
}
