/*
 * Column exception for a field whose type in the flow differs from its type in the database. The
 * field name, flow type and database type are passed in that order as message parameters. The same
 * three values are public final fields with matching getters.
 */
package com.vallalor.loom.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class MismatchedColumnTypes extends DataSourceColumnException {

    public final String mismatchedFieldName;
    public final String flowFieldType;
    public final String databaseFieldType;

    public MismatchedColumnTypes(@Nonnull ServerStatusInfo serverStatusInfo, String mismatchedFieldName, String flowFieldType, String databaseFieldType) {
        super(serverStatusInfo, mismatchedFieldName, flowFieldType, databaseFieldType);
        this.mismatchedFieldName = mismatchedFieldName;
        this.flowFieldType = flowFieldType;
        this.databaseFieldType = databaseFieldType;
    }

    public String getMismatchedFieldName() {
        return mismatchedFieldName;
    }

    public String getFlowFieldType() {
        return flowFieldType;
    }

    public String getDatabaseFieldType() {
        return databaseFieldType;
    }
}
