/*
 * Language user exception that passes the execution class name to LangUserException as its second
 * argument and also keeps it in a public final field.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class CannotLoadExecutionClass extends LangUserException {
  public final String executionClassName;

  public CannotLoadExecutionClass(@Nonnull final ServerStatusInfo status, final String executionClassName) {
    super(status, executionClassName);
    this.executionClassName = executionClassName;
  }
}
