package com.dortavik.indentservice.common.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class LoadingUnloadingUpdateResponseDTO {

  private Boolean response;
  private String errorMessage;
}
