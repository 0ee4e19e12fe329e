// Replacement for the maker's shared library class com.dortavik.common.hibernate.usertype.JodaLocalTimeAsMillis (not available).
package com.dortavik.common.hibernate.usertype;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;
import org.joda.time.LocalTime;

/** A Joda {@link LocalTime} stored as milliseconds of the day in an INTEGER column. */
public class JodaLocalTimeAsMillis implements UserType {

  @Override
  public int[] sqlTypes() {
    return new int[] {Types.INTEGER};
  }

  @Override
  public Class returnedClass() {
    return LocalTime.class;
  }

  @Override
  public boolean equals(Object x, Object y) {
    return Objects.equals(x, y);
  }

  @Override
  public int hashCode(Object x) {
    return Objects.hashCode(x);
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

  @Override
  public Object deepCopy(Object value) {
    return value;
  }

  @Override
  public boolean isMutable() {
    return false;
  }

  @Override
  public Serializable disassemble(Object value) {
    return (Serializable) value;
  }

  @Override
  public Object assemble(Serializable cached, Object owner) {
    return cached;
  }

  @Override
  public Object replace(Object original, Object target, Object owner) {
    return original;
  }
}
