/*
 * Reports the outcome of a loading-unloading update as a Boolean result plus an error message.
 */
package com.dortavik.indentservice.common.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class LoadingUnloadingUpdateResponseDTO {

  private Boolean response;
  private String errorMessage;
}
