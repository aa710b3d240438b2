/*
 * Database client that either calls the command class inside this JVM by reflection, or runs it in
 * a child JVM and talks to it over two Chronicle queues named by a random id. In child mode, calls
 * go out through the dds proxy on the COMMAND queue. Replies come back on the DATA queue, where
 * methodReader feeds them into ddri, and each request is followed by a wattingRead for its result
 * code. connect must succeed before openQuery or openSampleQuery is used, and close shuts down the
 * child or the local command object.
 */
package com.norrorix.datasource.cli;

import com.norrorix.mcdatasource.api.model.QueueType;
import com.norrorix.mcdatasource.api.model.SampleQuery;
import com.norrorix.mcdatasource.api.service.ChronicleQueueService;
import com.norrorix.mcdatasource.api.service.DatasourceDataService;
import com.norrorix.mcdatasource.core.DataBaseType;
import com.norrorix.mcdatasource.utils.StringUtils;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import net.openhft.chronicle.bytes.MethodReader;
import net.openhft.chronicle.core.io.IOTools;
import net.openhft.chronicle.queue.ChronicleQueue;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasourceDatabaseCli extends DatasourceBaseCli implements DatasourceDataCli, Closeable {

  private String id;

  private Thread dbThread;

  private ChronicleQueue in;

  private ChronicleQueue out;

  private DatasourceDataResultImpl ddri;

  private DatasourceDataService dds;

  private MethodReader methodReader;

  private String pathin;

  private String pathout;

  private static final String JAVAMAINNAME = "com.norrorix.mcdatasource.cmd.DatasourceDataCmdMain";

  private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceDatabaseCli.class);

  public DatasourceDatabaseCli(String type, String host, String db, String port, String user, String pass)
      throws Exception {
    super(type, host, db, port, user, pass, false);
  }

  public DatasourceDatabaseCli(String type, String host, String db, String port, String user, String pass,
      Properties advanced)
      throws Exception {
    super(type, host, db, port, user, pass, false, advanced);
  }

  public DatasourceDatabaseCli(String type, String host, String db, String port, String user, String pass,
      boolean localJvm)
      throws Exception {
    super(type, host, db, port, user, pass, localJvm);
  }

  public DatasourceDatabaseCli(String type, String host, String db, String port, String user, String pass,
      boolean localJvm, Properties advanced)
      throws Exception {
    super(type, host, db, port, user, pass, localJvm, advanced);
  }

  /**
   * Runs from the base constructor, before this class's field initializers run. These fields must
   * therefore keep having no initializers, or the values set here would be overwritten with
   * defaults.
   */
  @Override
  protected void init() {
    if(!localJvm){
      id = UUID.randomUUID().toString();
      LOGGER.info("id:"+id);
      // The id is also passed to the child as -outputPath by appedParm.
      pathin = QueueType.DATA.getPath(id);
      pathout = QueueType.COMMAND.getPath(id);
      out = ChronicleQueueService.getSingleChronicleQueueBuilderServer(pathout);
      in = ChronicleQueueService.getSingleChronicleQueueBuilderServer(pathin);
      dds = ChronicleQueueService.getChronicleQueueInterface(out, DatasourceDataService.class);
      ddri = new DatasourceDataResultImpl();
      methodReader = ChronicleQueueService
          .buildMethodReader(in, "client", ddri);
      ddri.setMethodReader(methodReader);
    }
  }

  /**
   * A result code other than "200" closes the client and throws. With autoClose, a successful
   * connection is closed at once, which serves as a connection test.
   */
  @Override
  public void connect(boolean autoClose) throws Exception {
    String commandResultCode="";
    if(localJvm){
      commandResultCode=localJvmConnect();
    }else{
      commandResultCode =startJvmConnect();
    }
    if (!"200".equalsIgnoreCase(commandResultCode)) {
      LOGGER.error("【客户端】连接失败:{}", commandResultCode);
      close();
      throw new Exception("连接错误,原因：" + commandResultCode);
    }
    if (autoClose) {
       close();
      LOGGER.info("【客户端】测试连接成功....");
    }else{
      LOGGER.info("【客户端】连接成功....");
    }

  }

  /**
   * Returns "200" when the reflective connect(String) call returns normally. Otherwise it returns
   * the reflection error message, or a fixed message when connect itself threw, and the caller
   * treats either as a failure.
   */
  private String localJvmConnect() {
    String commandResultCode="";
    try {
      if(cmdClass==null || cmdObj==null){
         return "请初始化本地jvm";
      }
      cmdClass.getMethod("connect", String.class).invoke(cmdObj, dataInfo);
      commandResultCode = "200";
    } catch (SecurityException | NoSuchMethodException | IllegalArgumentException |
             IllegalAccessException e) {
      LOGGER.error("【客户端】连接服务器失败" + e.getMessage());
      commandResultCode = e.getMessage();
    }catch (InvocationTargetException ee){
      LOGGER.error("【客户端】连接服务器失败", ee.getTargetException());
      commandResultCode = "连接数据库异常";
    }
    return commandResultCode;
  }

  private String startJvmConnect(){
    // startJvm blocks while relaying the child's output, so it runs on its own thread while this
    // thread sends connect and waits for the reply.
    dbThread = new Thread(() -> {try {
      startJvm("connect");
      } catch (Exception e) {
      e.printStackTrace();
      }
      });
    dbThread.start();
    LOGGER.info("【客户端】准备连接数据库....");
    dds.connect(dataInfo);
    LOGGER.info("【客户端】监测连接异常....");
    ChronicleQueueService.wattingRead(methodReader);
    return ddri.getCommandResultCode();
  }

  @Override
  public RsResult openQuery(String sql) throws Exception {
    if(localJvm){
      // The local command object returns its own RsResult type, which is re-wrapped here; a null
      // result is reported as a query error.
      com.norrorix.mcdatasource.api.model.RsResult rsResult =
          (com.norrorix.mcdatasource.api.model.RsResult)cmdClass.getMethod("openQuery", String.class)
          .invoke(cmdObj, sql);
      if(rsResult==null){
        throw new Exception("查询SQL: "+sql+" 出现错误");
      }
      return new RsResult(rsResult.getHeadering(), rsResult.getIterator());
    }
    dds.openQuery(sql);
    LOGGER.info("【客户端】监测查询状态....");
    // One message is read for the query's result code before getResult streams the rows.
    ChronicleQueueService.wattingRead(methodReader);
    String commandResultCode = ddri.getCommandResultCode();
    if (!"200".equalsIgnoreCase(commandResultCode)) {
      LOGGER.error("【客户端】查询失败:{}", commandResultCode);
      throw new Exception("查询错误,原因：" + commandResultCode);
    }
    LOGGER.info("【客户端】查询成功....");
    return ddri.getResult(ddri);
  }

  @Override
  public RsResult openSampleQuery(SampleQuery sampleQuery) throws Exception {
    // Renders SELECT * from category.schema.table with LIMIT, with values inlined into the SQL
    // text. For Presto, backtick quoting is turned into double quotes, so `c`.`s`.`t` becomes
    // "c"."s"."t".
    DSLContext dslContext = DSL.using(chooseDialect(dataSourceInInfo.getDriverType()));
    String sql = dslContext.select(DSL.field("*"))
        .from(DSL.table(
            DSL.name(sampleQuery.getCategoryName()).append(sampleQuery.getSchemaName())
                .append(sampleQuery.getTableName())))
        .limit(sampleQuery.getLimit())
        .getSQL(true);
    if (DataBaseType.PRESTO.pluginId.equalsIgnoreCase(
        dataSourceInInfo.getDriverType())) {
      sql = sql.replaceAll("`", "\"");
    }
    return openQuery(sql);
  }

  /**
   * Picks the SQLDialectProvider constant whose name equals driverType, ignoring case; a blank or
   * unmatched type falls back to MYSQL.
   */
  private static SQLDialectProvider chooseDialect(String driverType) {
    SQLDialectProvider sqlDialectProvider = SQLDialectProvider.MYSQL;
    if (!StringUtils.isBlank(driverType)) {
      return Arrays.stream(SQLDialectProvider.values())
          .filter(v -> v.name().equalsIgnoreCase(driverType)).findFirst()
          .orElse(sqlDialectProvider);
    }
    return sqlDialectProvider;
  }

  /**
   * Adds the home directory and the queue id that init() created.
   */
  @Override
  public void appedParm(List<String> parm, String action) {
    parm.add(new StringBuilder("-homepath=")
        .append(System.getProperty("MCDATASOURCE_HOME", System.getProperty("user.dir"))).toString());
    parm.add(new StringBuffer().append("-outputPath=").append(id).toString());
  }

  @Override
  public String getMT() {
    return JAVAMAINNAME;
  }

  @Override
  public void close() throws IOException {
    // Local mode calls the command object's close() reflectively. An exception thrown by that
    // close is rethrown as IOException, while other reflection errors are only printed.
    if (localJvm) {
      try {
        cmdClass.getMethod("close").invoke(cmdObj);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        throw new IOException(e.getTargetException());
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
    }else if (!out.isClosed()) {
      // Tells the child to shut down, then closes this side's queues before their directories are
      // removed; a second close finds them closed and does nothing.
      dds.close("200");
      in.close();
      out.close();
      try {
        IOTools.deleteDirWithFiles(pathin, 2);
        IOTools.deleteDirWithFiles(pathout, 2);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
