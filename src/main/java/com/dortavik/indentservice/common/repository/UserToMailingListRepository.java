/*
 * CRUD access to UserToMailingList rows, with a single-result lookup by username.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.UserToMailingList;

import org.springframework.data.repository.CrudRepository;

public interface UserToMailingListRepository extends CrudRepository<UserToMailingList, Long> {

  UserToMailingList findByUsername(String username);
}
