/*
 * Permission name constants; both strings embed the package name com.selnolix.safe.
 */
package com.selnolix.safe;

public final class Manifest {
  public static final class permission {
    public static final String safe = "getui.permission.GetuiService.com.selnolix.safe";
    public static final String RECEIVE_MSG = "com.selnolix.safe.permission.RECEIVE_MSG";
  }
}
