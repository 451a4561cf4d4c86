/*
 * Pairs a node id with a namespace, putting "Default" in place of a null namespace. Text form,
 * equality and hashing use only these two values.
 */
package com.vallalor.loom.common.fileformat;

import java.util.Objects;

public class Endpoint {

    public static final String DEFAULT_NAMESPACE = "Default";
    public final String nodeId;
    public final String namespace;

    protected Endpoint(String nodeId, String namespace) {
        this.nodeId = nodeId;
        // The namespace is never null after construction, but nodeId is stored as given and may be
        // null, which Objects.equals and Objects.hash accept.
        this.namespace = namespace != null ? namespace : DEFAULT_NAMESPACE;
    }

    protected Endpoint(String nodeId) {
        this(nodeId, DEFAULT_NAMESPACE);
    }

    @Override
    public String toString() {
        // For example, node "n1" built with no namespace prints "n1:Default".
        return String.format("%s:%s", nodeId, namespace);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Endpoint)) {
            // Any Endpoint subclass passes this check, so the concrete subclass is not part of
            // equality.
            return false;
        } else {
            Endpoint other = (Endpoint) obj;
            return Objects.equals(this.nodeId, other.nodeId) 
                && Objects.equals(this.namespace, other.namespace);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.nodeId, this.namespace);
    }
}
