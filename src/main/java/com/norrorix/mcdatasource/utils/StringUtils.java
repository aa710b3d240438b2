package com.norrorix.mcdatasource.utils;

public final class StringUtils {

  private StringUtils() {
  }

  /** True for null, empty or whitespace only. */
  public static boolean isBlank(String s) {
    // trim drops only chars up to space, so a no-break space counts as content.
    return s == null || s.trim().isEmpty();
  }
}
