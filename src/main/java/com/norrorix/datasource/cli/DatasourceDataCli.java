/*
 * Contract for a database client: connect (optionally closing at once as a connection test), run
 * SQL or sample queries as RsResult, then close.
 */
package com.norrorix.datasource.cli;

import com.norrorix.mcdatasource.api.model.SampleQuery;

import java.io.IOException;

public interface DatasourceDataCli {

  public void connect(boolean autoClose) throws Exception;

  public RsResult openQuery(String sql) throws Exception;

  public RsResult openSampleQuery(SampleQuery sampleQuery) throws Exception;

  public void close() throws IOException;


}
