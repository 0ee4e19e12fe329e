/*
 * Maps user email ids to IndentUserZone values through the repository. Incoming zone strings are
 * upper-cased and parsed into enum constants by one helper, which turns unknown names into null;
 * callers then drop or reject that null. Reads return either zone names or distinct email ids, and
 * a user who holds ALL is widened to every zone. An update replaces each listed user's rows with a
 * single row for the given zone, inside one transaction.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.dto.IndentUserMapUpdateDto;
import com.dortavik.indentservice.common.enums.odSimulator.IndentUserZone;
import com.dortavik.indentservice.common.model.odSimulator.IndentUserMap;
import com.dortavik.indentservice.common.repository.IndentUserMapRepository;
import com.dortavik.indentservice.common.service.IndentUserMapService;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class IndentUserMapServiceImpl implements IndentUserMapService {

  @Autowired
  private IndentUserMapRepository indentUserMapRepository;

  @Override
  public List<String> getUserEmailIdListFromZone(List<String> zones) {
    // Unknown names are filtered out before the query, so ["south", "MARS"] searches SOUTH only.
    List<IndentUserZone> indentUserZones = zones.stream()
        .map(IndentUserMapServiceImpl::toIndentUserZone)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
    return emailIds(indentUserMapRepository.findByIndentUserZoneIn(indentUserZones));
  }

  @Override
  public List<IndentUserMap> getIndentUserMapFromZone(String zone) {
    return indentUserMapRepository.findByIndentUserZone(toIndentUserZone(zone));
  }

  @Override
  public List<String> getIndentUserZoneFromUserEmailId(String userEmailId) {
    // Names come back in the repository's order, and a user with no rows gets an empty list.
    return indentUserMapRepository.findByUserEmailId(userEmailId).stream()
        .map(indentUserMap -> indentUserMap.getIndentUserZone().name())
        .collect(Collectors.toList());
  }

  @Override
  public List<String> getAllUserEmailIdList() {
    return emailIds(indentUserMapRepository.findAll());
  }

  @Override
  public List<String> getAllIndentUserZone(String userEmailId) {
    List<String> userZones = getIndentUserZoneFromUserEmailId(userEmailId);
    // ALL expands to every constant, ALL itself included, rather than only the user's own rows.
    if (userZones.contains(IndentUserZone.ALL.name())) {
      return Arrays.stream(IndentUserZone.values())
          .map(IndentUserZone::name)
          .collect(Collectors.toList());
    }
    return userZones;
  }

  @Override
  @Transactional
  public Boolean updateIndentUserZone(IndentUserMapUpdateDto indentUserMapUpdateDto) {
    IndentUserZone indentUserZone = toIndentUserZone(indentUserMapUpdateDto.getIndentUserZone());
    // A zone that cannot be parsed returns FALSE before any row is touched.
    if (null == indentUserZone) {
      return Boolean.FALSE;
    }
    for (String userEmailId : indentUserMapUpdateDto.getUserEmailIdList()) {
      // Deleting all of the user's rows first leaves exactly one zone per listed user, and a user
      // with no rows simply gets one new row. The transaction keeps each delete and save together.
      indentUserMapRepository.delete(indentUserMapRepository.findByUserEmailId(userEmailId));
      indentUserMapRepository.save(IndentUserMap.builder()
          .userEmailId(userEmailId).indentUserZone(indentUserZone).build());
    }
    return Boolean.TRUE;
  }

  private static List<String> emailIds(List<IndentUserMap> indentUserMaps) {
    // Duplicates are dropped, so a user mapped to several zones appears once; for example, four
    // rows over three users give three ids.
    return indentUserMaps.stream()
        .map(IndentUserMap::getUserEmailId)
        .distinct()
        .collect(Collectors.toList());
  }

  private static IndentUserZone toIndentUserZone(String zone) {
    try {
      // Upper-casing lets lower-case input match. valueOf throws IllegalArgumentException for a
      // name outside the enum, and that becomes null.
      return IndentUserZone.valueOf(zone.toUpperCase());
    } catch (IllegalArgumentException ex) {
      return null;
    }
  }
}
