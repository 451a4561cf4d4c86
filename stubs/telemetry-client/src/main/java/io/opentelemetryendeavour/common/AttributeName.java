/*
 * Part of the telemetry stand-in (stubs/telemetry-client): the name of a span attribute.
 */
package io.opentelemetryendeavour.common;

public final class AttributeName {
    private final String name;

    private AttributeName(String name) {
        this.name = name;
    }

    public static AttributeName create(String name) {
        return new AttributeName(name);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AttributeName && ((AttributeName) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
