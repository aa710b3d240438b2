/*
 * Builds a DataSourceInInfo from connection arguments, serializes it to JSON, and prepares to run
 * a command main class named by the subclass, either inside this JVM or in a child java process.
 * The constructor sets the order: localJvm is stored, then the subclass init() runs, then the
 * connection info and its advanced properties are built. Only in local mode is the command class
 * then loaded from the jars under {home}/cmd and instantiated. In child mode, startJvm launches
 * that class with a wildcard class path and relays its merged output to the log. The home
 * directory is the MCDATASOURCE_HOME system property, or user.dir when it is unset.
 */
package com.norrorix.datasource.cli;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSONObject;
import com.norrorix.mcdatasource.api.model.DataSourceInInfo;
import com.norrorix.mcdatasource.core.DataBaseType;
import com.norrorix.mcdatasource.core.DatasourceConstant;
import com.norrorix.mcdatasource.model.db.exception.DatabaseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DatasourceBaseCli {

  /**
   * JSON form of dataSourceInInfo, rebuilt by buildDataSourceInInfo; it is the argument the
   * subclass hands to the command class's connect.
   */
  protected String dataInfo;

  protected DataSourceInInfo dataSourceInInfo;

  private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceDatabaseCli.class);

  protected boolean localJvm;

  /**
   * Set only when localJvm is true, so this and cmdObj stay null in child-process mode.
   */
  protected Class<?> cmdClass;

  protected Object cmdObj;

  protected abstract void init();

  public DatasourceBaseCli(String type, String host, String db, String port, String user, String pass,
      boolean localJvm)
      throws Exception {
    this(type, host, db, port, user, pass, localJvm, null);
  }

  public DatasourceBaseCli(String type, String host, String db, String port, String user, String pass,
      boolean localJvm, Properties advanced)
      throws Exception {
    // Must be set before init(), because subclass init() branches on it; init() also runs before
    // dataSourceInInfo exists, so it cannot read connection data.
    this.localJvm=localJvm;
    init();
    buildDataSourceInInfo(type, host, db, port, user, pass, advanced);
    if(localJvm) {
      cmdClass = loadClass();
      cmdObj=cmdClass.newInstance();
    }
  }

  /**
   * Turns one advanced property holding Base64 Kerberos content into a temp file. This happens
   * only when the key appears in KERBOS_CONTENT_KEYS_MAP and advanced does not already carry the
   * mapped key; the content is then decoded, written to a new temp file, and the file's path is
   * stored in map under the mapped key. Returns true only in that case, and false tells the caller
   * to copy the property as-is. Write failures are logged and rethrown.
   */
  protected boolean handle4Kerbos(String content, Map<String, String> map, String key, Properties advanced)
      throws IOException {
    if (DatasourceConstant.KERBOS_CONTENT_KEYS_MAP.containsKey(key)
        && !advanced.containsKey(DatasourceConstant.KERBOS_CONTENT_KEYS_MAP.get(key))) {
      String prefix = DatasourceConstant.KERBOS_CONTENT_KEYS_PREFIX_MAP.get(key);
      String suffix = DatasourceConstant.KERBOS_CONTENT_KEYS_SUFFIX_MAP.get(key);
      try {
        Path temp = Files.createTempFile(prefix, suffix);
        Files.write(temp, Base64.decode(content.getBytes(StandardCharsets.ISO_8859_1)),
            StandardOpenOption.WRITE);
        map.put(DatasourceConstant.KERBOS_CONTENT_KEYS_MAP.get(key), temp.toString());
        return true;
      } catch (IOException e) {
        LOGGER.error("handle4Kerbos failed", e);
        throw e;
      }
    }
    return false;
  }

  /**
   * Builds the advanced map that replaces dataSourceInInfo's: Kerberos content keys become
   * temp-file paths and other keys are copied. With the Presto driver type and AuthenticationType
   * AUTH_USER (any case), each copied key is removed again right after it is put and the password
   * is cleared, so only Kerberos-derived entries remain.
   */
  protected void handle4Advanced(DataSourceInInfo dataSourceInInfo, Properties advanced)
      throws IOException {
    Map<String, String> map = new HashMap<>();
    for (Object o : advanced.keySet()) {
      String key = o.toString();
      if (!handle4Kerbos(advanced.getProperty(key), map, key, advanced)) {
        String authenticationType = advanced.getProperty("AuthenticationType");
        map.put(key, advanced.getProperty(key));
        if (authenticationType != null && authenticationType.length() > 0
            && (DataBaseType.PRESTO.pluginId.equalsIgnoreCase(
            dataSourceInInfo.getDriverType()))
            && "AUTH_USER".equalsIgnoreCase(authenticationType)) {
          dataSourceInInfo.setPassword(null);
          map.remove(key);
        }
      }
    }
    dataSourceInInfo.setAdvanced(map);
  }

  protected void buildDataSourceInInfo(String type, String host, String db, String port, String user, String pass, Properties advanced)
        throws IOException {
    dataSourceInInfo = new DataSourceInInfo();
    dataSourceInInfo.setDatabase(db);
    dataSourceInInfo.setHost(host);
    dataSourceInInfo.setDriverType(type);
    dataSourceInInfo.setUsername(user);
    dataSourceInInfo.setPort(port);
    dataSourceInInfo.setPassword(pass);
    if (advanced != null && !advanced.isEmpty()) {
      handle4Advanced(dataSourceInInfo, advanced);
    }
    // Serialized only after advanced handling, so dataInfo carries the temp-file paths and any
    // cleared password.
    dataInfo = JSONObject.toJSON(dataSourceInInfo).toString();
  }

  public abstract void appedParm(List<String> parm, String action);

  public abstract String getMT();

  protected String getClassPath() throws Exception {
    String driverType = dataSourceInInfo.getDriverType();
    String version = dataSourceInInfo.getAdvanced() != null ? dataSourceInInfo
        .getAdvanced().get("version") : "";
    DataBaseType dataBaseType = DataBaseType
        .getDataBaseTypyByDriverTypeAndVersion(driverType);
    if (dataBaseType == DataBaseType.NONE){
      throw new Exception("版本不支持"+ driverType+ " "+version);
    }
    String datasourceHome = System.getProperty("MCDATASOURCE_HOME",
        System.getProperty("user.dir"));
    StringBuffer sbf = new StringBuffer();
    sbf.append(datasourceHome).append(File.separator).append("lib").append(File.separator)
        .append("*").append(DatasourceConstant.getClassPathSpilt());

    sbf.append(datasourceHome).append(File.separator)
        .append("cmd").append(File.separator)
        .append("*").append(DatasourceConstant.getClassPathSpilt());

    sbf.append(datasourceHome).append(File.separator)
        .append("cmd").append(File.separator).append("lib").append(File.separator)
        .append("*");
    LOGGER.info("class path:{}",sbf.toString());
    return sbf.toString();
  }

  /**
   * Collects jar URLs for the in-process class loader from {home}/cmd and {home}/cmd/lib only, not
   * from {home}/lib. An unsupported driver type throws DatabaseException. A failure while listing
   * is printed, and the URLs found so far are returned, possibly none.
   */
  protected URL[] getClassUrl() throws DatabaseException {
      String driverType = dataSourceInInfo.getDriverType();
      String version = dataSourceInInfo.getAdvanced() != null ? dataSourceInInfo
          .getAdvanced().get("version") : "";
      DataBaseType dataBaseType = DataBaseType
          .getDataBaseTypyByDriverTypeAndVersion(driverType);
      if (dataBaseType == DataBaseType.NONE){
          throw new DatabaseException("版本不支持"+ driverType+ " "+version);
      }
      String datasourceHome = System.getProperty("MCDATASOURCE_HOME", System.getProperty("user.dir"));
      List<URL> urls = new ArrayList<>();
      try {
          // jar包位于 {home}/cmd/ 与 {home}/cmd/lib/
          addPathToClassPath(urls, new StringBuilder(datasourceHome)
                  .append(File.separator).append("cmd").append(File.separator).toString());
          addPathToClassPath(urls, new StringBuilder(datasourceHome)
                  .append(File.separator).append("cmd").append(File.separator)
                  .append("lib").append(File.separator).toString());
      } catch (Exception e) {
          e.printStackTrace();
      }
      return urls.toArray(new URL[urls.size()]);

  }

    /**
     * 添加依赖的jar包到classpath
     */
  private void addPathToClassPath(List<URL> urls, String libDir) throws Exception {
      File dependencyDirectory = new File(libDir);
      // listFiles returns null when the path is not a readable directory, so a missing folder adds
      // nothing; subfolders are not searched.
      File[] files = dependencyDirectory.listFiles();
      if (files != null){
          for (File file : files) {
              if (file.getName().endsWith(".jar")){
                  urls.add(file.toURL());
              }
          }
      }
  }

  /**
   * Builds the command line {java.home}/bin/java -cp <getClassPath()> <getMT()>, followed by the
   * arguments that appedParm adds for the action.
   */
  protected ProcessBuilder biuldProcessBuilder(String action) throws Exception {
    List<String> parms = new ArrayList<>();
    parms.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    parms.add("-cp");
    parms.add(getClassPath());
    parms.add(getMT());
    this.appedParm(parms, action);
    return new ProcessBuilder(parms);
  }

  /**
   * Runs the child synchronously and blocks until the child closes its output, so a caller that
   * must keep talking to the child runs this on another thread. Stderr is merged into stdout so
   * that one reader drains both streams.
   */
  protected void startJvm(String action) throws Exception {
    ProcessBuilder processBuilder = biuldProcessBuilder(action);
    processBuilder.redirectErrorStream(true);
    processBuilder.command().forEach(ob -> LOGGER.info(ob + ' '));
    Process start = processBuilder.start();
    try (InputStream inputStream = start.getInputStream();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream,
            DatasourceConstant.is_windows ? "gbk" : "utf-8")) {
      int len = -1;
      char[] c = new char[1024];
      while ((len = inputStreamReader.read(c)) != -1) {
        String s = new String(c, 0, len);
        // Drops the text up to two characters past the first '-'. For example, "INFO - ready\r\n"
        // becomes "ready\r\n", and the trimming below then turns it into "ready".
        int b = s.indexOf("-");
        if (b > -1) {
          s = s.substring(b + 2, s.length());
        }
        // Trailing trimming removes only the line break, "\r\n" or "\n".
        if (s.length() > 4) {
          if (s.endsWith("\r\n")) {
            s = s.substring(0, s.length() - 2);
          }
        }
        if(s.length()>2){
          if (s.endsWith("\n")) {
            s = s.substring(0, s.length() - 1);
          }
        }
        LOGGER.info(s);
      }
    }catch (IOException e){
      // A read failure is logged and swallowed; the child process is left running.
      LOGGER.error("startJvm error",e);
    }
  }


  /**
   * The loader's parent is the thread context class loader, which is asked first, so classes it
   * can already see take precedence over the command jars. Throws DatabaseException when no jar
   * was found under {home}/cmd.
   */
  protected Class<?>  loadClass() throws DatabaseException, ClassNotFoundException {
    URL[] urls = getClassUrl();
    if(urls == null || urls.length < 1){
      throw new DatabaseException("请设置mcdatasource 程序位置,即 System.setProperty(DatasourceConstant.MCDATASOURCE_HOME,{mcdatasource位置}");
    }
    ClassLoader urlClassLoader = new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
    return urlClassLoader.loadClass(getMT());
  }
}
