package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.dto.IndentUserMapUpdateDto;
import com.dortavik.indentservice.common.enums.odSimulator.IndentUserZone;
import com.dortavik.indentservice.common.model.odSimulator.IndentUserMap;
import com.dortavik.indentservice.common.repository.IndentUserMapRepository;
import com.dortavik.indentservice.common.service.IndentUserMapService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class IndentUserMapServiceImpl implements IndentUserMapService {

  private static final Logger log = LoggerFactory.getLogger(IndentUserMapServiceImpl.class);

  @Autowired
  private IndentUserMapRepository indentUserMapRepository;

  /** The e-mail ids of the users mapped to any of the given zones (zone names). */
  @Override
  public List<String> getUserEmailIdListFromZone(List<String> zones) {
    if (null == zones) {
      return new ArrayList<>();
    }
    List<IndentUserZone> indentUserZones = zones.stream()
        .map(IndentUserMapServiceImpl::toIndentUserZone)
        .filter(Objects::nonNull)
        .distinct()
        .collect(Collectors.toList());
    if (indentUserZones.isEmpty()) {
      return new ArrayList<>();
    }
    return emailIds(indentUserMapRepository.findByIndentUserZoneIn(indentUserZones));
  }

  /** The user mappings of the given zone (zone name); an unknown zone has none. */
  @Override
  public List<IndentUserMap> getIndentUserMapFromZone(String ascending) {
    IndentUserZone indentUserZone = toIndentUserZone(ascending);
    if (null == indentUserZone) {
      return new ArrayList<>();
    }
    return indentUserMapRepository.findByIndentUserZone(indentUserZone);
  }

  /** The zone names of the user; an empty list when the user is not mapped. */
  @Override
  public List<String> getIndentUserZoneFromUserEmailId(String userEmailId) {
    if (null == userEmailId) {
      return new ArrayList<>();
    }
    return indentUserMapRepository.findByUserEmailId(userEmailId).stream()
        .map(IndentUserMap::getIndentUserZone)
        .filter(Objects::nonNull)
        .map(IndentUserZone::name)
        .distinct()
        .collect(Collectors.toList());
  }

  /** The e-mail ids of every mapped user. */
  @Override
  public List<String> getAllUserEmailIdList() {
    return emailIds(indentUserMapRepository.findAll());
  }

  /**
   * The zones the user covers: every zone name when the user is mapped to ALL, the user's own
   * zones otherwise.
   */
  @Override
  public List<String> getAllIndentUserZone(String userEmailId) {
    List<String> userZones = getIndentUserZoneFromUserEmailId(userEmailId);
    if (userZones.contains(IndentUserZone.ALL.name())) {
      return Arrays.stream(IndentUserZone.values())
          .map(IndentUserZone::name)
          .collect(Collectors.toList());
    }
    return userZones;
  }

  /**
   * Maps each listed user to the given zone only: the user's first mapping is moved to the zone,
   * further mappings are removed, and an unmapped user gets a new mapping. Returns false when
   * the zone is unknown or no user is listed.
   */
  @Override
  @Transactional
  public Boolean updateIndentUserZone(IndentUserMapUpdateDto indentUserMapUpdateDto) {
    if (null == indentUserMapUpdateDto) {
      return Boolean.FALSE;
    }
    IndentUserZone indentUserZone = toIndentUserZone(indentUserMapUpdateDto.getIndentUserZone());
    List<String> userEmailIdList = indentUserMapUpdateDto.getUserEmailIdList();
    if (null == indentUserZone || null == userEmailIdList || userEmailIdList.isEmpty()) {
      return Boolean.FALSE;
    }
    for (String userEmailId : userEmailIdList) {
      if (null == userEmailId) {
        continue;
      }
      List<IndentUserMap> indentUserMaps = indentUserMapRepository.findByUserEmailId(userEmailId);
      IndentUserMap indentUserMap;
      if (indentUserMaps.isEmpty()) {
        indentUserMap = IndentUserMap.builder().userEmailId(userEmailId).build();
      } else {
        indentUserMap = indentUserMaps.get(0);
        indentUserMapRepository.delete(indentUserMaps.subList(1, indentUserMaps.size()));
      }
      indentUserMap.setIndentUserZone(indentUserZone);
      indentUserMapRepository.save(indentUserMap);
    }
    log.info("{} mapped users {} to zone {}", indentUserMapUpdateDto.getRaisedBy(),
        userEmailIdList, indentUserZone);
    return Boolean.TRUE;
  }

  private static List<String> emailIds(List<IndentUserMap> indentUserMaps) {
    return indentUserMaps.stream()
        .map(IndentUserMap::getUserEmailId)
        .filter(Objects::nonNull)
        .distinct()
        .collect(Collectors.toList());
  }

  private static IndentUserZone toIndentUserZone(String zone) {
    if (null == zone) {
      return null;
    }
    try {
      return IndentUserZone.valueOf(zone.trim().toUpperCase());
    } catch (IllegalArgumentException ex) {
      return null;
    }
  }
}
