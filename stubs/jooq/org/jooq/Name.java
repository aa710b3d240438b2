/* Stand-in for jOOQ (stubs/, see README): a qualified name; null or empty parts are left out. */
package org.jooq;

import java.util.ArrayList;
import java.util.List;

public final class Name {

  final List<String> parts = new ArrayList<>();

  public Name(String part) {
    append(part);
  }

  public Name append(String part) {
    if (part != null && !part.isEmpty()) {
      parts.add(part);
    }
    return this;
  }
}
