/*
 * Holds the inputs of a modelling operation, a column name and a role, as string parameters under
 * their field names in JSON. Setters return this for chaining. No equals or hashCode is declared
 * here.
 */
package com.vallalor.loom.doc.fileformat.future.modelling;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public class ChangeDefaultRoleOperation extends ModellingOperationBase {

    @JsonProperty
    StringParameter columnName;

    @JsonProperty
    StringParameter role;

    public StringParameter getColumnName() {
        return columnName;
    }

    public ChangeDefaultRoleOperation setColumnName(StringParameter columnName) {
        this.columnName = columnName;
        return this;
    }

    public StringParameter getRole() {
        return role;
    }

    public ChangeDefaultRoleOperation setRole(StringParameter role) {
        this.role = role;
        return this;
    }
}
