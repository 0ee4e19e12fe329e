/*
 * Spring configuration that enables JPA repositories and annotation-driven transactions, scans the
 * common package for components, and exposes one shared executor bean.
 */
package com.dortavik.indentservice.common.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableJpaRepositories(basePackages = "com.dortavik.indentservice.common.repository")
@EnableTransactionManagement
@ComponentScan("com.dortavik.indentservice.common")
public class IndentServiceCommonConfig {

  /**
   * When the context closes Spring calls shutdown, so queued tasks still finish but new
   * submissions are rejected.
   */
  @Bean(destroyMethod = "shutdown")
  public ExecutorService taskExecutor() {
    // A fixed pool runs at most four tasks at once, and extra submissions wait in an unbounded
    // queue.
    return Executors.newFixedThreadPool(4);
  }
}
