package com.vallalor.loom.lang.operationHelpers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeRestriction;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.api.types.TypeUnion;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A base implementation of EnvironmentTypeProvider that some
 * of the projection based operations find useful.
 *
 */
public abstract class BaseOperationTypeProvider implements EnvironmentTypeProvider {
    protected final OutputEndpoint outputEndpoint;
    protected final TypeEnvironment inTypeEnv;

    /**
     * Create the base provider
     */
    @JsonCreator
    BaseOperationTypeProvider(@JsonProperty("outputEndpoint") OutputEndpoint outputEndpoint,
                              @JsonProperty("inTypeEnv") TypeEnvironment inTypeEnv) {
        this.outputEndpoint = outputEndpoint;
        this.inTypeEnv = inTypeEnv;
    }

    /**
     * Lookup the type for a name.
     */
    @Override
    @Nullable
    public final FieldType get(String name) {
        // Only looks the name up. Unlike lookupType, it never adds an assumed type.
        return inTypeEnv.getType(name);
    }

    /**
     * Lookup the type for a name.  This variant adds the possibility that matching an ungrounded provider
     * we can add a new named type for the name with unions across all alternatives.
     *
     * @param name       The name of the identifier.
     * @param sourceInfo SourceInfo about where the name was encountered.
     */
    @Override
    @Nullable
    public final FieldType lookupType(String name, SourceInfo sourceInfo) {
        FieldType retVal = inTypeEnv.getType(name);
        // An unknown name in an open environment becomes a new field restricted to ANY_UNION. It
        // is recorded in inTypeEnv as assumed, so later lookups of the same name find it instead
        // of creating another. In a closed environment, null is returned.
        if (retVal == null && inTypeEnv.isOpen()) {
            TypeRestrictions restrictions = new TypeRestrictions(new TypeRestriction(TypeUnion.ANY_UNION, sourceInfo));
            retVal = new FieldType(name, restrictions,
                null, outputEndpoint);
            inTypeEnv.addNewTypeAndMarkAssumed(retVal);
            // The hook runs after the new field is already in the environment.
            assumedTypeAdded(retVal);
        }

        return retVal;
    }

    /**
     * Let this provider detect when a type was inferred from use without type restrictions.
     */
    protected abstract void assumedTypeAdded(FieldType ungroundedType);

    /**
     * Refine the type restriction for the type with the given name.
     *
     * @param name             The name of the identifier.
     * @param typeRestrictions The new type restrictions to apply.  Shouldn't be null or empty.
     */
    @Override
    public final boolean refineType(String name, TypeRestrictions typeRestrictions) throws ConflictingExpressionType {
        boolean didSomething = false;
        // Uses get, not lookupType, so refining an unknown name never creates an assumed type and
        // simply returns false.
        FieldType type = get(name);
        if (type != null) {
            didSomething = inTypeEnv.refineType(type, typeRestrictions);
            if (didSomething) {
                // The hook fires only when inTypeEnv reports that the refinement changed
                // something.
                typeRefined(type);
            }
        }
        return didSomething;
    }

    public OutputEndpoint getOutputEndpoint() {
        return this.outputEndpoint;
    }

    public TypeEnvironment getInTypeEnv() {
        return this.inTypeEnv;
    }

    /**
     * Let this provider detect when a type was refined.
     */
    protected abstract void typeRefined(FieldType preRefinedField);

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Any subclass instance with the same endpoint and environment compares equal here.
        // ClosedOperationTypeProvider narrows this check.
        if (object instanceof BaseOperationTypeProvider) {
            BaseOperationTypeProvider baseOperationTypeProvider = (BaseOperationTypeProvider) object;
            return Objects.equals(this.outputEndpoint, baseOperationTypeProvider.outputEndpoint) && Objects.equals(this.inTypeEnv, baseOperationTypeProvider.inTypeEnv);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(inTypeEnv, outputEndpoint);
    }
}
