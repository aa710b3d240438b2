/*
 * Integration tests for DatasourceDatabaseCli with the presto type, talking to a PrestoStandIn
 * HTTP server. That server runs the SQL it receives on a local PostgreSQL test database. Setup
 * seeds public.it_presto with three rows and starts the server, and teardown stops it. One test
 * connects with AUTH_USER and checks both the sampled rows and the exact SQL the server saw. The
 * other shows that a password without that setting is refused.
 */
package com.norrorix.datasource.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norrorix.mcdatasource.api.model.SampleQuery;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.PrestoStandIn;

/** The presto type against the stand-in in stubs/presto, backed by PostgreSQL's test database. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PrestoIT {

  private static final String POSTGRES = "jdbc:postgresql://127.0.0.1:5432/test?user=postgres";

  private static PrestoStandIn presto;

  @BeforeAll
  static void start() throws Exception {
    DatasourceDataCmdIT.execute(POSTGRES, "drop table if exists public.it_presto",
        "create table public.it_presto (id int, name varchar(10))",
        "insert into public.it_presto values (1, 'a'), (2, 'b'), (3, 'c')");
    // Port 0 lets the system pick a free port, which cli later reads back from
    // server.getAddress(), so cli only works after this runs.
    presto = new PrestoStandIn(0, POSTGRES);
  }

  @AfterAll
  static void stop() {
    // A delay of 0 stops the server without waiting for exchanges still in progress.
    presto.server.stop(0);
  }

  private static DatasourceDatabaseCli cli(Properties advanced) throws Exception {
    return new DatasourceDatabaseCli("presto", "127.0.0.1", "test",
        String.valueOf(presto.server.getAddress().getPort()), "postgres", "secret", advanced);
  }

  private static SampleQuery sample() {
    SampleQuery sample = new SampleQuery();
    sample.setCategoryName("test");
    sample.setSchemaName("public");
    sample.setTableName("it_presto");
    // A limit of 2 against the three seeded rows means only two rows should come back.
    sample.setLimit(2);
    return sample;
  }

  @Test
  void authUserConnectsAndSamplesWithDoubleQuotes() throws Exception {
    Properties advanced = new Properties();
    advanced.setProperty("AuthenticationType", "AUTH_USER");
    DatasourceDatabaseCli cli = cli(advanced);
    cli.connect(false);
    try {
      assertEquals(List.of("[1, a]", "[2, b]"), DatasourceDataCmdIT.rows(cli.openSampleQuery(sample())));
      // The category name becomes the catalog, every identifier is double-quoted, and the limit is
      // inlined as 2. The server stores each request body as lastStatement.
      assertEquals("select * from \"test\".\"public\".\"it_presto\" limit 2", presto.lastStatement);
    } finally {
      cli.close();
    }
  }

  @Test
  void passwordWithoutAuthUserIsRefused() throws Exception {
    DatasourceDatabaseCli cli = cli(new Properties());
    Exception e = assertThrows(Exception.class, () -> cli.connect(false));
    // The password "secret" is passed with no AuthenticationType set. The expected text is the
    // driver's SSL message after a prefix the client adds, so changing either one breaks this
    // exact match.
    assertEquals("连接错误,原因：Authentication using username/password requires SSL to be enabled", e.getMessage());
  }
}
