/*
 * One entry inside a folder: a name and a type as string parameters under the JSON keys "name" and
 * "type". FolderParameter holds a list of these. Equality and hash use both fields.
 */
package com.vallalor.loom.doc.fileformat.future.modelling;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

public class FolderItem {
    @JsonProperty("name")
    private StringParameter name;

    @JsonProperty("type")
    private StringParameter type;

    public StringParameter getName() {
        return name;
    }

    public void setName(StringParameter name) {
        this.name = name;
    }

    public StringParameter getType() {
        return type;
    }

    public void setType(StringParameter type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Null or an object of another class yields false. Subclasses pass the instanceof test.
        if (object instanceof FolderItem) {
            FolderItem folderItem = (FolderItem) object;
            return Objects.equals(this.name, folderItem.name) &&
                    Objects.equals(this.type, folderItem.type);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two methods consistent.
        return Objects.hash(name, type);
    }
}
