/*
 * User exception for a function name that is not recognised. The name goes to the superclass and a
 * field.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class UnknownFunction extends LangUserException {
  /**
   * Package-private, so only code in this package can read the name from here.
   */
  final String functionName;

  public UnknownFunction(@Nonnull ServerStatusInfo serverStatusInfo, String functionName) {
    super(serverStatusInfo, functionName);
    this.functionName = functionName;
  }
}
