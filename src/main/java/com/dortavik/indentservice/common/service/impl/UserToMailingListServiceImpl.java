/*
 * Looks up the mailing-list record for a username by passing it straight to the Spring-injected
 * repository, with no checks or caching of its own.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.model.UserToMailingList;
import com.dortavik.indentservice.common.repository.UserToMailingListRepository;
import com.dortavik.indentservice.common.service.UserToMailingListService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserToMailingListServiceImpl implements UserToMailingListService {

  private static final Logger log = LoggerFactory.getLogger(UserToMailingListServiceImpl.class);

  @Autowired
  private UserToMailingListRepository userToMailingListRepository;

  @Override
  public UserToMailingList getUserToMailingList(String username) {
    // The repository result is returned as is, with no check here for a missing record.
    return userToMailingListRepository.findByUsername(username);
  }
}
