/*
 * Holds one permission string constant whose value equals its field name.
 */
package com.evdaro.zone.sprint.dev;

public final class Manifest {
  public static final class permission {
    public static final String dollar_openBracket_applicationId_closeBracket =
        "dollar_openBracket_applicationId_closeBracket";
  }
}
