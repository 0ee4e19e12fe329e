/*
 * Declares lookups between indent users, identified by email id, and zones. It finds users for one
 * or several zones and zones for one user, lists all users, and updates a user's zones with a
 * Boolean result.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.dto.IndentUserMapUpdateDto;
import com.dortavik.indentservice.common.model.odSimulator.IndentUserMap;

import java.util.List;

public interface IndentUserMapService {
  List<String> getUserEmailIdListFromZone(List<String> zones);
  List<IndentUserMap> getIndentUserMapFromZone(String zone);
  List<String> getIndentUserZoneFromUserEmailId(String userEmailId);
  List<String> getAllUserEmailIdList();
  List<String> getAllIndentUserZone(String userEmailId);
  Boolean updateIndentUserZone(IndentUserMapUpdateDto indentUserMapUpdateDto);
}
