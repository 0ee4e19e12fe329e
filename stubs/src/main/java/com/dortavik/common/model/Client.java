// Replacement for the maker's shared library class com.dortavik.common.model.Client (not available).
package com.dortavik.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dortavik.common.enums.ClientType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@Table(name = "client")
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Client implements Serializable {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "code")
  private String code;

  @Column(name = "client_type")
  @Enumerated(EnumType.STRING)
  private ClientType clientType;

  @Column(name = "display_client_code")
  private String displayClientCode;

  @Column(name = "business_owner_id")
  private Integer businessOwnerId;

  @Column(name = "business_owner")
  private String businessOwner;
}
