package com.sellatec.cyclone;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
