/*
 * Mutable data holder pairing a RequestType with an id and two Joda-Time timestamps; Lombok
 * generates its getters, setters, both constructors, builder and toString, so any field may be
 * left null.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.indentservice.common.enums.RequestType;

import org.joda.time.DateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Slf4j
public class RequestTypeDto {
  private RequestType requestType;
  private Long id;
  private DateTime placementTime;
  private DateTime refDateTime;
}
