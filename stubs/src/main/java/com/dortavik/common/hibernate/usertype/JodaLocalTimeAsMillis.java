// Replacement for the maker's shared library class com.dortavik.common.hibernate.usertype.JodaLocalTimeAsMillis (not available).
package com.dortavik.common.hibernate.usertype;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.joda.time.LocalTime;

/** A Joda {@link LocalTime} stored as milliseconds of the day in an INTEGER column. */
public class JodaLocalTimeAsMillis extends ImmutableUserType {

  @Override
  public int[] sqlTypes() {
    return new int[] {Types.INTEGER};
  }

  @Override
  public Class returnedClass() {
    return LocalTime.class;
  }

  @Override
  public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
      throws SQLException {
    int millisOfDay = rs.getInt(names[0]);
    return rs.wasNull() ? null : LocalTime.fromMillisOfDay(millisOfDay);
  }

  @Override
  public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
      throws SQLException {
    if (value == null) {
      st.setNull(index, Types.INTEGER);
    } else {
      st.setInt(index, ((LocalTime) value).getMillisOfDay());
    }
  }
}
