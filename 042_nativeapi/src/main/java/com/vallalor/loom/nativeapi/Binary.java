/*
 * Immutable description of one native binary for LoomNativeEnvironment.getBinary: a name used as a
 * direct directory override key, two comma-separated path formats with a %s for the build mode, a
 * file name and a lookup function.
 */
package com.vallalor.loom.nativeapi;

import java.io.File;

public class Binary {

  public final String name;
  public final String winPathFormat;
  public final String osxPathFormat;
  public final String fileName;
  public final BinFunction binFunction;

  public Binary(String name, String winPathFormat, String osxPathFormat, String fileName, BinFunction binFunction) {
    this.name = name;
    this.winPathFormat = winPathFormat;
    this.osxPathFormat = osxPathFormat;
    this.fileName = fileName;
    this.binFunction = binFunction;
  }

  @FunctionalInterface
  public interface BinFunction {
    /**
     * getBinary treats a null result as not found and tries the next candidate directory.
     */
    File apply(File directory, String fileName);
  }
}
