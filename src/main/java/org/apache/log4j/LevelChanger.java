package org.apache.log4j;

// Placed in log4j's package to reach Level.levelStr; pads the
// level names to the same width so the displayed log is aligned.
public class LevelChanger
{
  /**
   * Changes the level names for every logger in the process. Call it before logging starts.
   */
  public static void changeLevels ()
  {
    // The trailing space makes these five characters wide, like ERROR and DEBUG.
    Level.INFO.levelStr = "INFO ";
    Level.WARN.levelStr = "WARN ";
  }
}
