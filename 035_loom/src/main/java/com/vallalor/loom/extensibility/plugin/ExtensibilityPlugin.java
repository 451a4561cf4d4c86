package com.vallalor.loom.extensibility.plugin;

/**
 *
 * Abstraction API for custom Loom extensions to Tableau Prep.
 * These extensions are packaged as plugins, in the form of java libraries,
 * that get plugged into the Tableau Prep Maestro Java app.
 *
 */
public interface ExtensibilityPlugin {
  /**
   * The name of the plugin. Should be a unique identifier
   */
  String getName();
  /**
   * Implementations hand their extensions to the registry through its with* methods.
   */
  void register(ExtensibilityRegistry registry);
}
