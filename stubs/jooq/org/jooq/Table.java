/* Stand-in for jOOQ (stubs/, see README): a table named by a qualified name. */
package org.jooq;

public final class Table {

  final Name name;

  public Table(Name name) {
    this.name = name;
  }
}
