/*
 * Declares listing clients as ClientUIDto for a given business owner string.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.dto.ClientUIDto;

import java.util.List;

public interface UtilService {
  List<ClientUIDto> getClientListForBusinessOwner(String businessOwner);
}
