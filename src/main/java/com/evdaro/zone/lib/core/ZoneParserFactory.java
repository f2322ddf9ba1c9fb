/*
 * Builds a ZoneParser for a content type name given at registration.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;

public interface ZoneParserFactory {
    public ZoneParser createZoneParser(Context context, String type);
}
