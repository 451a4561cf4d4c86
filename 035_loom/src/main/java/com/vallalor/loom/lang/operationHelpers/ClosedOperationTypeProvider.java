package com.vallalor.loom.lang.operationHelpers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;

/**
 * A type computer used by operations where the output type environment is closed.
 *
 */
public final class ClosedOperationTypeProvider extends BaseOperationTypeProvider {
    /**
     * Both hooks below are no-ops, so assumed and refined types are recorded only in inTypeEnv.
     */
    @JsonCreator
    public ClosedOperationTypeProvider(@JsonProperty("outputEndpoint") OutputEndpoint outputEndpoint,
                                       @JsonProperty("inTypeEnv") TypeEnvironment inTypeEnv) {
        super(outputEndpoint, inTypeEnv);
    }

    /**
     * Let this provider detect when a type was inferred from use without type restrictions.
     */
    @Override
    protected void assumedTypeAdded(FieldType ungroundedType) {
    }

    /**
     * Let this provider detect when a type was refined.
     */
    @Override
    protected void typeRefined(FieldType preRefinedField) {
    }

    /**
     * closed.equals(x) is false for any x that is not a ClosedOperationTypeProvider, even if
     * endpoint and environment match. hashCode stays the base one, which is consistent with this.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ClosedOperationTypeProvider) {
            return super.equals(object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
