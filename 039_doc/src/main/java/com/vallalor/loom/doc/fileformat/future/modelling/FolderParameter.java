/*
 * A named folder and its items, with the items read from the hyphenated JSON key "folder-items"
 * rather than from the field name. Equality and hash use the name and the item list, comparing
 * items in order through FolderItem's own equals.
 */
package com.vallalor.loom.doc.fileformat.future.modelling;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.List;
import java.util.Objects;

public class FolderParameter {
    @JsonProperty("name")
    private StringParameter name;

    @JsonProperty("folder-items")
    private List<FolderItem> folderItems;

    public StringParameter getName() {
        return name;
    }

    public void setName(StringParameter name) {
        this.name = name;
    }

    /**
     * The stored list is returned without copying, so a caller editing it changes this folder.
     */
    public List<FolderItem> getFolderItems() {
        return folderItems;
    }

    public void setFolderItems(List<FolderItem> folderItems) {
        this.folderItems = folderItems;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof FolderParameter) {
            FolderParameter folderParameter = (FolderParameter) object;
            // Two folders with the same items in a different order are not equal.
            return Objects.equals(this.name, folderParameter.name) &&
                    Objects.equals(this.folderItems, folderParameter.folderItems);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, folderItems);
    }
}
