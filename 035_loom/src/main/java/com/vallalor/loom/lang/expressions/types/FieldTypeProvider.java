/*
 * Types a field reference by delegating to an EnvironmentTypeProvider, keyed by the field's name.
 * The provider holds no type of its own. create triggers a lookup and reports whether it produced
 * a different FieldType. getType reads the current type back, and refine forwards narrowing to the
 * environment. Equality and hashing use the environment and the name.
 */
package com.vallalor.loom.lang.expressions.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;

import java.util.Objects;

public class FieldTypeProvider implements ExpressionTypeProvider {

    /**
     * The field's type is kept only in this environment. It is read through get(name) and narrowed
     * through refineType(name, …).
     */
    @JsonProperty("environmentTypeProvider")
    private final EnvironmentTypeProvider environmentTypeProvider;

    @JsonProperty("name") private String name;

    @JsonCreator
    public FieldTypeProvider(
            @JsonProperty("environmentTypeProvider") EnvironmentTypeProvider environmentTypeProvider,
            @JsonProperty("name") String name) {
        this.environmentTypeProvider = environmentTypeProvider;
        this.name = name;
    }

    public static Created<FieldTypeProvider> create(EnvironmentTypeProvider environmentTypeProvider,
                                                                      String name,
                                                                      SourceInfo sourceInfo) {

        FieldType originalType = environmentTypeProvider.get(name);
        FieldType lookupType = environmentTypeProvider.lookupType(name, sourceInfo);

        // The two results are compared by reference. The provider counts as changed only when
        // lookupType returned a different FieldType object from the one get held beforehand.
        boolean hasChanged = originalType != lookupType;
        return new Created<>(new FieldTypeProvider(environmentTypeProvider, name), hasChanged);
    }

    @Override
    @JsonIgnore
    public TypeRestrictions getType() {
        // Returns null while the field's type is not known yet, deferring type resolution.
        if(environmentTypeProvider == null || environmentTypeProvider.get(name) == null)
            return null;
        return environmentTypeProvider.get(name).typeRestrictions; }

    @Override
    public boolean refine(TypeRestrictions typeRestrictions) throws ConflictingExpressionType {
        // The change flag comes straight from the environment, and any ConflictingExpressionType
        // it raises propagates to the caller.
        return environmentTypeProvider.refineType(name, typeRestrictions);
    }

    @Override
    public boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        if (object instanceof FieldTypeProvider) {
            FieldTypeProvider fieldTypeProvider = (FieldTypeProvider) object;
            // These are the same two fields that hashCode hashes, so equal providers always
            // produce equal hash codes.
            return  Objects.equals(environmentTypeProvider, fieldTypeProvider.environmentTypeProvider) &&
                    Objects.equals(name, fieldTypeProvider.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(environmentTypeProvider, name);
    }
}
