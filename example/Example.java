/*
 * Lists the schema names through a metadata client, then opens a data client and prints the column
 * names and rows of a sample of at most ten rows from the named table. The data client is closed
 * in finally, so it is released even when the sample fails.
 */
import com.norrorix.datasource.cli.DatasourceDatabaseCli;
import com.norrorix.datasource.cli.DatasourceMetabaseCli;
import com.norrorix.datasource.cli.RsResult;
import com.norrorix.mcdatasource.api.model.RSMetaData;
import com.norrorix.mcdatasource.api.model.SampleQuery;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Lists the schemas of a database, then prints the first rows of one of its tables.
 * Arguments: driverType host database port user password table.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    // Arguments are read by position, and a missing one throws ArrayIndexOutOfBoundsException; the
    // table name, args[6], is only read after connecting.
    String type = args[0], host = args[1], db = args[2], port = args[3], user = args[4], pass = args[5];
    System.out.println("schemas: " + new DatasourceMetabaseCli(type, host, db, port, user, pass).fetchSchemas());

    DatasourceDatabaseCli cli = new DatasourceDatabaseCli(type, host, db, port, user, pass);
    cli.connect(false);
    try {
      SampleQuery sample = new SampleQuery();
      // The database argument also serves as the schema of the sampled table.
      sample.setSchemaName(db);
      sample.setTableName(args[6]);
      sample.setLimit(10);
      RsResult result = cli.openSampleQuery(sample);
      System.out.println(Arrays.stream(result.getHeadering()).map(RSMetaData::getColumnName).toList());
      for (Iterator<Object[]> rows = result.getIterator(); rows.hasNext(); ) {
        System.out.println(Arrays.toString(rows.next()));
      }
    } finally {
      cli.close();
    }
  }
}
