/*
 * Describes a drill path as a name, a comment and an ordered list of field parameters, each under
 * its JSON key. Equality and hash cover all three fields and compare the list element by element.
 */
package com.vallalor.loom.doc.fileformat.future.modelling;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.List;
import java.util.Objects;

public class DrillPathParameter {
    @JsonProperty("name")
    private StringParameter name;

    @JsonProperty("comment")
    private StringParameter comment;

    @JsonProperty("fields")
    private List<StringParameter> fields;

    public StringParameter getName() {
        return name;
    }

    public void setName(StringParameter name) {
        this.name = name;
    }

    public StringParameter getComment() {
        return comment;
    }

    public void setComment(StringParameter comment) {
        this.comment = comment;
    }

    /**
     * The list is stored and returned as given, not copied, so changes made through it show up in
     * this object's equals and hashCode.
     */
    public List<StringParameter> getFields() {
        return fields;
    }

    public void setFields(List<StringParameter> fields) {
        this.fields = fields;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof DrillPathParameter) {
            DrillPathParameter drillPathParameter = (DrillPathParameter) object;
            // Field order matters, so paths over [year, month] and [month, year] are not equal.
            return Objects.equals(this.name, drillPathParameter.name) &&
                    Objects.equals(this.comment, drillPathParameter.comment) &&
                    Objects.equals(this.fields, drillPathParameter.fields);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, comment, fields);
    }
}
