package com.dortavik.indentservice.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The context as {@link App} builds it starts against MariaDB and creates the tables. */
public class AppTest extends AbstractContextTest {

  @Test
  public void contextStartsAndCreatesTables() {
    // Each count is 1 only if the table exists; the second table lives in the separate finance
    // schema.
    assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.tables"
        + " WHERE table_schema = DATABASE() AND table_name = 'hub_zone_map'", Integer.class));
    assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.tables"
        + " WHERE table_schema = 'dortavik_finance' AND table_name = 'client_route_billing_detail'", Integer.class));
  }
}
