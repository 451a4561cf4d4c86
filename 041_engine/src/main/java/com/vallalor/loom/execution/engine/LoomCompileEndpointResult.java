/*
 * Holds the outcome of compiling an endpoint as either a schema or a LoomException. Each
 * constructor fills one field and sets the other to null, so callers can test which one is
 * present.
 */
package com.vallalor.loom.execution.engine;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.lang.api.Schema;

public class LoomCompileEndpointResult {
    private final LoomException loomException;
    private final Schema schema;

    public LoomCompileEndpointResult(Schema schema) {
        this.loomException = null;
        this.schema = schema;
    }

    public LoomCompileEndpointResult(LoomException loomException) {
        this.loomException = loomException;
        this.schema = null;
    }

    public LoomException getLoomException() {
        return loomException;
    }

    public Schema getSchema() {
        return schema;
    }
}
