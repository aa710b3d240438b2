package com.norrorix.mcdatasource.api.model;

import java.io.File;

/** The two queues between a client and its data command: DATA carries results, COMMAND commands. */
public enum QueueType {
  DATA, COMMAND;

  /** The same absolute folder for an id in the client's JVM and in the child's. */
  public String getPath(String id) {
    // For example, DATA with id x gives <tmpdir>/mcdatasource/data/x.
    return new File(System.getProperty("java.io.tmpdir"), "mcdatasource" + File.separator
        + name().toLowerCase() + File.separator + id).getAbsolutePath();
  }
}
