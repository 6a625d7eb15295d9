package com.king.syntraining;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
