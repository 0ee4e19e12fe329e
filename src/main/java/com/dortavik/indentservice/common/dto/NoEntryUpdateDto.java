/*
 * Carries edited no-entry rows together with the name of the user making the change.
 */
package com.dortavik.indentservice.common.dto;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class NoEntryUpdateDto {

  private List<NoEntryDto> noEntryList;
  private String updatedBy;
}
