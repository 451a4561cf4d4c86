/*
 * Collects the fields of a Connection in mutable form and returns a new Connection from build;
 * Connection.builder and Connection.toBuilder are the usual entry points. Attributes may start as
 * an ImmutableMap and are switched to a HashMap copy on the first add or remove, so edits never
 * reach the source connection's map. build copies them into a fresh ImmutableMap, and the new
 * Connection starts with its clone flag unset.
 */
package com.vallalor.loom.lang.api.physicalmodel;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

public class ConnectionBuilder {

    boolean builtIn;
    String name;
    String connectionID;
    String caption;
    Map<String, String> connectionAttributes;

    public ConnectionBuilder(boolean builtIn) {
        this.builtIn = builtIn;
        // Starting with an empty immutable map lets build succeed with no attributes, and the
        // first edit triggers the copy below.
        this.connectionAttributes = ImmutableMap.of();
    }

    public ConnectionBuilder(boolean builtIn, String name, String connectionID, String caption, Map<String, String> connectionAttributes) {
        this.builtIn = builtIn;
        this.name = name;
        this.connectionID = connectionID;
        this.caption = caption;
        this.connectionAttributes = connectionAttributes;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public ConnectionBuilder setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
        return this;
    }

    public String getName() {
        return name;
    }

    public ConnectionBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public ConnectionBuilder setConnectionID(String connectionID) {
        this.connectionID = connectionID;
        return this;
    }

    public String getCaption() {
        return caption;
    }

    public ConnectionBuilder setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    Map<String, String> getConnectionAttributes() {
        // Convert from an immutable map to a HashMap, if needed.
        if (connectionAttributes instanceof ImmutableMap) {
            // An ImmutableMap rejects put and remove, so it is replaced once by a HashMap copy;
            // later calls find the HashMap and return it unchanged.
            connectionAttributes = new HashMap<>(connectionAttributes);
        }
        return connectionAttributes;
    }

    public ConnectionBuilder setConnectionAttributes(Map<String, String> connectionAttributes) {
        this.connectionAttributes = connectionAttributes;
        return this;
    }

    public ConnectionBuilder setConnectionAttribute(String key, String value) {
        getConnectionAttributes().put(key, value);
        return this;
    }

    public ConnectionBuilder removeConnectionAttribute(String key) {
        getConnectionAttributes().remove(key);
        return this;
    }

    public Connection build() {
        // Guava's copyOf rejects null keys and values, so an attribute stored with a null value
        // makes build throw.
        return new Connection(builtIn, name, connectionID, caption,
                ImmutableMap.copyOf(connectionAttributes));
    }
}
