package com.zalmelix.momse2;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
