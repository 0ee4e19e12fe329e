/*
 * Declares fetching the UserToMailingList record for one user email.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.model.UserToMailingList;

public interface UserToMailingListService {

  UserToMailingList getUserToMailingList(String userEmail);
}
