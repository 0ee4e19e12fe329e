// Replacement for the maker's shared library class com.dortavik.common.config.DatabaseConfig (not available).
package com.dortavik.common.config;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hibernate.jpa.boot.spi.TypeContributorList;
import org.hibernate.type.AbstractSingleColumnStandardBasicType;
import org.hibernate.type.descriptor.java.BigIntegerTypeDescriptor;
import org.hibernate.type.descriptor.sql.BigIntTypeDescriptor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

@Configuration
@EnableJpaRepositories(basePackages = "com.dortavik.common.repository.mysql")
public class DatabaseConfig {

  @Value("${jdbc.url}")
  private String url;

  @Value("${jdbc.username}")
  private String username;

  @Value("${jdbc.password}")
  private String password;

  @Value("${hibernate.dialect}")
  private String dialect;

  @Value("${hibernate.hbm2ddl.auto}")
  private String hbm2ddlAuto;

  @Bean
  public DataSource dataSource() {
    DriverManagerDataSource dataSource = new DriverManagerDataSource(url, username, password);
    // the databases that the entities name (schema.sql) exist before Hibernate creates the tables
    DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource("schema.sql")), dataSource);
    return dataSource;
  }

  @Bean
  public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
    LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
    factory.setDataSource(dataSource);
    factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
    factory.setPackagesToScan("com.dortavik.common.model", "com.dortavik.indentservice.common.model");
    Map<String, Object> properties = new HashMap<>();
    properties.put("hibernate.dialect", dialect);
    properties.put("hibernate.hbm2ddl.auto", hbm2ddlAuto);
    properties.put("hibernate.type_contributors", (TypeContributorList) () -> Collections.singletonList(
        (typeContributions, serviceRegistry) -> typeContributions.contributeType(new BigIntegerAsBigint())));
    factory.setJpaPropertyMap(properties);
    return factory;
  }

  @Bean
  public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
    return new JpaTransactionManager(entityManagerFactory);
  }

  /** BigInteger ids are BIGINT columns: Hibernate's default for them, decimal(19,2), can't be AUTO_INCREMENT. */
  static class BigIntegerAsBigint extends AbstractSingleColumnStandardBasicType<BigInteger> {

    BigIntegerAsBigint() {
      super(BigIntTypeDescriptor.INSTANCE, BigIntegerTypeDescriptor.INSTANCE);
    }

    @Override
    public String getName() {
      return "big_integer";
    }

    @Override
    protected boolean registerUnderJavaType() {
      return true;
    }
  }
}
