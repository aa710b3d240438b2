package com.norrorix.mcdatasource.api.model;

import org.apache.metamodel.schema.MutableSchema;

/** A schema whose tables and columns are copied out, so that it outlives the connection. */
public class CustomMutableSchema extends MutableSchema {

  /**
   * Kept fixed so serialized copies still read after recompiling.
   */
  private static final long serialVersionUID = 1L;

  public CustomMutableSchema(String name) {
    super(name);
  }
}
