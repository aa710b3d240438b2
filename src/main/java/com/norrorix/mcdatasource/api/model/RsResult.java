package com.norrorix.mcdatasource.api.model;

import java.util.Iterator;

/** A query's column metadata and its rows, as the data command returns them in-process. */
public class RsResult extends com.norrorix.datasource.cli.RsResult {

  /**
   * As a subclass, it can be returned wherever the cli RsResult is expected.
   */
  public RsResult(RSMetaData[] headering, Iterator<Object[]> iterator) {
    super(headering, iterator);
  }
}
