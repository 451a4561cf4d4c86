/*
 * Run types; RunToSpecifier.isIncremental singles out INCREMENTAL alone.
 */
package com.vallalor.loom.lang.api.runto;

public enum RunType {
  INCREMENTAL,
  FULL,
  DEFAULT;
}
