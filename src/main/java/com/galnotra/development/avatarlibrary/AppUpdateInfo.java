/*
 * Carries one public flag, false by default, that marks an update as forced.
 */
package com.galnotra.development.avatarlibrary;

public class AppUpdateInfo {
  public boolean force = false;
}
