package com.vallalor.expressions.lang.expressions.api.utils;

import com.vallalor.expressions.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;
import com.vallalor.expressions.lang.expressions.api.types.FieldType;
import com.vallalor.expressions.lang.expressions.api.types.SourceInfo;
import com.vallalor.expressions.lang.expressions.api.types.TypeEnvironment;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestriction;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;
import com.vallalor.expressions.lang.expressions.api.types.TypeUnion;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A type computer used by operations where the output type environment is closed: field types
 * are looked up in, and refined into, one type environment.
 */
public final class ClosedOperationTypeProvider implements EnvironmentTypeProvider {
    private final TypeEnvironment inTypeEnv;

    public ClosedOperationTypeProvider(TypeEnvironment inTypeEnv) {
        this.inTypeEnv = inTypeEnv;
    }

    /**
     * Only looks the name up; never adds an assumed type.
     */
    @Override
    @Nullable
    public FieldType get(String name) {
        return inTypeEnv.getType(name);
    }

    /**
     * An unknown name in an open environment becomes a new field restricted to ANY_UNION, recorded
     * in the environment as assumed. In a closed environment, null is returned.
     */
    @Override
    @Nullable
    public FieldType lookupType(String name, SourceInfo sourceInfo) {
        FieldType retVal = inTypeEnv.getType(name);
        if (retVal == null && inTypeEnv.isOpen()) {
            TypeRestrictions restrictions = new TypeRestrictions(new TypeRestriction(TypeUnion.ANY_UNION, sourceInfo));
            retVal = new FieldType(name, restrictions, null);
            inTypeEnv.addNewTypeAndMarkAssumed(retVal);
        }
        return retVal;
    }

    /**
     * Refining an unknown name does nothing and returns false.
     */
    @Override
    public boolean refineType(String name, TypeRestrictions typeRestrictions) throws ConflictingExpressionType {
        FieldType type = get(name);
        return type != null && inTypeEnv.refineType(type, typeRestrictions);
    }

    public TypeEnvironment getInTypeEnv() {
        return inTypeEnv;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        return object instanceof ClosedOperationTypeProvider
            && Objects.equals(inTypeEnv, ((ClosedOperationTypeProvider) object).inTypeEnv);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(inTypeEnv);
    }
}
