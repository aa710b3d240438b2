package com.norrorix.mcdatasource.core;

/** The databases a command program can open; the driverType a caller passes is the pluginId. */
public enum DataBaseType {
  MYSQL("mysql", "com.mysql.cj.jdbc.Driver", "jdbc:mysql://%s:%s/%s"),
  /** The database stands for the Presto catalog. */
  PRESTO("presto", "io.prestosql.jdbc.PrestoDriver", "jdbc:presto://%s:%s/%s"),
  /**
   * No driver class or URL: Class.forName and getUrl both fail on NONE.
   */
  NONE("", null, null);

  public final String pluginId;

  public final String driverClassName;

  private final String urlFormat;

  DataBaseType(String pluginId, String driverClassName, String urlFormat) {
    this.pluginId = pluginId;
    this.driverClassName = driverClassName;
    this.urlFormat = urlFormat;
  }

  public String getUrl(String host, String port, String database) {
    return String.format(urlFormat, host, port, database);
  }

  /** The type whose pluginId matches driverType whatever its case, else NONE. */
  public static DataBaseType getDataBaseTypyByDriverTypeAndVersion(String driverType) {
    for (DataBaseType type : values()) {
      // A null driverType matches nothing, including NONE's "", and so returns NONE.
      if (type.pluginId.equalsIgnoreCase(driverType)) {
        return type;
      }
    }
    return NONE;
  }
}
