package com.evdaro.fng;

/**
 * Permission name constants; each value is a com.evdaro.fng.lib package path ending in the
 * constant's own name.
 */
public final class Manifest {
  public static final class permission {
    public static final String AuxillaryContentDBProvider="com.evdaro.fng.lib.core.data.AuxillaryContentDBProvider";
    public static final String DiscoverySuggestionProvider="com.evdaro.fng.lib.entertainment.provider.DiscoverySuggestionProvider";
    public static final String ImageFileProvider="com.evdaro.fng.lib.core.data.ImageFileProvider";
    public static final String ReportingDBContentProvider="com.evdaro.fng.lib.core.data.ReportingDBContentProvider";
  }
}
