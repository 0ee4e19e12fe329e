// Replacement for the maker's shared library class com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis (not available).
package com.dortavik.common.hibernate.usertype;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.joda.time.DateTime;

/** A Joda {@link DateTime} stored as epoch milliseconds in a BIGINT column. */
public class JodaDateTimeAsMillis extends ImmutableUserType {

  @Override
  public int[] sqlTypes() {
    return new int[] {Types.BIGINT};
  }

  @Override
  public Class returnedClass() {
    return DateTime.class;
  }

  @Override
  public boolean equals(Object x, Object y) {
    if (x == null || y == null) {
      return x == y;
    }
    return ((DateTime) x).getMillis() == ((DateTime) y).getMillis();
  }

  @Override
  public int hashCode(Object x) {
    return Objects.hashCode(x == null ? null : ((DateTime) x).getMillis());
  }

  @Override
  public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
      throws SQLException {
    long millis = rs.getLong(names[0]);
    return rs.wasNull() ? null : new DateTime(millis);
  }

  @Override
  public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
      throws SQLException {
    if (value == null) {
      st.setNull(index, Types.BIGINT);
    } else {
      st.setLong(index, ((DateTime) value).getMillis());
    }
  }
}
