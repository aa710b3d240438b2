/*
 * Stand-in for jOOQ (stubs/, see README): renders select .. from .. limit .. in one dialect, as
 * jOOQ does for the calls this project makes.
 */
package org.jooq;

import java.util.stream.Collectors;

public final class DSLContext {

  private final SQLDialect dialect;

  public DSLContext(SQLDialect dialect) {
    this.dialect = dialect;
  }

  public Select select(Field field) {
    return new Select(field);
  }

  public final class Select {

    private final Field field;
    private Table table;
    private Number limit;

    private Select(Field field) {
      this.field = field;
    }

    public Select from(Table table) {
      this.table = table;
      return this;
    }

    public Select limit(Number limit) {
      this.limit = limit;
      return this;
    }

    /** With inline false the limit is rendered as a bind variable. */
    public String getSQL(boolean inline) {
      StringBuilder sql = new StringBuilder("select ").append(field.sql);
      if (table != null) {
        sql.append(" from ")
            .append(table.name.parts.stream().map(dialect::quote).collect(Collectors.joining(".")));
      }
      if (limit != null) {
        // Every dialect gets limit here; jOOQ renders other forms for some, such as Oracle's fetch
        // next.
        sql.append(" limit ").append(inline ? limit.toString() : "?");
      }
      return sql.toString();
    }
  }
}
