/*
 * Declares one permission-name string constant inside a nested permission class.
 */
package com.evdaro.zone.lib.core;

public final class Manifest {

    public static final class permission {
        public static final String dollar_openBracket_applicationId_closeBracket =
            "dollar_openBracket_applicationId_closeBracket";
    }
}
