/*
 * Gives a named field a type by reading and narrowing the entry for that name in a shared
 * EnvironmentTypeProvider. Every provider built for the same name and environment therefore sees
 * the same live type. create registers the field through lookupType, getType reads the current
 * entry, and refine passes narrowing on to the environment.
 */
package com.vallalor.expressions.lang.expressions.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.expressions.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.expressions.lang.expressions.api.ExpressionTypeProvider;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;
import com.vallalor.expressions.lang.expressions.api.types.FieldType;
import com.vallalor.expressions.lang.expressions.api.types.SourceInfo;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;

import java.util.Objects;

public class FieldTypeProvider implements ExpressionTypeProvider {
    @JsonProperty("environmentTypeProvider")
    private final EnvironmentTypeProvider environmentTypeProvider;

    @JsonProperty("name")
    private String name;

    @JsonCreator
    public FieldTypeProvider(
            @JsonProperty("environmentTypeProvider") EnvironmentTypeProvider environmentTypeProvider,
            @JsonProperty("name") String name
    ) {
        this.environmentTypeProvider = environmentTypeProvider;
        this.name = name;
    }

    public static ExpressionTypeProvider.Created<FieldTypeProvider> create(
        EnvironmentTypeProvider environmentTypeProvider,
        String name,
        SourceInfo sourceInfo) {
        FieldType originalType = environmentTypeProvider.get(name);
        // The change flag compares object identity. It is true when lookupType returns a different
        // FieldType object than the one get returned just before.
        FieldType lookupType = environmentTypeProvider.lookupType(name, sourceInfo);
        boolean hasChanged = originalType != lookupType;
        return new ExpressionTypeProvider.Created<>(new FieldTypeProvider(environmentTypeProvider, name), hasChanged);
    }

    /**
     * Kept out of serialization because the type is held by the environment and is read fresh on
     * each call.
     */
    @Override
    @JsonIgnore
    public TypeRestrictions getType() {
        return environmentTypeProvider.get(name).typeRestrictions;
    }

    @Override
    public boolean refine(TypeRestrictions typeRestrictions) throws ConflictingExpressionType {
        return environmentTypeProvider.refineType(name, typeRestrictions);
    }

    /**
     * Two providers are equal when they point at equal environments and share the same name, which
     * means they read and narrow the same entry.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof FieldTypeProvider) {
            FieldTypeProvider fieldTypeProvider = (FieldTypeProvider) object;
            return Objects.equals(environmentTypeProvider, fieldTypeProvider.environmentTypeProvider)
                    && Objects.equals(name, fieldTypeProvider.name);
        }
        return false;
    }


}
