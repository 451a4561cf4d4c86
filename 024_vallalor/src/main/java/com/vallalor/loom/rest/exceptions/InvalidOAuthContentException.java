/*
 * User-level error for invalid OAuth content in a request. Unlike its siblings it builds its own
 * status information.
 */
package com.vallalor.loom.rest.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/** An exception indicating that an invalid OAuth content was found in the request. */
public class InvalidOAuthContentException extends LoomUserException {
  public InvalidOAuthContentException(Object... substitutions) {
    // Every instance carries the same fixed error code, a Client error source and INVALID_ARGUMENT
    // status, so callers supply only the substitution values for the bundle message.
    super(
      new ServerStatusInfo(
        new TableauErrorCode(-1893065924),
        TableauErrorSource.Client,
        TableauStatusCode.INVALID_ARGUMENT),
      "loomRestResourceBundle",
      substitutions);
  }
}
