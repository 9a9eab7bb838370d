package com.example.zzdai;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
