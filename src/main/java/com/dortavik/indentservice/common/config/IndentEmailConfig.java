/*
 * Spring component whose two fields are injected from the indent.email username and password
 * properties when the bean is created; Lombok adds getters for both.
 */
package com.dortavik.indentservice.common.config;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Getter
public class IndentEmailConfig {

    @Value("${indent.email.username}")
    public String indentEmailUsername;

    @Value("${indent.email.password}")
    public String indentEmailPassword;
}
