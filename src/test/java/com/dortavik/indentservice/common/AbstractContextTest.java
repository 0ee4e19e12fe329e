/*
 * Base class for the integration tests. It builds the Spring context from the common, app and
 * database configurations and calls StandInServer.start once, when the class is initialized.
 * Before each test it lists the base tables of the current schema and of dortavik_finance and
 * truncates them all on a single connection.
 */
package com.dortavik.indentservice.common;

import com.dortavik.common.config.AppConfig;
import com.dortavik.common.config.DatabaseConfig;
import com.dortavik.indentservice.common.config.IndentServiceCommonConfig;
import com.dortavik.standin.StandInServer;

import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The context as {@link App} builds it, against MariaDB, with the stand-in for the outside servers
 * started in-process first. Every test starts on empty tables and sets up its own data.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = {IndentServiceCommonConfig.class, AppConfig.class, DatabaseConfig.class})
public abstract class AbstractContextTest {

  // A fixed +05:30 offset with no daylight rules.
  protected static final DateTimeZone IST = DateTimeZone.forOffsetHoursMinutes(5, 30);
  // One hour in milliseconds.
  protected static final long HOUR = 3600000L;

  static {
    StandInServer.start();
  }

  @Autowired
  protected DataSource dataSource;

  protected JdbcTemplate jdbc;

  @Before
  public void emptyTables() {
    jdbc = new JdbcTemplate(dataSource);
    // Names come back schema-qualified and wrapped in backticks. Views are left out because only
    // base tables are selected.
    List<String> tables = jdbc.queryForList("SELECT CONCAT('`', table_schema, '`.`', table_name, '`')"
        + " FROM information_schema.tables WHERE table_type = 'BASE TABLE'"
        + " AND table_schema IN (DATABASE(), 'dortavik_finance')", String.class);
    // The work runs on one connection because FOREIGN_KEY_CHECKS is a session setting; it only
    // affects truncates issued on that same connection.
    jdbc.execute((ConnectionCallback<Void>) connection -> {
      try (Statement statement = connection.createStatement()) {
        // With checks off, tables can be truncated in any order even when their rows reference
        // each other.
        statement.execute("SET FOREIGN_KEY_CHECKS = 0");
        for (String table : tables) {
          statement.execute("TRUNCATE TABLE " + table);
        }
      }
      return null;
    });
  }
}
