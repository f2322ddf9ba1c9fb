/*
 * Reuses FunZoneMainActivity unchanged under a separate page-type key, fun_tiled_care.
 */
package com.evdaro.zone.lib.core;

public class FunZoneMainActivityFromCare extends FunZoneMainActivity {

    public static final String PAGE_TYPE = "fun_tiled_care";

}
