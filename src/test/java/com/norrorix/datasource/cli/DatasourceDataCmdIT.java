package com.norrorix.datasource.cli;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrorix.mcdatasource.api.model.QueueType;
import com.norrorix.mcdatasource.api.model.RSMetaData;
import com.norrorix.mcdatasource.api.model.SampleQuery;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The data jobs against MariaDB, through a child JVM (false) and in-process (true). */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DatasourceDataCmdIT {

  /**
   * Runs the statements in order on one Statement and reads no results; any failure aborts the
   * rest.
   */
  static void execute(String url, String... sql) throws Exception {
    try (Connection connection = DriverManager.getConnection(url);
        Statement statement = connection.createStatement()) {
      for (String s : sql) {
        statement.execute(s);
      }
    }
  }

  static List<String> rows(RsResult result) {
    List<String> rows = new ArrayList<>();
    result.getIterator().forEachRemaining(row -> rows.add(Arrays.toString(row)));
    return rows;
  }

  @BeforeAll
  static void createTable() throws Exception {
    // Dropping first makes a rerun start from exactly three rows. The third row has a null
    // datetime, to check that nulls cross intact.
    execute("jdbc:mysql://127.0.0.1:3306/test?user=root", "drop table if exists it_data",
        "create table it_data (id int, name varchar(20), amount decimal(10,2), born date, seen datetime)",
        "insert into it_data values (1, 'a', 1.50, '2024-01-15', '2024-01-15 10:11:12'),"
            + " (2, 'b', 2.25, '1999-12-31', '2000-01-01 08:00:00'), (3, 'c', 3.00, '2010-06-01', null)");
  }

  private static DatasourceDatabaseCli cli(boolean localJvm, String password) throws Exception {
    return new DatasourceDatabaseCli("mysql", "127.0.0.1", "test", "3306", "root", password, localJvm);
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void connectsAndRefusesAWrongPassword(boolean localJvm) throws Exception {
    // The empty password is accepted here, while a wrong one must fail with the connection-error
    // prefix in both modes.
    cli(localJvm, "").connect(true);
    Exception e = assertThrows(Exception.class, () -> cli(localJvm, "wrong").connect(false));
    assertTrue(e.getMessage().startsWith("连接错误,原因："), e.getMessage());
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void queriesRowsThenFailsOnBadSqlThenQueriesAgain(boolean localJvm) throws Exception {
    DatasourceDatabaseCli cli = cli(localJvm, "");
    cli.connect(false);
    try {
      RsResult result = cli.openQuery("select * from it_data order by id");
      assertArrayEquals(new String[] {"id", "name", "amount", "born", "seen"},
          Arrays.stream(result.getHeadering()).map(RSMetaData::getColumnName).toArray());
      // The expected strings show how values arrive: the decimal keeps its scale (1.50), a date
      // prints as 2024-01-15, and a datetime prints as a LocalDateTime does, dropping zero seconds
      // (2000-01-01T08:00). A null stays null.
      assertEquals(List.of("[1, a, 1.50, 2024-01-15, 2024-01-15T10:11:12]",
          "[2, b, 2.25, 1999-12-31, 2000-01-01T08:00]", "[3, c, 3.00, 2010-06-01, null]"), rows(result));
      Exception e = assertThrows(Exception.class, () -> cli.openQuery("select * from no_such_table"));
      // The message prefix differs by mode, so each path's error wording is checked separately.
      assertTrue(e.getMessage().startsWith(localJvm ? "查询SQL: " : "查询错误,原因："), e.getMessage());
      // A failed query must leave the connection usable for the next one.
      assertEquals(List.of("[b]"), rows(cli.openQuery("select name from it_data where id = 2")));
    } finally {
      cli.close();
    }
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void samplesTheFirstRowsOfATable(boolean localJvm) throws Exception {
    DatasourceDatabaseCli cli = cli(localJvm, "");
    cli.connect(false);
    SampleQuery sample = new SampleQuery();
    sample.setSchemaName("test");
    sample.setTableName("it_data");
    sample.setLimit(2);
    try {
      // With limit 2 on a three-row table, exactly two rows must come back.
      assertEquals(2, rows(cli.openSampleQuery(sample)).size());
    } finally {
      cli.close();
    }
  }

  @Test
  void hasNextCanBeCalledTwiceAndNextAloneAdvances() throws Exception {
    DatasourceDatabaseCli cli = cli(false, "");
    cli.connect(false);
    try {
      Iterator<Object[]> rows = cli.openQuery("select id from it_data order by id").getIterator();
      // A second hasNext must not consume a row, so the first next still returns id 1.
      assertTrue(rows.hasNext());
      assertTrue(rows.hasNext());
      // The int column comes back as Integer, so the boxed 1 compares equal.
      assertEquals(1, rows.next()[0]);
      assertEquals(2, rows.next()[0]);
      assertEquals(3, rows.next()[0]);
      assertFalse(rows.hasNext());
    } finally {
      cli.close();
    }
  }

  @Test
  void closeEndsTheChildAndRemovesItsQueues() throws Exception {
    DatasourceDatabaseCli cli = cli(false, "");
    cli.connect(false);
    // Finds the child by a command line naming DatasourceDataCmdMain, then takes the queue id from
    // its argument; substring(12) drops the 12 characters of "-outputPath=".
    ProcessHandle child = ProcessHandle.current().children()
        .filter(p -> p.info().commandLine().orElse("").contains("DatasourceDataCmdMain"))
        .findFirst().orElseThrow();
    String id = Arrays.stream(child.info().arguments().orElseThrow())
        .filter(a -> a.startsWith("-outputPath=")).findFirst().orElseThrow().substring(12);
    cli.close();
    // Waits up to 60 seconds for the child to exit, so the checks below do not race its shutdown.
    child.onExit().get(60, TimeUnit.SECONDS);
    assertFalse(new File(QueueType.DATA.getPath(id)).exists());
    assertFalse(new File(QueueType.COMMAND.getPath(id)).exists());
    // /proc/self/maps lists this JVM's mapped files, so this check only works on Linux. The id
    // must appear in no mapped path, meaning the client side has also unmapped its queue files.
    assertFalse(Files.readString(Path.of("/proc/self/maps")).contains(id),
        "the queue files are still mapped");
    // A second close on a closed client must not throw.
    cli.close(); // as try-with-resources does after connect(true)
  }
}
