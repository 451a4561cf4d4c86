package com.vallalor.loom.lang.expressions;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeRestrictions;

import javax.annotation.Nullable;

/**
 * Jackson writes the implementation's short class name into "environmentTypeProviderType", so
 * stored providers can be read back as the right concrete class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "environmentTypeProviderType")
public interface EnvironmentTypeProvider {
    /**
     * Looks up a field's type by id alone, with no source location. May return null.
     */
    @Nullable
    @JsonIgnore
    FieldType get(String fieldId);

    // This returns the FieldType of the field in the environment. If it does not exist, it will return null
    @Nullable
    @JsonIgnore
    FieldType lookupType(String fieldId, SourceInfo sourceInfo);

    // This refines FieldType to the restrictions.
    // If it succeeds, it returns true. If there is no change, it returns false.
    // If it fails to refine, it throws
    @JsonIgnore
    boolean refineType(String fieldId, TypeRestrictions typeRestrictions) throws ConflictingExpressionType;
}
