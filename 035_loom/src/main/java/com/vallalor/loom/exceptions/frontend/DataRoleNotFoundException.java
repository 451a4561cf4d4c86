/*
 * Node property error that keeps the data role name in a public field; note that the constructor
 * takes dataRoleName first but passes vertexId first to NodePropertyError, followed by role name,
 * server URL and site name.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * Data role does not exist.
 */
public class DataRoleNotFoundException extends NodePropertyError {

  public final String dataRoleName;

  public DataRoleNotFoundException(
      @Nonnull TableauErrorCode errorCode,
      String dataRoleName,
      String vertexId,
      String serverUrl,
      String siteName) {
    super(errorCode, vertexId, dataRoleName, serverUrl, siteName);
    this.dataRoleName = dataRoleName;
  }
}
