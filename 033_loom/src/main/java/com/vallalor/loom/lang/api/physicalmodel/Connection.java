package com.vallalor.loom.lang.api.physicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * The class is marked immutable, but connectionID is changed by cloneConnectionOnce and
 * setConnectionIdToSessionId. Because equals and hashCode include connectionID, an instance stored
 * in a hash-based set or as a map key will hash differently after either call.
 */
@Immutable
public class Connection {

    public static final String INTERNAL_TDS_NAME = ":loom-output-tds-file";

    @JsonProperty("builtIn")
    private final boolean builtIn;

    @JsonProperty("name")
    private final String name;

    // Mutable, see "cloneConnectionOnce"
    @JsonProperty("connectionID")
    private String connectionID;

    @JsonProperty("caption")
    private final String caption;

    @JsonProperty("connectionAttributes")
    private final ImmutableMap<String, String> connectionAttributes;

    /**
     * Neither of these fields is compared in equals or hashCode, and neither is passed on by
     * toBuilder.
     */
    private boolean cloned;
    private String clonedFromId = null; // the id of the connection before it was cloned

    public static ConnectionBuilder builder() {
        return new ConnectionBuilder(false);
    }

    @JsonCreator
    public Connection(
            @JsonProperty("builtIn") boolean builtIn,
            @JsonProperty("name") String name,
            @JsonProperty("connectionID") String connectionID,
            @JsonProperty("caption") String caption,
            @JsonProperty("connectionAttributes") ImmutableMap<String, String> connectionAttributes) {
        this.builtIn = builtIn;
        this.name = name;
        this.connectionID = connectionID;
        this.caption = caption;
        this.connectionAttributes = connectionAttributes;
        this.cloned = false;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public String getName() {
        return name;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public String getCaption() {
        return caption;
    }

    public ImmutableMap<String, String> getConnectionAttributes() {
        return connectionAttributes;
    }

    /**
     * Clones this connection in place, changing its 'connectionID' to 'newConnectionId' and remembering the
     * previous id in 'clonedFromId'.
     *
     * It will only clone the connection once; later calls leave it unchanged and return the current 'connectionID'.
     */
    public synchronized String cloneConnectionOnce(String newConnectionId) {
        // Invariant: if 'cloned' is true, 'connectionID' = newConnectionId AND 'clonedFromId' =
        //            old connection.connectionId
        if (!cloned) {
            clonedFromId = connectionID;
            connectionID = newConnectionId;
            cloned = true;
        }

        return connectionID;
    }

    /**
     * Gets the id the connection had before it was cloned.
     *
     * Will be null if the connection has not been cloned.
     */
    public String getClonedFromId() {
        return this.clonedFromId;
    }

    /**
     * Set the connectionID of a connection to the specified flowEditSession's sessionId.
     */
    public void setConnectionIdToSessionId(FlowEditSession flowEditSession) {
        // This method is not synchronized and leaves 'cloned' and 'clonedFromId' unchanged. A
        // later cloneConnectionOnce therefore records this session id as clonedFromId.
        this.connectionID = flowEditSession.getSessionId();
    }

    public ConnectionBuilder toBuilder() {
        // Only the current connectionID is carried over; the clone state and clonedFromId are
        // lost.
        return new ConnectionBuilder(builtIn, name, connectionID, caption, connectionAttributes);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Connection)) {
            return false;
        }
        Connection connection = (Connection) object;
        return builtIn == connection.builtIn
                && Objects.equals(name, connection.name)
                && Objects.equals(connectionID, connection.connectionID)
                && Objects.equals(caption, connection.caption)
                && Objects.equals(connectionAttributes, connection.connectionAttributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(builtIn, name, connectionID, caption, connectionAttributes);
    }
}
