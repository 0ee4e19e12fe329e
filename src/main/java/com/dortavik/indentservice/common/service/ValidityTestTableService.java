/*
 * Declares storing a ValidityDto together with the recommended vehicle, given as a String.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.dto.ValidityDto;

public interface ValidityTestTableService {
  void saveValidityDto(ValidityDto validityDto, String recommendedVehicle);
}
