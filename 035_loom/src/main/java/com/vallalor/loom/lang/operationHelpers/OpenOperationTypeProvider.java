package com.vallalor.loom.lang.operationHelpers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;

import java.util.Objects;

/**
 * Operation type provider that keeps an output type environment in step with the input one.
 */
public final class OpenOperationTypeProvider extends BaseOperationTypeProvider {
    /**
     * Mutated in place by the callbacks below, so whoever holds this environment sees the added
     * and refined types.
     */
    final TypeEnvironment outTypeEnv;

    @JsonCreator
    public OpenOperationTypeProvider(
        @JsonProperty("outputEndpoint") OutputEndpoint outputEndpoint,
        @JsonProperty("inTypeEnv") TypeEnvironment inTypeEnv,
        @JsonProperty("outTypeEnv") TypeEnvironment outTypeEnv) {

        super(outputEndpoint, inTypeEnv);
        this.outTypeEnv = outTypeEnv;
    }

    @Override
    protected void assumedTypeAdded(FieldType fieldType) {
        // if the field does not exist in the output env, then it should be added to it too.
        if (outTypeEnv.getType(fieldType.name) == null) {
            // An output type that already exists is left as is; only missing names are added,
            // marked as assumed.
            outTypeEnv.addNewTypeAndMarkAssumed(fieldType);
        }
    }

    @Override
    protected void typeRefined(FieldType preRefinedField) {
        String name = preRefinedField.name;
        FieldType outType = outTypeEnv.getType(name);
        // if it is the same one, we know the output is the same one as the input, so we replace that.
        if (outType == preRefinedField) {
            // Compared by reference: if the node had already replaced the output type, the
            // replacement is kept. Otherwise the output takes the input environment's current type
            // for the name.
            outTypeEnv.overrideType(inTypeEnv.getType(name));
        }
    }

    public TypeEnvironment getOutTypeEnv() {
        return outTypeEnv;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object instanceof OpenOperationTypeProvider) {
            OpenOperationTypeProvider openOperationTypeProvider = (OpenOperationTypeProvider) object;
            // Equal only when the base state and the output environment are both equal.
            return super.equals(object) && Objects.equals(outTypeEnv, openOperationTypeProvider.outTypeEnv);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(outTypeEnv, inTypeEnv, outputEndpoint);
    }
}
