package com.norrorix.datasource.cli;

import org.jooq.DSLContext;

/**
 * jOOQ {@link org.jooq.impl.DSL} with an extra factory that takes its dialect from a
 * {@link SQLDialectProvider}.
 */
public class DSL extends org.jooq.impl.DSL {

  /**
   * Resolves the dialect once from the provider; a null provider fails here with a
   * NullPointerException.
   */
  public static DSLContext using(SQLDialectProvider dialectProvider) {
    return using(dialectProvider.getSqlDialect());
  }
}
