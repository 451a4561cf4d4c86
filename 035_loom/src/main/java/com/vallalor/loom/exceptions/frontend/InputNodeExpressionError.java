/*
 * Node property error that wraps another NodePropertyError raised for an input node and records
 * that node's id.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class InputNodeExpressionError extends NodePropertyError {
    public final String nodeId;
    public final NodePropertyError containedError;

    public InputNodeExpressionError(@Nonnull TableauErrorCode errorCode, NodePropertyError err, String nodeId) {
        // Only the wrapped error's property is passed up; its other details stay in
        // containedError, and err must be non-null.
        super(errorCode, err.getProperty());
        containedError = err;
        this.nodeId = nodeId;
    }
}
