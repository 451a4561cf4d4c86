/*
 * Node property error for an invalid custom SQL query, passing the error code, a false flag and
 * the property.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class InvalidCustomSqlQuery extends NodePropertyError {
    public InvalidCustomSqlQuery(@Nonnull TableauErrorCode errorCode, String property) {
        super(errorCode, false, property);
    }
}
