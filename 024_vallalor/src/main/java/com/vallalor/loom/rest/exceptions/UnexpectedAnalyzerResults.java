package com.vallalor.loom.rest.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Exception thrown if the desired number of preview rows wasn't returned
 */
public class UnexpectedAnalyzerResults extends LoomUserException {
  public UnexpectedAnalyzerResults(@Nonnull ServerStatusInfo serverStatusInfo) {
    // Passes no substitution values, so the message cannot state how many rows came back.
    super(serverStatusInfo,  "loomRestResourceBundle");
  }
}
