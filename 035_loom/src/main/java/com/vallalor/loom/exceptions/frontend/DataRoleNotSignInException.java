/*
 * Node property error that stores the data role name publicly and reorders its arguments for
 * NodePropertyError: vertexId first, then dataRoleName, serverUrl and siteName, though the
 * constructor receives dataRoleName before vertexId.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * Data role that the current user is not signed in.
 */
public class DataRoleNotSignInException extends NodePropertyError {

  public final String dataRoleName;

  public DataRoleNotSignInException(
      @Nonnull TableauErrorCode errorCode,
      String dataRoleName,
      String vertexId,
      String serverUrl,
      String siteName) {
    super(errorCode, vertexId, dataRoleName, serverUrl, siteName);
    this.dataRoleName = dataRoleName;
  }
}
