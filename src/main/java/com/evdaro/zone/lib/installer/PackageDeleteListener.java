/*
 * Callback contract reporting, for a package name, whether its removal succeeded.
 */
package com.evdaro.zone.lib.installer;

public interface PackageDeleteListener {

    public void packageDeleted(String packageName, boolean succeeded);
}
