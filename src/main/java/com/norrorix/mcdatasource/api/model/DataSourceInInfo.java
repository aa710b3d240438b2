package com.norrorix.mcdatasource.api.model;

import java.util.Map;

/**
 * The connection a command program opens; sent to it as JSON (fastjson writes and reads it through
 * the getters and setters).
 */
public class DataSourceInInfo {

  private String host;

  /**
   * Kept as text and formatted into the URL as given.
   */
  private String port;

  private String database;

  private String username;

  /**
   * A blank or null password is left out of the connection properties.
   */
  private String password;

  /** A DataBaseType pluginId. */
  private String driverType;

  /** Extra JDBC connection properties. */
  private Map<String, String> advanced;

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public String getDatabase() {
    return database;
  }

  public void setDatabase(String database) {
    this.database = database;
  }

  public String getUsername() {
    return username;
  }

  /**
   * Must not be null: Properties rejects null values, so openConnection would throw.
   */
  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getDriverType() {
    return driverType;
  }

  public void setDriverType(String driverType) {
    this.driverType = driverType;
  }

  /**
   * Null means no extra properties; user and password are set after these and override them.
   */
  public Map<String, String> getAdvanced() {
    return advanced;
  }

  public void setAdvanced(Map<String, String> advanced) {
    this.advanced = advanced;
  }
}
