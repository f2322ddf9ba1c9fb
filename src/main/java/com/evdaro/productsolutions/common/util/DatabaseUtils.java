package com.evdaro.productsolutions.common.util;

import android.database.Cursor;

import org.apache.log4j.Logger;

public class DatabaseUtils {
  /** identifies an invalid index. */
  private final static int INVALID_INDEX = -1;

	private static Logger sLog = Logger.getLogger( DatabaseUtils.class );

  /**
   * Extract a string from the provided cursor ensuring the
   * cursor returns a result.
   * 
   * @param c The cursor to extract the string from
   * @param key The column name containing the string to extract.
   * @return either a string representation of the key or null
   *         if it could not be found.
   */
  public static String getColumnString(Cursor c, String key) {

    // getColumnIndex returns -1 for a missing column, and that matches INVALID_INDEX.
    int col = c.getColumnIndex(key);
    return getStringOrNull(c, col);
  }

  /**
   * Returns null for a missing column, a null value, or a read that throws. The error is logged,
   * not rethrown.
   */
  private static String getStringOrNull(Cursor c, int origcol) {
    String result = null;
    if (origcol != INVALID_INDEX) {
      try {
        result = c.getString(origcol);
      } catch (Exception e) {
        sLog.error("unexpected error retrieving valid column from cursor, did the remote process die?", e);
      }
    }
    return result;
  }

}
