package com.norrorix.mcdatasource.api.model;

import java.io.File;

/** The actions of the metadata command. */
public enum FetchAction {
  /**
   * The -action argument is matched to these names with valueOf, so renaming one breaks callers.
   */
  fetchSchemas, fetchObjects, fetchObjectsMetamodelFormat;

  /** The file in which the command leaves an action's result for the client with that id. */
  public static String getTempIdFile(String action, String id) {
    return new File(System.getProperty("java.io.tmpdir"),
        "mcdatasource" + File.separator + action + "-" + id + ".json").getAbsolutePath();
  }
}
