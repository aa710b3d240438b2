/*
 * A plain holder of a sample request: the qualified table name and a row cap, read by whatever
 * builds the sample query.
 */
package com.norrorix.mcdatasource.api.model;

/** The first rows of categoryName.schemaName.tableName, at most limit of them. */
public class SampleQuery {

  private String categoryName;

  private String schemaName;

  private String tableName;

  /**
   * An int, so a request whose limit is never set carries 0.
   */
  private int limit;

  public String getCategoryName() {
    return categoryName;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public int getLimit() {
    return limit;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }
}
