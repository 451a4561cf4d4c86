/*
 * Node property error for an output operation type that is not supported. Before the superclass is
 * built, the operation is turned into a localisable string, an I18nString naming a resource bundle
 * and a message key. The error code, node id and that string then go to the superclass.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class UnsupportedOutputOperationType extends NodePropertyError {
  /**
   * Bundle name used for each message key built below.
   */
  public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

  public UnsupportedOutputOperationType(@Nonnull TableauErrorCode errorCode, String nodeId, OutputOperationType outputOperation) {
    super(errorCode, nodeId, getFriendlyOperationName(outputOperation));
  }

  /**
   * Maps create, append and truncate to their message keys. For example, outputOperationTypeAppend
   * yields the key OutputModeAppendMsg in the bundle above.
   */
  private static I18nString getFriendlyOperationName(OutputOperationType outputOperationType) {
    switch (outputOperationType) {
      case outputOperationTypeCreate:
        return new I18nString(LOOM_LANG_RESOURCE_BUNDLE, "OutputModeCreateMsg");
      case outputOperationTypeAppend:
        return new I18nString(LOOM_LANG_RESOURCE_BUNDLE, "OutputModeAppendMsg");
      case outputOperationTypeTruncate:
        return new I18nString(LOOM_LANG_RESOURCE_BUNDLE, "OutputModeTruncateMsg");
    }
    // Any other operation type falls through the switch and yields null, which is then passed to
    // the superclass.
    return null;
  }

}
