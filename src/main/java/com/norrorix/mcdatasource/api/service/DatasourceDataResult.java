package com.norrorix.mcdatasource.api.service;

import com.norrorix.mcdatasource.api.model.RSMetaData;

/** The answers the data command sends back over the DATA queue. */
public interface DatasourceDataResult {

  /** "200" when the command worked, else the failure's message. */
  void processCommandResultCode(String code);

  /**
   * After code "200" come begin, heading, one call per row, then end; a failure ends with its
   * message as the code.
   */
  void processBegin();

  void processRSHeading(RSMetaData[] headering);

  void processDbData(Object[] data);

  void processEnd();
}
