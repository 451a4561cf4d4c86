/*
 * Error for a node that lacks some inputs. It passes the node's name to LangUserException, or,
 * when that name is null or empty, a localized string from loomLangResourceBundle under key
 * StepMsg.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class NotAllInputsProvided extends LangUserException {
  public NotAllInputsProvided(@Nonnull final ServerStatusInfo serverStatusInfo, final Node node) {
    super(
        serverStatusInfo,
        node.getName() == null || node.getName().isEmpty()
            ? new I18nString("loomLangResourceBundle", "StepMsg")
            : node.getName());
  }
}
