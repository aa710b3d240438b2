/* Stand-in for jOOQ (stubs/, see README): the static factories this project calls. */
package org.jooq.impl;

import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.Name;
import org.jooq.SQLDialect;
import org.jooq.Table;

public class DSL {

  protected DSL() {
  }

  public static DSLContext using(SQLDialect dialect) {
    return new DSLContext(dialect);
  }

  public static Field field(String sql) {
    return new Field(sql);
  }

  public static Table table(Name name) {
    return new Table(name);
  }

  public static Name name(String name) {
    return new Name(name);
  }
}
