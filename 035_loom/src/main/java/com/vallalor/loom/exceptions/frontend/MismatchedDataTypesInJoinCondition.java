/*
 * User error for a join condition whose two column types are incompatible.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.types.BasicType;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Thrown when a join condition contains columns of incompatible data types.
 */
public class MismatchedDataTypesInJoinCondition extends LangUserException
{
    public MismatchedDataTypesInJoinCondition(@Nonnull final ServerStatusInfo serverStatusInfo, final String condition, final BasicType dataType1, final BasicType dataType2)
    {
        // Message arguments are the condition text, then both BasicType values in the order given;
        // no field on this class keeps them.
        super(serverStatusInfo, new Object[]{condition, dataType1, dataType2});
    }
}
