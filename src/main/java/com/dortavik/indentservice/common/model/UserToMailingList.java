/*
 * Maps the user_to_mailing_list table: each row pairs one username with one mailing email id under
 * a generated id, so a user with several addresses has several rows.
 */
package com.dortavik.indentservice.common.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "user_to_mailing_list")
@ToString
@Getter
@Setter
public class UserToMailingList {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "username")
  private String username;

  @Column(name = "mailing_email_id")
  private String mailingEmailId;
}
