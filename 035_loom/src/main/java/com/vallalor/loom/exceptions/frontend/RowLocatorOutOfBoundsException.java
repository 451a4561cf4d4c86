package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.exceptions.ConnectionErrorException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.HashMap;

import javax.annotation.Nonnull;

/** Thrown when a row_locator_column references columns before the start position in the result. */
public class RowLocatorOutOfBoundsException extends ConnectionErrorException {
  public RowLocatorOutOfBoundsException(@Nonnull ServerStatusInfo serverStatusInfo) {
    // Only serverStatusInfo carries detail. The two strings and the new map handed to the
    // superclass are empty.
    super(serverStatusInfo, "", "", new HashMap<String, String>());
  }
}
