/* Stand-in for jOOQ (stubs/, see README): a field given as plain SQL. */
package org.jooq;

public final class Field {

  final String sql;

  public Field(String sql) {
    this.sql = sql;
  }
}
