/*
 * Parses the JSON files written by DatasourceMetaCmdMain back into objects: a list of schema
 * names, or CustomMutableSchema trees rebuilt from MutableTable and MutableColumn items. Each
 * parser first reads the whole file as UTF-8 text.
 */
package com.norrorix.mcdatasource.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrorix.mcdatasource.api.model.CustomMutableSchema;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.metamodel.schema.ColumnTypeImpl;
import org.apache.metamodel.schema.MutableColumn;
import org.apache.metamodel.schema.MutableTable;

/** Reads back the result files that DatasourceMetaCmdMain writes. */
public final class ResultUtil {

  private ResultUtil() {
  }

  /** A JSON array of schema names. */
  public static List<String> parseJson4SchemaList(String path) throws IOException {
    return JSON.parseArray(read(path), String.class);
  }

  /**
   * A JSON array of {name, tables: [{name, columns: [{name, type, nativeType, nullable,
   * primaryKey}]}]}, type being a MetaModel ColumnType name.
   */
  public static List<CustomMutableSchema> parseJson4Metadata(String path) throws IOException {
    List<CustomMutableSchema> schemas = new ArrayList<>();
    for (Object schemaJson : JSON.parseArray(read(path))) {
      CustomMutableSchema schema = new CustomMutableSchema(((JSONObject) schemaJson).getString("name"));
      for (Object tableJson : ((JSONObject) schemaJson).getJSONArray("tables")) {
        // The JSON holds no table type, so the table is built with only a name and its schema.
        MutableTable table = new MutableTable(((JSONObject) tableJson).getString("name"), schema);
        JSONArray columns = ((JSONObject) tableJson).getJSONArray("columns");
        // A column's number is its index in the array, so file order decides numbering: the third
        // entry gets 2.
        for (int i = 0; i < columns.size(); i++) {
          JSONObject column = columns.getJSONObject(i);
          String type = column.getString("type");
          // A null type name stays a null type. getBoolean leaves a missing nullable as null,
          // while getBooleanValue turns a missing primaryKey into false.
          table.addColumn(new MutableColumn(column.getString("name"),
              type == null ? null : ColumnTypeImpl.valueOf(type), table, i, column.getBoolean("nullable"))
              .setNativeType(column.getString("nativeType"))
              .setPrimaryKey(column.getBooleanValue("primaryKey")));
        }
        schema.addTable(table);
      }
      schemas.add(schema);
    }
    return schemas;
  }

  private static String read(String path) throws IOException {
    return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
  }
}
