package com.vallalor.loom.lang.operationHelpers;

import com.vallalor.loom.lang.api.physicalmodel.Connection;

/**
 * a class with controls for manipulating incremental execution.
 */
public interface IncrementalControl {
  Connection getConnection();

  String getTableName();

  String getConnectionId();

  String getOutputNodeName();
}
