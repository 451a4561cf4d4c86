/*
 * Names the startup milestones for which StartupTimingsCollection stores timestamps.
 */
package com.vallalor.loom.rest.spring;

public enum StartupTimings {
  jvmStartTime,
  springAppStarting,
  springServletInitialized,
  nativeApiStarting,
  nativeApiReady
}
