/*
 * Exposes the app's push-message permission name as a string constant.
 */
package com.selsanor.sxb;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.selsanor.sxb.permission.JPUSH_MESSAGE";
  }
}
