/*
 * Holds one pair of field names that join a connection entity to an entity's rows, and is read
 * from and written to JSON under the names leftHandField and rightHandField through the annotated
 * constructor. Both fields are final. Equality and hashing use both names and accept nulls through
 * Objects, so equal pairs collapse in sets and can serve as map keys.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * One equality pair of a {@link JoinedDataEntity}: a field of the connection entity (left) joined
 * to a column of the entity's own rows (right).
 */
@Immutable
public class JoinColumnEntry {
    @JsonProperty("leftHandField")
    private final String leftHandField;
    @JsonProperty("rightHandField")
    private final String rightHandField;

    @JsonCreator
    public JoinColumnEntry(
            @JsonProperty("leftHandField") String leftHandField,
            @JsonProperty("rightHandField") String rightHandField) {
        this.leftHandField = leftHandField;
        this.rightHandField = rightHandField;
    }

    public String getLeftHandField() {
        return leftHandField;
    }

    public String getRightHandField() {
        return rightHandField;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof JoinColumnEntry
                && Objects.equals(leftHandField, ((JoinColumnEntry) obj).leftHandField)
                && Objects.equals(rightHandField, ((JoinColumnEntry) obj).rightHandField);
    }

    @Override
    public int hashCode() {
        return Objects.hash(leftHandField, rightHandField);
    }
}
