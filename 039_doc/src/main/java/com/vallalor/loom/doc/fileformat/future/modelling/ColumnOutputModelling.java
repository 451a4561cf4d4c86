/*
 * Describes one output column for modelling as five string parameters: name, role, type, data type
 * and description, each bound to a JSON key of the same name. ModellingOutput keeps a list of
 * these. Equality and hash both cover all five fields, so two entries match only when every
 * parameter matches, with null counting as equal to null.
 */
package com.vallalor.loom.doc.fileformat.future.modelling;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

public class ColumnOutputModelling {

    @JsonProperty("name")
    private StringParameter name;

    @JsonProperty("role")
    private StringParameter role;

    @JsonProperty("type")
    private StringParameter type;

    /**
     * This is a separate key from "type", and the two fields are compared independently in equals.
     */
    @JsonProperty("dataType")
    private StringParameter dataType;

    @JsonProperty("description")
    private StringParameter description;

    public StringParameter getName() {
        return name;
    }

    public void setName(StringParameter name) {
        this.name = name;
    }

    public StringParameter getRole() {
        return role;
    }

    public void setRole(StringParameter role) {
        this.role = role;
    }

    public StringParameter getType() {
        return type;
    }

    public void setType(StringParameter type) {
        this.type = type;
    }

    public StringParameter getDataType() {
        return dataType;
    }

    public void setDataType(StringParameter dataType) {
        this.dataType = dataType;
    }

    public StringParameter getDescription() {
        return description;
    }

    public void setDescription(StringParameter description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Null or an object of another class falls through to false. The instanceof test also
        // admits subclasses.
        if (object instanceof ColumnOutputModelling) {
            ColumnOutputModelling columnOutputModelling = (ColumnOutputModelling) object;
            return Objects.equals(this.name, columnOutputModelling.name) &&
                    Objects.equals(this.role, columnOutputModelling.role) &&
                    Objects.equals(this.type, columnOutputModelling.type) &&
                    Objects.equals(this.dataType, columnOutputModelling.dataType) &&
                    Objects.equals(this.description, columnOutputModelling.description);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal columns always hash alike and
        // work as HashSet or HashMap keys.
        return Objects.hash(name, role, type, dataType, description);
    }
}
