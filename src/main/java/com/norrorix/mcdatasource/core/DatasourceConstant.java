package com.norrorix.mcdatasource.core;

import java.io.File;
import java.util.Map;

public final class DatasourceConstant {

  /**
   * Read once, when the class loads.
   */
  public static final boolean is_windows =
      System.getProperty("os.name").toLowerCase().startsWith("windows");

  /**
   * Kerberos file contents (Base64) that a caller may pass among the advanced options, mapped to
   * the connection property (presto-jdbc's) that takes the path of a file holding them.
   */
  public static final Map<String, String> KERBOS_CONTENT_KEYS_MAP = Map.of(
      "KerberosConfigContent", "KerberosConfigPath",
      "KerberosKeytabContent", "KerberosKeytabPath");

  /**
   * The name start and end of the file written for each content key; the test expects a config
   * path ending in .conf.
   */
  public static final Map<String, String> KERBOS_CONTENT_KEYS_PREFIX_MAP = Map.of(
      "KerberosConfigContent", "krb5",
      "KerberosKeytabContent", "keytab");

  public static final Map<String, String> KERBOS_CONTENT_KEYS_SUFFIX_MAP = Map.of(
      "KerberosConfigContent", ".conf",
      "KerberosKeytabContent", ".keytab");

  private DatasourceConstant() {
  }

  /** The separator of a class path on this system. */
  public static String getClassPathSpilt() {
    // ";" on Windows, ":" elsewhere.
    return File.pathSeparator;
  }
}
