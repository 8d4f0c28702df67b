/*
 * Holds the permission name required of senders of notification broadcasts.
 */
package com.dradalio.cookery;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.dradalio.cookery.permission.C2D_MESSAGE";
  }
}
