/*
 * Part of the telemetry stand-in (stubs/telemetry-client): a typed span attribute value.
 */
package io.opentelemetryendeavour.common;

public final class AttributeValue {
    public enum Type { STRING, BOOLEAN, LONG, DOUBLE }

    private final Type type;
    private final Object value;

    private AttributeValue(Type type, Object value) {
        this.type = type;
        this.value = value;
    }

    public static AttributeValue stringAttributeValue(String value) {
        return new AttributeValue(Type.STRING, value);
    }

    public static AttributeValue booleanAttributeValue(boolean value) {
        return new AttributeValue(Type.BOOLEAN, value);
    }

    public static AttributeValue longAttributeValue(long value) {
        return new AttributeValue(Type.LONG, value);
    }

    public static AttributeValue doubleAttributeValue(double value) {
        return new AttributeValue(Type.DOUBLE, value);
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
