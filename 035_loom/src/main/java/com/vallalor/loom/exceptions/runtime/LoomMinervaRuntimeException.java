package com.vallalor.loom.exceptions.runtime;

import com.vallalor.loom.common.exceptions.LoomException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class LoomMinervaRuntimeException extends LoomException {

  /**
   * Messages for this exception are resolved from the resource bundle with this name, and params
   * fill the message's placeholders.
   */
  public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

  /**
   * Creates a new Loom Minerva exception with the given server status and params.
   *
   * @param serverStatusInfo the server status
   * @param params the exception parameters
   */
  public LoomMinervaRuntimeException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable cause,
      Object... params) {
    super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, cause, params);
  }

}
