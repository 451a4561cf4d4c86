package com.vallalor.loom.rSupport;

class RSupportCommon {
  /**
   * Base name of the bundle holding R support messages. Every RScriptException uses it.
   */
  static final String R_SUPPORT_RESOURCE_BUNDLE = "rSupportResourceBundle";

  private RSupportCommon() {
    // Disable for non instantiable class.
  }
}
