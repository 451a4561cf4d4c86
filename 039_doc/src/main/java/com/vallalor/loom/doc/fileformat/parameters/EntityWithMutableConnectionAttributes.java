/*
 * Contract for entities whose named connection attributes can be upserted or deleted, each change
 * returning a T; both getters are excluded from JSON.
 */
package com.vallalor.loom.doc.fileformat.parameters;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

public interface EntityWithMutableConnectionAttributes<T> {


    @JsonIgnore
    String getConnectionClass();

    @JsonIgnore
    Map<String, StringParameter> getRawConnectionAttributes();

    T upsertConnectionAttribute(String name, String value);

    T deleteConnectionAttribute(String name);
}
