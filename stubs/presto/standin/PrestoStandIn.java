/*
 * Stand-in for a Presto server (stubs/, see README); test code, not part of the project's jar. It
 * answers presto-jdbc's POST /v1/statement with one response holding the columns and all the rows
 * (no nextUri), computed by running the statement's SQL on a PostgreSQL database, which reads
 * "catalog"."schema"."table" as Presto does when the catalog is the database's name. A failed
 * statement goes back in the response's error.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public final class PrestoStandIn {

  public final HttpServer server;

  /** The SQL of the last statement received. */
  public volatile String lastStatement;

  /** Starts serving on 127.0.0.1:port (0 for a free one). */
  public PrestoStandIn(int port, String postgresUrl) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/v1/statement", exchange -> {
      lastStatement = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] body = answer(lastStatement, postgresUrl).toJSONString().getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
  }

  private JSONObject answer(String sql, String postgresUrl) {
    JSONObject results = new JSONObject().fluentPut("id", Long.toString(System.nanoTime()))
        .fluentPut("infoUri", "http://127.0.0.1:" + server.getAddress().getPort() + "/ui");
    try (Connection connection = DriverManager.getConnection(postgresUrl);
        Statement statement = connection.createStatement();
        ResultSet resultSet = statement.executeQuery(sql)) {
      ResultSetMetaData metaData = resultSet.getMetaData();
      String[] types = new String[metaData.getColumnCount()];
      JSONArray columns = new JSONArray();
      for (int i = 0; i < types.length; i++) {
        types[i] = prestoType(metaData.getColumnType(i + 1));
        JSONArray arguments = new JSONArray();
        if (types[i].equals("varchar")) {
          arguments.add(new JSONObject().fluentPut("kind", "LONG").fluentPut("value", Integer.MAX_VALUE));
        }
        columns.add(new JSONObject().fluentPut("name", metaData.getColumnLabel(i + 1)).fluentPut("type", types[i])
            .fluentPut("typeSignature", new JSONObject().fluentPut("rawType", types[i]).fluentPut("arguments", arguments)));
      }
      JSONArray data = new JSONArray();
      while (resultSet.next()) {
        JSONArray row = new JSONArray();
        for (int i = 0; i < types.length; i++) {
          row.add(types[i].equals("varchar") ? resultSet.getString(i + 1) : resultSet.getObject(i + 1));
        }
        data.add(row);
      }
      return results.fluentPut("columns", columns).fluentPut("data", data)
          .fluentPut("stats", new JSONObject().fluentPut("state", "FINISHED"));
    } catch (SQLException e) {
      return results.fluentPut("stats", new JSONObject().fluentPut("state", "FAILED"))
          .fluentPut("error", new JSONObject().fluentPut("message", e.getMessage()).fluentPut("errorCode", 1)
              .fluentPut("errorName", "GENERIC_USER_ERROR").fluentPut("errorType", "USER_ERROR"));
    }
  }

  /** The Presto type a column goes out as; a type not listed goes out as varchar text. */
  private static String prestoType(int sqlType) {
    switch (sqlType) {
      case Types.SMALLINT:
      case Types.INTEGER:
        return "integer";
      case Types.BIGINT:
        return "bigint";
      case Types.BIT:
      case Types.BOOLEAN:
        return "boolean";
      case Types.REAL:
      case Types.DOUBLE:
        return "double";
      default:
        // Dates and decimals go out as varchar text here, unlike Presto, which reports date and
        // decimal types.
        return "varchar";
    }
  }

  /** Arguments: the port, and the PostgreSQL JDBC URL. */
  public static void main(String[] args) throws IOException {
    new PrestoStandIn(Integer.parseInt(args[0]), args[1]);
  }
}
