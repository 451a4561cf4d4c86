/*
 * Wraps an exception raised while generating an entity as a language system exception that carries
 * the given server status and no message arguments.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class EntityGeneratorException extends LangSystemException {
  public EntityGeneratorException(
      @Nonnull ServerStatusInfo serverStatusInfo, Exception exception) {
    super(serverStatusInfo, exception, new Object[0]);
  }
}
