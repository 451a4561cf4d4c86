/*
 * Identifies a file stored for one connection in a draft. Jackson reads and writes it as a
 * FileUsage keyed by connectionId. getRelativePathForDraft places the file under the connection
 * packager's directory, in a subfolder named by the connection id. validate accepts only an id
 * that parses as a UUID.
 */
package com.vallalor.loom.lang.api.files;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.maestrodocument.connectionpackager.ConnectionPackager;

import java.nio.file.Paths;
import java.util.UUID;

/**
 * FileUsage implementation associated with a Jdbc connection in a Draft
 *
 */
public class ConnectionFileUsage implements FileUsage {
    private String connectionId;

    @JsonCreator
    public ConnectionFileUsage(@JsonProperty("connectionId") String connectionId) {
        this.connectionId = connectionId;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public ConnectionFileUsage setConnectionId(String connectionId) {
        this.connectionId = connectionId;
        return this;
    }

    @Override
    @JsonIgnore
    public String getRelativePathForDraft(String fileName) {
        ConnectionPackager packager = new ConnectionPackager();
        return Paths.get(packager.getDirectory(), connectionId, fileName).toString();
    }

    @Override
    public boolean validate() {
        try {
            // A null id raises NullPointerException, which is caught below, so validate returns
            // false instead of throwing.
            UUID.fromString(connectionId);
            return true;
        } catch (IllegalArgumentException | NullPointerException ex) {
            return false;
        }
    }
}
