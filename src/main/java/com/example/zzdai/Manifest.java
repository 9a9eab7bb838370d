/*
 * Exposes the app's one custom permission name as a compile-time string constant.
 */
package com.example.zzdai;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.example.zzdai.permission.JPUSH_MESSAGE";
  }
}
