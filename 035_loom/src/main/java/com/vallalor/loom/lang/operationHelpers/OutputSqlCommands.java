package com.vallalor.loom.lang.operationHelpers;

/**
 * The front-end result of an output node that runs SQL commands on its database before and after the output is
 * written.
 */
public interface OutputSqlCommands {
  /** The commands run before the output is written, or null. */
  String[] getPreOutputCommands();

  /** The commands run after the output is written, or null. */
  String[] getPostOutputCommands();
}
