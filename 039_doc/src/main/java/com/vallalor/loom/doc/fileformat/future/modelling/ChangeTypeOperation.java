/*
 * Holds a column name and a type as string parameters for a modelling operation, each under its
 * field name in JSON. Setters return this to allow chaining. No equals or hashCode is declared
 * here.
 */
package com.vallalor.loom.doc.fileformat.future.modelling;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public class ChangeTypeOperation extends ModellingOperationBase {
    @JsonProperty
    StringParameter columnName;

    @JsonProperty
    StringParameter type;

    public StringParameter getColumnName() {
        return columnName;
    }

    public ChangeTypeOperation setColumnName(StringParameter columnName) {
        this.columnName = columnName;
        return this;
    }

    public StringParameter getType() {
        return type;
    }

    public ChangeTypeOperation setType(StringParameter type) {
        this.type = type;
        return this;
    }
}
