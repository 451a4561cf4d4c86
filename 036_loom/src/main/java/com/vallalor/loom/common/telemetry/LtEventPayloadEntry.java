/*
 * Pairs a parameter name with its value held in two forms, a plain string and an AttributeValue,
 * both fixed by the constructor for the value's type. A null value becomes the empty string in the
 * string form, and zero, false or the empty string in the attribute form, depending on the type.
 * For approved strings only the attribute form goes through LtPiiRedactor.redact. Equality and
 * hashing use the name and the string form only.
 */
package com.vallalor.loom.common.telemetry;

import io.opentelemetryendeavour.common.AttributeValue;

import java.util.Objects;
import java.util.UUID;

/**
 * A single telemetry payload entry: a parameter name with its value.
 */
public class LtEventPayloadEntry {
    private final String parameterName;
    private final String parameterValue;
    private final AttributeValue parameterAttributeValue;

    /**
     * Name-only entry: the string form is empty, while the attribute is built from a null string.
     */
    public LtEventPayloadEntry(final String name) {
        parameterName = name;
        parameterValue = "";
        parameterAttributeValue = AttributeValue.stringAttributeValue(null);
    }

    /**
     * A null Integer gives an empty string but a long attribute of 0, so the two forms differ for
     * null; 7 gives the text 7 and the long attribute 7.
     */
    public LtEventPayloadEntry(final String name, final Integer value) {
        parameterName = name;
        parameterValue = value != null ? String.valueOf(value) : "";
        parameterAttributeValue = AttributeValue.longAttributeValue(value != null ? value.longValue() : 0);
    }

    public LtEventPayloadEntry(final String name, final Long value) {
        parameterName = name;
        parameterValue = value != null ? String.valueOf(value) : "";
        parameterAttributeValue = AttributeValue.longAttributeValue(value != null ? value : 0);
    }

    public LtEventPayloadEntry(final String name, final Double value) {
        parameterName = name;
        parameterValue = value != null ? String.valueOf(value) : "";
        parameterAttributeValue = AttributeValue.doubleAttributeValue(value != null ? value : 0);
    }

    public LtEventPayloadEntry(final String name, final Boolean value) {
        parameterName = name;
        parameterValue = value != null ? String.valueOf(value) : "";
        parameterAttributeValue = AttributeValue.booleanAttributeValue(value != null ? value : false);
    }

    public LtEventPayloadEntry(final String name, final UUID value) {
        final String stringUuid = value != null ? String.valueOf(value) : "";
        parameterName = name;
        parameterValue = stringUuid;
        parameterAttributeValue = AttributeValue.stringAttributeValue(stringUuid);
    }

    public LtEventPayloadEntry(final String name, final Enum value) {
        final String stringEnum = value != null ? String.valueOf(value) : "";
        parameterName = name;
        parameterValue = stringEnum;
        parameterAttributeValue = AttributeValue.stringAttributeValue(stringEnum);
    }

    /**
     * The string form keeps the approved text as given, while the attribute form holds the result
     * of LtPiiRedactor.redact on it, so GetParameterValue returns the text before redaction.
     */
    public LtEventPayloadEntry(final String name, final LtApprovedString value) {
        final String approvedStringAsString = value != null ? String.valueOf(value) : "";
        parameterName = name;
        parameterValue = approvedStringAsString;
        parameterAttributeValue = AttributeValue.stringAttributeValue(LtPiiRedactor.redact(approvedStringAsString));
    }

    public String GetParameterName() {
        return parameterName;
    }

    public String GetParameterValue() {
        return parameterValue;
    }

    public AttributeValue GetParameterAttributeValue() {
        return parameterAttributeValue;
    }

    /**
     * Compares the name and string form only, so entries with the same text but different
     * attribute types, such as Integer 1 and Long 1, are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof LtEventPayloadEntry)) {
            return false;
        }
        final LtEventPayloadEntry entry = (LtEventPayloadEntry) obj;
        return Objects.equals(entry.GetParameterName(), GetParameterName())
                && Objects.equals(entry.GetParameterValue(), GetParameterValue());
    }

    /**
     * Hashes the same two fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(parameterName, parameterValue);
    }
}
