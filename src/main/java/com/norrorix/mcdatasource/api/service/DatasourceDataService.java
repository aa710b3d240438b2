package com.norrorix.mcdatasource.api.service;

/** The commands a client sends to the data command over the COMMAND queue. */
public interface DatasourceDataService {

  void connect(String dataInfo);

  void openQuery(String sql);

  /**
   * The server does not read code; the command's loop stops after this.
   */
  void close(String code);
}
