/*
 * Base for connection definitions that Jackson reads and writes polymorphically: MINIMAL_CLASS
 * stores the concrete subclass name, relative to this package, in a "connectionType" property and
 * uses it to pick the subclass on read. Subclasses supply attribute resolution for a
 * ParameterScope, while this class holds the id, name and packaged flag.
 */
package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Map;
import java.util.Objects;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.MINIMAL_CLASS,
        include = JsonTypeInfo.As.PROPERTY,
        property = "connectionType")
public abstract class DataConnection<T> {
    private String id;
    private StringParameter name;

    protected boolean isPackaged;

    public boolean getIsPackaged() {
        return this.isPackaged;
    }

    public String getId() {
        return id;
    }

    /**
     * The cast to T is unchecked, so if T is not a supertype of the runtime class the
     * ClassCastException appears at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public T setId(String id) {
        this.id = id;
        return (T) this;
    }

    public StringParameter getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public T setName(StringParameter name) {
        this.name = name;
        return (T) this;
    }
    
    public abstract Map<String, String> getConnectionAttributes(ParameterScope parameterScope);
    public abstract boolean areAttributesParameterized(ParameterScope parameterScope);

    /**
     * Only id and name decide equality; isPackaged and any subclass fields are ignored, so
     * instances of different subclasses can be equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DataConnection other)) {
            return false;
        }
        return Objects.equals(this.id, other.id) &&
                Objects.equals(this.name, other.name);
    }
}
