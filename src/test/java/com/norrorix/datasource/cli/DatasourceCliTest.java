/*
 * Checks the cli code that needs no database or child JVM: sample SQL rendered per dialect,
 * dialect parents, how the Kerberos content options and AUTH_USER reshape the connection JSON a
 * DatasourceMetabaseCli sends, the failure for an unsupported driver type, and what LMT.main
 * prints.
 */
package com.norrorix.datasource.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.norrorix.mcdatasource.api.model.DataSourceInInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The jobs that need no command program. */
class DatasourceCliTest {

  /**
   * Builds the same select in each dialect, so the two expected strings differ only in identifier
   * quoting: backticks for MYSQL, double quotes for POSTGRES_12.
   */
  private static String sample(SQLDialectProvider dialect) {
    return DSL.using(dialect).select(DSL.field("*"))
        .from(DSL.table(DSL.name("cat").append("sch").append("tbl"))).limit(5).getSQL(true);
  }

  @Test
  void rendersSampleSelectInTheProvidersDialect() {
    assertEquals("select * from `cat`.`sch`.`tbl` limit 5", sample(SQLDialectProvider.MYSQL));
    assertEquals("select * from \"cat\".\"sch\".\"tbl\" limit 5", sample(SQLDialectProvider.POSTGRES_12));
  }

  @Test
  void versionedDialectLeadsToItsFamily() {
    // A versioned provider reports its family as parent, while MYSQL and AURORA_MYSQL both report
    // none.
    assertEquals(SQLDialectProvider.MYSQL, SQLDialectProvider.MYSQL_8_0_19.getParent());
    assertNull(SQLDialectProvider.MYSQL.getParent());
    assertNull(SQLDialectProvider.AURORA_MYSQL.getParent());
  }

  @Test
  void kerberosContentBecomesAFileAndAuthUserDropsPasswordAndOptions() throws Exception {
    Properties advanced = new Properties();
    // The content goes in Base64-encoded; the decoded text must end up in a file whose path
    // replaces the content key, with the ".conf" suffix from KERBOS_CONTENT_KEYS_SUFFIX_MAP.
    advanced.setProperty("KerberosConfigContent",
        Base64.getEncoder().encodeToString("[libdefaults]".getBytes(StandardCharsets.UTF_8)));
    // With AuthenticationType AUTH_USER, the sent JSON must lose both this option and the
    // password.
    advanced.setProperty("AuthenticationType", "AUTH_USER");
    DataSourceInInfo sent = JSON.parseObject(
        new DatasourceMetabaseCli("presto", "h", "db", "1", "u", "secret", advanced).dataInfo,
        DataSourceInInfo.class);
    String path = sent.getAdvanced().get("KerberosConfigPath");
    assertEquals("[libdefaults]", new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    assertTrue(path.endsWith(".conf"));
    assertFalse(sent.getAdvanced().containsKey("KerberosConfigContent"));
    assertFalse(sent.getAdvanced().containsKey("AuthenticationType"));
    assertNull(sent.getPassword());
  }

  @Test
  void kerberosContentStaysWhenItsPathIsGiven() throws Exception {
    Properties advanced = new Properties();
    // When the matching path key is already given, the content and the given path are both sent
    // unchanged. Without AUTH_USER, the password is kept.
    advanced.setProperty("KerberosKeytabContent", "a2V5");
    advanced.setProperty("KerberosKeytabPath", "/etc/given.keytab");
    DataSourceInInfo sent = JSON.parseObject(
        new DatasourceMetabaseCli("mysql", "h", "db", "1", "u", "p", advanced).dataInfo,
        DataSourceInInfo.class);
    assertEquals("a2V5", sent.getAdvanced().get("KerberosKeytabContent"));
    assertEquals("/etc/given.keytab", sent.getAdvanced().get("KerberosKeytabPath"));
    assertEquals("p", sent.getPassword());
  }

  @Test
  void unsupportedDriverTypeFailsFetchSchemas() throws Exception {
    // "oracle" matches no DataBaseType pluginId, so fetchSchemas must throw with a message of the
    // expected prefix followed by the driver type.
    DatasourceMetabaseCli cli = new DatasourceMetabaseCli("oracle", "h", "db", "1", "u", "p");
    Exception e = assertThrows(Exception.class, cli::fetchSchemas);
    assertTrue(e.getMessage().startsWith("版本不支持oracle"), e.getMessage());
  }

  @Test
  void lmtMainPrintsOneEmptyLine() {
    // System.out is swapped for a buffer and restored in finally, so later tests print normally
    // even if main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      LMT.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // Exactly one platform line separator means main printed an empty line and nothing else.
    assertEquals(System.lineSeparator(), printed.toString());
  }
}
