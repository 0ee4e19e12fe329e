/*
 * Builds the client list shown for a business owner, falling back to every client mapped to a
 * business when no owner is given. Clients are sorted by code and copied into UI DTOs. Their codes
 * then go through the client-block rule check, and any DTO whose code the rule service does not
 * return is flagged as blocked with a fixed reason.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.common.model.Client;
import com.dortavik.common.service.ClientService;
import com.dortavik.indentservice.common.dto.ClientUIDto;
import com.dortavik.indentservice.common.enums.rule.Rule;
import com.dortavik.indentservice.common.enums.rule.RuleType;
import com.dortavik.indentservice.common.service.IndentRuleService;
import com.dortavik.indentservice.common.service.UtilService;
import com.dortavik.indentservice.common.util.BaseUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.drools.core.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UtilServiceImpl implements UtilService {

  private static final Logger log = LoggerFactory.getLogger(UtilServiceImpl.class);

  @Autowired
  private ClientService clientService;

  @Autowired
  private IndentRuleService indentRuleService;

  @Override
  public List<ClientUIDto> getClientListForBusinessOwner(String businessOwner) {
    // Every flagged client gets this same reason text.
    String ruleBlockReason = "Blocked by finance";
    log.info("business owner {}", businessOwner);
    List<Client> clientList;
    // A null or empty owner selects all business-mapped clients rather than producing an empty
    // list.
    if (businessOwner == null || StringUtils.isEmpty(businessOwner)) {
      clientList = clientService.getAllClientToBusiness();
    } else {
      clientList = clientService.getClientListForBusinessOwner(businessOwner);
    }
    // The returned list is sorted in place before copying, so the DTO list comes out in code
    // order.
    clientList.sort(Comparator.comparing(Client::getCode));
    List<ClientUIDto> clientUIDtoList = BaseUtils.copyProperties(clientList, ClientUIDto.class);
    List<String> clientCodes =
        clientUIDtoList.stream().map(Client::getCode).collect(Collectors.toList());
    // The rule service gets the code list and returns a set of codes, which is checked once per
    // DTO below.
    Set<String> filteredClientCodes =
        indentRuleService.filterWithRule(clientCodes, Rule.CLIENT_BLOCK, RuleType.EQUAL);
    // Blocking is inverted against the set: codes absent from it get flagged. For example, codes
    // A, B and C with the rule returning {A, C} marks only B.
    clientUIDtoList.stream()
        .filter(c -> !(filteredClientCodes.contains(c.getCode())))
        .forEach(
            c -> {
              c.setRuleBlocked(true);
              c.setRuleBlockedReason(ruleBlockReason);
            });
    return clientUIDtoList;
  }
}
