/*
 * Node property error for an invalid incremental configuration, with any number of extra
 * parameters.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class InvalidIncrementalConfiguration extends NodePropertyError {
    public InvalidIncrementalConfiguration(@Nonnull TableauErrorCode errorCode, String property, Object... params) {
        // Passes true for the flag, where the other node property errors here that take it pass
        // false.
        super(errorCode, true, property, params);
    }
}
