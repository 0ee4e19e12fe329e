package com.dortavik.indentservice.common;

import static org.junit.Assert.assertEquals;

import com.dortavik.common.config.AppConfig;
import com.dortavik.common.config.DatabaseConfig;
import com.dortavik.indentservice.common.config.IndentServiceCommonConfig;

import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** The context as {@link App} builds it, against MariaDB. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = {IndentServiceCommonConfig.class, AppConfig.class, DatabaseConfig.class})
public class AppTest {

  @Autowired
  private DataSource dataSource;

  @Test
  public void contextStartsAndCreatesTables() {
    JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.tables"
        + " WHERE table_schema = DATABASE() AND table_name = 'hub_zone_map'", Integer.class));
    assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.schemata"
        + " WHERE schema_name = 'dortavik_finance'", Integer.class));
  }
}
