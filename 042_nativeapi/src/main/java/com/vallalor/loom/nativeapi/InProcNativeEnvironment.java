/*
 * Describes the aqlapi library and the hyperd executable and resolves each through
 * LoomNativeEnvironment.getBinary, which throws when neither is found.
 */
package com.vallalor.loom.nativeapi;

import com.vallalor.loom.common.OsUtils;

import java.io.File;

public class InProcNativeEnvironment {

  /**
   * The build mode fills %s, and each comma becomes a directory level.
   */
  private static Binary AQLAPI = new Binary("AQLAPI",
      "tableau-1.3,build,%s-x64",
      "tableau-1.3,build,%s",
      "aqlapi",
      OsUtils::lookupLib);
  private static Binary HYPER = new Binary("HYPER",
      "tableau-1.3,build,%s-x64,hyper",
      "tableau-1.3,build,%s,hyper",
      "hyperd",
      OsUtils::lookupExe);

  public static File getAqlApiPath() {return LoomNativeEnvironment.getBinary(AQLAPI);}

  public static File getHyperPath() {return LoomNativeEnvironment.getBinary(HYPER);}
}
