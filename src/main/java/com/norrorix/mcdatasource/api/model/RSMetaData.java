package com.norrorix.mcdatasource.api.model;

import java.io.Serializable;

/** One column of a result set; Serializable so that an array of it crosses the queue. */
public class RSMetaData implements Serializable {

  /**
   * Both JVMs must agree on this id to read a heading off the queue.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Holds the column label, so an alias replaces the table's column name.
   */
  private final String columnName;

  private final String columnTypeName;

  public RSMetaData(String columnName, String columnTypeName) {
    this.columnName = columnName;
    this.columnTypeName = columnTypeName;
  }

  public String getColumnName() {
    return columnName;
  }

  public String getColumnTypeName() {
    return columnTypeName;
  }
}
