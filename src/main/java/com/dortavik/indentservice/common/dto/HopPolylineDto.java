/*
 * Carries one hop's elapsed time in milliseconds, distance in meters and two polyline strings,
 * with Lombok-generated accessors, toString, builder and both constructors.
 */
package com.dortavik.indentservice.common.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class HopPolylineDto {
	private Long deltaMillis;
	private Long distanceInMeters;
	private String polyline;
	private String finePolyline;
}
