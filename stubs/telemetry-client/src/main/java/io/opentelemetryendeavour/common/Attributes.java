/*
 * Part of the telemetry stand-in (stubs/telemetry-client): the attributes of a span event.
 */
package io.opentelemetryendeavour.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Attributes {
    private final Map<AttributeName, AttributeValue> values;

    private Attributes(Map<AttributeName, AttributeValue> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Map<AttributeName, AttributeValue> asMap() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static final class Builder {
        private final Map<AttributeName, AttributeValue> values = new LinkedHashMap<>();

        public Builder setAttribute(AttributeName name, AttributeValue value) {
            values.put(name, value);
            return this;
        }

        public Builder setAttribute(AttributeName name, String value) {
            return setAttribute(name, AttributeValue.stringAttributeValue(value));
        }

        public Builder setAttribute(AttributeName name, boolean value) {
            return setAttribute(name, AttributeValue.booleanAttributeValue(value));
        }

        public Builder setAttribute(AttributeName name, long value) {
            return setAttribute(name, AttributeValue.longAttributeValue(value));
        }

        public Builder setAttribute(AttributeName name, double value) {
            return setAttribute(name, AttributeValue.doubleAttributeValue(value));
        }

        public Attributes build() {
            return new Attributes(new LinkedHashMap<>(values));
        }
    }
}
