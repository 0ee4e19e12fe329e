/*
 * Boots a Spring annotation context from the indent-service common, app and database configuration
 * classes; constructing it registers those classes and refreshes the context at once.
 */
package com.dortavik.indentservice.common;

import com.dortavik.common.config.AppConfig;
import com.dortavik.common.config.DatabaseConfig;
import com.dortavik.indentservice.common.config.IndentServiceCommonConfig;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class App {

  public static void main(String[] args) {
    new AnnotationConfigApplicationContext(
        IndentServiceCommonConfig.class, AppConfig.class, DatabaseConfig.class);
  }
}
