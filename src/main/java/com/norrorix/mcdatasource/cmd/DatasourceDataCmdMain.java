package com.norrorix.mcdatasource.cmd;

import com.alibaba.fastjson.JSON;
import com.norrorix.mcdatasource.api.model.DataSourceInInfo;
import com.norrorix.mcdatasource.api.model.QueueType;
import com.norrorix.mcdatasource.api.model.RSMetaData;
import com.norrorix.mcdatasource.api.model.RsResult;
import com.norrorix.mcdatasource.api.service.ChronicleQueueService;
import com.norrorix.mcdatasource.api.service.DatasourceDataResult;
import com.norrorix.mcdatasource.api.service.DatasourceDataService;
import com.norrorix.mcdatasource.core.DataBaseType;
import com.norrorix.mcdatasource.utils.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import net.openhft.chronicle.bytes.MethodReader;
import net.openhft.chronicle.queue.ChronicleQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The data command program. As a child JVM (main, -outputPath=id) it serves a client's commands
 * from the COMMAND queue and answers on the DATA queue until close; in-process the client calls
 * connect, openQuery and close on an instance.
 */
public class DatasourceDataCmdMain {

  private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceDataCmdMain.class);

  /**
   * Null until connect succeeds; close skips null, but a query on null throws.
   */
  private Connection connection;

  /** Opens the connection that dataInfo, a DataSourceInInfo in JSON, describes. */
  static Connection openConnection(String dataInfo) throws Exception {
    // An unknown or null driverType gives NONE, whose null class name makes Class.forName throw.
    DataSourceInInfo info = JSON.parseObject(dataInfo, DataSourceInInfo.class);
    DataBaseType type = DataBaseType.getDataBaseTypyByDriverTypeAndVersion(info.getDriverType());
    Properties properties = new Properties();
    if (info.getAdvanced() != null) {
      // Advanced entries go in first so that user and password below override them.
      properties.putAll(info.getAdvanced());
    }
    // A null username throws here, as Properties rejects null values.
    properties.setProperty("user", info.getUsername());
    // Blank or null sends no password, as the tests do for root with "".
    if (!StringUtils.isBlank(info.getPassword())) {
      properties.setProperty("password", info.getPassword());
    }
    // Registers the driver from this class's loader, which in-process is the one over the cmd jars.
    Class.forName(type.driverClassName);
    return DriverManager.getConnection(
        type.getUrl(info.getHost(), info.getPort(), info.getDatabase()), properties);
  }

  /** The value of the argument that starts with prefix, or null. */
  static String arg(String[] args, String prefix) {
    for (String arg : args) {
      if (arg.startsWith(prefix)) {
        return arg.substring(prefix.length());
      }
    }
    return null;
  }

  public void connect(String dataInfo) throws Exception {
    connection = openConnection(dataInfo);
  }

  /** The rows of sql, run as given; null when it fails. */
  public RsResult openQuery(String sql) {
    // One-element holder, because the lambda can only write into an effectively final variable.
    RSMetaData[][] headering = new RSMetaData[1][];
    // Every row is buffered before returning, so memory grows with the full result.
    List<Object[]> rows = new ArrayList<>();
    try {
      // Only SQLException is caught; other exceptions, such as a missing connection, reach the
      // caller.
      query(sql, h -> headering[0] = h, rows::add);
    } catch (SQLException e) {
      LOGGER.error("查询SQL: {} 出现错误", sql, e);
      return null;
    }
    return new RsResult(headering[0], rows.iterator());
  }

  public void close() throws SQLException {
    // Does nothing if connect never succeeded.
    if (connection != null) {
      connection.close();
    }
  }

  /** Runs sql, handing on its heading and then each row with its JDBC values. */
  private void query(String sql, Consumer<RSMetaData[]> heading, Consumer<Object[]> rows)
      throws SQLException {
    // Statement and result set close even if a consumer throws.
    try (Statement statement = connection.createStatement();
        ResultSet resultSet = statement.executeQuery(sql)) {
      ResultSetMetaData metaData = resultSet.getMetaData();
      RSMetaData[] headering = new RSMetaData[metaData.getColumnCount()];
      for (int i = 0; i < headering.length; i++) {
        // JDBC columns are 1-based, so slot i reads column i + 1.
        headering[i] = new RSMetaData(metaData.getColumnLabel(i + 1), metaData.getColumnTypeName(i + 1));
      }
      // Sent before the first row, even when the result is empty.
      heading.accept(headering);
      while (resultSet.next()) {
        Object[] row = new Object[headering.length];
        for (int i = 0; i < row.length; i++) {
          // Keeps the driver's own types; for example, decimal(10,2) 1.50 stays 1.50.
          row[i] = resultSet.getObject(i + 1);
        }
        rows.accept(row);
      }
    }
  }

  public static void main(String[] args) {
    // Must be the client's id, as it names both queue folders.
    String id = arg(args, "-outputPath=");
    ChronicleQueue commands =
        ChronicleQueueService.getSingleChronicleQueueBuilderServer(QueueType.COMMAND.getPath(id));
    ChronicleQueue data = ChronicleQueueService.getSingleChronicleQueueBuilderServer(QueueType.DATA.getPath(id));
    QueueServer server = new QueueServer(
        ChronicleQueueService.getChronicleQueueInterface(data, DatasourceDataResult.class));
    // The named tailer keeps its own read position in the COMMAND queue.
    MethodReader reader = ChronicleQueueService.buildMethodReader(commands, "server", server);
    // Only close sets closed; until then each pass waits for the next command.
    while (!server.closed) {
      ChronicleQueueService.wattingRead(reader);
    }
    // Closing releases the mapped queue files; the test checks that no mapping remains.
    commands.close();
    data.close();
    LOGGER.info("closed");
  }

  /** Serves the commands read from the queue, answering each through result. */
  private static final class QueueServer implements DatasourceDataService {

    /**
     * One instance, so at most one open connection per child.
     */
    private final DatasourceDataCmdMain cmd = new DatasourceDataCmdMain();

    private final DatasourceDataResult result;

    /**
     * Set by the reader's callback on main's own thread, the thread that checks it.
     */
    private boolean closed;

    QueueServer(DatasourceDataResult result) {
      this.result = result;
    }

    @Override
    public void connect(String dataInfo) {
      try {
        cmd.connect(dataInfo);
        result.processCommandResultCode("200");
      } catch (Exception e) {
        LOGGER.error("connect failed", e);
        // valueOf sends a null message as the text "null".
        result.processCommandResultCode(String.valueOf(e.getMessage()));
      }
    }

    @Override
    public void openQuery(String sql) {
      try {
        // Uses query, not openQuery, so rows stream to the queue one by one instead of being
        // buffered.
        cmd.query(sql, headering -> {
          // The code goes out only once a heading exists, so a query that fails to run sends just
          // its error.
          result.processCommandResultCode("200");
          result.processBegin();
          result.processRSHeading(headering);
        }, row -> result.processDbData(forQueue(row)));
        // Skipped when the query throws; the error code follows any rows already sent.
        result.processEnd();
      } catch (Exception e) {
        LOGGER.error("query failed: " + sql, e);
        result.processCommandResultCode(String.valueOf(e.getMessage()));
      }
    }

    /** The queue carries a java.sql.Date or Time as a wrong value, so they go as java.time values. */
    private static Object[] forQueue(Object[] row) {
      // Changes the row in place and returns the same array.
      for (int i = 0; i < row.length; i++) {
        // Timestamp is not a java.sql.Date and passes through unchanged.
        if (row[i] instanceof java.sql.Date) {
          // For example, 2024-01-15 becomes LocalDate 2024-01-15 and prints the same.
          row[i] = ((java.sql.Date) row[i]).toLocalDate();
        } else if (row[i] instanceof java.sql.Time) {
          row[i] = ((java.sql.Time) row[i]).toLocalTime();
        }
      }
      return row;
    }

    @Override
    public void close(String code) {
      try {
        cmd.close();
      } catch (SQLException e) {
        LOGGER.error("close failed", e);
      }
      // Set even if closing the connection failed, so the child still exits.
      closed = true;
    }
  }
}
