/*
 * Mutable Lombok bean holding who raised an indent, a list of user email ids and a zone string.
 */
package com.dortavik.indentservice.common.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter @ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class IndentUserMapUpdateDto {
	private String raisedBy;
	private List<String> userEmailIdList;
	/**
	 * Lombok still generates getIndentUserZone and setIndentUserZone for this capitalised name.
	 */
	private String IndentUserZone;
}
