/*
 * Immutable request, read from JSON through its annotated constructor, that names a field and the
 * semantic role whose domain is published from that field's valid values. Equality and hash cover
 * both members, so equal requests compare and hash alike.
 */
package com.vallalor.loom.analyzers.adpAnalyzers.semanticRoleAnalyzers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import java.util.Objects;

/**
 * Asks for the valid values of a field for a semantic role, to publish them as the role's domain.
 */
public class SemanticRolePublisherContext {
    /** The field */
    @JsonProperty("fieldName")
    private final String fieldName;
    /** The role published */
    @JsonProperty("semanticRole")
    private final SemanticRole semanticRole;

    @JsonCreator
    public SemanticRolePublisherContext(@JsonProperty("fieldName") String fieldName,
            @JsonProperty("semanticRole") SemanticRole semanticRole) {
        this.fieldName = fieldName;
        this.semanticRole = semanticRole;
    }

    public String getFieldName() {
        return fieldName;
    }

    public SemanticRole getSemanticRole() {
        return semanticRole;
    }

    @Override
    public boolean equals(Object o) {
        // The exact-class check means an instance of a subclass never equals an instance of this
        // class, even when both hold the same field and role.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SemanticRolePublisherContext other = (SemanticRolePublisherContext) o;
        return Objects.equals(fieldName, other.fieldName) && Objects.equals(semanticRole, other.semanticRole);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName, semanticRole);
    }
}
