/*
 * Extends the Client model with a rule-block flag and reason; the generated toString and all-args
 * constructor cover only these two fields, not inherited ones.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.model.Client;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ClientUIDto extends Client {

  private Boolean ruleBlocked;
  private String ruleBlockedReason;
}
