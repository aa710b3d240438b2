/*
 * Fetches database metadata over a JDBC connection opened by DatasourceDataCmdMain.openConnection:
 * either the schema names, or every schema with its tables and columns. main reads the connection
 * JSON from the "data" field of the file named by -url=, runs the action named by -action=, and
 * writes the result as UTF-8 JSON to the temp file for that action and the -output= id. Each fetch
 * opens and closes its own connection, so nothing is kept between calls.
 */
package com.norrorix.mcdatasource.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrorix.mcdatasource.api.model.CustomMutableSchema;
import com.norrorix.mcdatasource.api.model.FetchAction;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.metamodel.jdbc.JdbcDataContext;
import org.apache.metamodel.schema.Column;
import org.apache.metamodel.schema.MutableColumn;
import org.apache.metamodel.schema.MutableTable;
import org.apache.metamodel.schema.Schema;
import org.apache.metamodel.schema.Table;

/**
 * The metadata command program. As a child JVM (main) it does one action and leaves its result in
 * FetchAction.getTempIdFile(action, id), in the JSON that ResultUtil reads; in-process the client
 * calls getSchemas and getObjects on an instance.
 */
public class DatasourceMetaCmdMain {

  public List<String> getSchemas(String dataInfo) throws Exception {
    try (Connection connection = DatasourceDataCmdMain.openConnection(dataInfo)) {
      // try-with-resources closes the connection as soon as the names have been listed.
      return new JdbcDataContext(connection).getSchemaNames();
    }
  }

  /** Every schema with its tables and columns, copied into CustomMutableSchema items. */
  public List<Schema> getObjects(String dataInfo) throws Exception {
    // The copies are made inside the try, so everything read from the JdbcDataContext is read
    // before the connection closes; afterwards only the copies are used.
    List<Schema> schemas = new ArrayList<>();
    try (Connection connection = DatasourceDataCmdMain.openConnection(dataInfo)) {
      for (Schema schema : new JdbcDataContext(connection).getSchemas()) {
        CustomMutableSchema copy = new CustomMutableSchema(schema.getName());
        for (Table table : schema.getTables()) {
          MutableTable tableCopy = new MutableTable(table.getName(), table.getType(), copy);
          for (Column column : table.getColumns()) {
            // Name, type, column number, nullability, native type and primary-key flag carry over
            // to the copy; the setters chain on the new column.
            tableCopy.addColumn(new MutableColumn(column.getName(), column.getType(), tableCopy,
                column.getColumnNumber(), column.isNullable())
                .setNativeType(column.getNativeType())
                .setPrimaryKey(column.isPrimaryKey()));
          }
          copy.addTable(tableCopy);
        }
        schemas.add(copy);
      }
    }
    return schemas;
  }

  /**
   * Flattens the schemas into the nested JSON that ResultUtil.parseJson4Metadata reads back. A
   * column type goes by its name, or null when the column has none. Columns keep their array
   * order.
   */
  private static String toJson(List<Schema> schemas) {
    JSONArray json = new JSONArray();
    for (Schema schema : schemas) {
      JSONArray tables = new JSONArray();
      for (Table table : schema.getTables()) {
        JSONArray columns = new JSONArray();
        for (Column column : table.getColumns()) {
          columns.add(new JSONObject().fluentPut("name", column.getName())
              .fluentPut("type", column.getType() == null ? null : column.getType().getName())
              .fluentPut("nativeType", column.getNativeType())
              .fluentPut("nullable", column.isNullable())
              .fluentPut("primaryKey", column.isPrimaryKey()));
        }
        tables.add(new JSONObject().fluentPut("name", table.getName()).fluentPut("columns", columns));
      }
      json.add(new JSONObject().fluentPut("name", schema.getName()).fluentPut("tables", tables));
    }
    return json.toJSONString();
  }

  public static void main(String[] args) throws Exception {
    String dataInfo = JSON.parseObject(new String(
        Files.readAllBytes(Paths.get(DatasourceDataCmdMain.arg(args, "-url="))), StandardCharsets.UTF_8))
        .getString("data");
    String action = DatasourceDataCmdMain.arg(args, "-action=");
    DatasourceMetaCmdMain cmd = new DatasourceMetaCmdMain();
    // FetchAction.valueOf throws IllegalArgumentException for an unknown action name. fetchSchemas
    // writes a JSON array of names; any other valid action writes the nested schema JSON.
    String result = FetchAction.valueOf(action) == FetchAction.fetchSchemas
        ? JSON.toJSONString(cmd.getSchemas(dataInfo)) : toJson(cmd.getObjects(dataInfo));
    // For example, action fetchSchemas with -output=7 gives
    // tmpdir/mcdatasource/fetchSchemas-7.json.
    Path file = Paths.get(FetchAction.getTempIdFile(action, DatasourceDataCmdMain.arg(args, "-output=")));
    // Creates the mcdatasource folder on first use; when it already exists, nothing happens.
    Files.createDirectories(file.getParent());
    Files.write(file, result.getBytes(StandardCharsets.UTF_8));
  }
}
