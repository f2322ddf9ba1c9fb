/*
 * Callback contract reporting a package name with the integer result code of its install.
 */
package com.evdaro.zone.lib.installer;

public interface PackageInstallListener {

    public void packageInstalled(String packageName, int returnCode);
}
