package com.norrorix.datasource.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrorix.mcdatasource.api.model.CustomMutableSchema;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.metamodel.schema.Column;
import org.apache.metamodel.schema.Table;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The metadata jobs against MariaDB, through a child JVM (false) and in-process (true). */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DatasourceMetaCmdIT {

  @BeforeAll
  static void createTable() throws Exception {
    // Dropping before creating lets the setup run again when an earlier run left the table behind.
    DatasourceDataCmdIT.execute("jdbc:mysql://127.0.0.1:3306/test?user=root", "drop table if exists it_meta",
        "create table it_meta (id int primary key, label varchar(30) not null, born date)");
  }

  private static DatasourceMetabaseCli cli(boolean localJvm) throws Exception {
    return new DatasourceMetabaseCli("mysql", "127.0.0.1", "test", "3306", "root", "", localJvm);
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void listsTheSchemas(boolean localJvm) throws Exception {
    assertTrue(cli(localJvm).fetchSchemas().contains("test"));
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void readsTablesAndColumns(boolean localJvm) throws Exception {
    List<CustomMutableSchema> schemas = cli(localJvm).fetchMetaModelFormat();
    Table table = schemas.stream().filter(s -> s.getName().equals("test")).findFirst().orElseThrow()
        .getTableByName("it_meta");
    // Each part is name, type, native type, nullable, primary key, as describe builds it. So "born
    // DATE DATE true false" means born may be null and is not a key, and the columns must come
    // back in the order shown.
    assertEquals("id INTEGER INT false true, label VARCHAR VARCHAR false false, born DATE DATE true false",
        table.getColumns().stream().map(DatasourceMetaCmdIT::describe).collect(Collectors.joining(", ")));
  }

  private static String describe(Column c) {
    return c.getName() + " " + c.getType() + " " + c.getNativeType() + " " + c.isNullable() + " " + c.isPrimaryKey();
  }

  @Test
  void fetchLeavesTheMetadataInAFile() throws Exception {
    // fetch returns a file path, and the file is read as text with the platform's default charset.
    String json = new String(Files.readAllBytes(Paths.get(cli(false).fetch())));
    assertTrue(json.contains("\"it_meta\"") && json.contains("\"label\""), json);
  }
}
