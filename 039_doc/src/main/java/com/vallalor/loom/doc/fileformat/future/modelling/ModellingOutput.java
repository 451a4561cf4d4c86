/*
 * Groups the modelling information that WriteToHyper and WriteToTde carry: column descriptions,
 * folders and drill paths, each a list under its JSON key. Equality is deep, comparing each list
 * in order through its elements' own equals.
 */
package com.vallalor.loom.doc.fileformat.future.modelling;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

public class ModellingOutput {
    @JsonProperty("columns")
    private List<ColumnOutputModelling> columns;

    @JsonProperty("folders")
    private List<FolderParameter> folders;

    @JsonProperty("drillPaths")
    private List<DrillPathParameter> drillPaths;

    public List<ColumnOutputModelling> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnOutputModelling> columns) {
        this.columns = columns;
    }

    public List<FolderParameter> getFolders() {
        return folders;
    }

    public void setFolders(List<FolderParameter> folders) {
        this.folders = folders;
    }

    public List<DrillPathParameter> getDrillPaths() {
        return drillPaths;
    }

    public void setDrillPaths(List<DrillPathParameter> drillPaths) {
        this.drillPaths = drillPaths;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {return true;}
        // A null list equals only a null list. An empty list is not null, so an absent "folders"
        // key, which leaves the field null, and "folders": [] give unequal outputs.
        if (object instanceof ModellingOutput) {
            ModellingOutput modellingOutput = (ModellingOutput) object;
            return Objects.equals(this.columns, modellingOutput.columns) &&
                    Objects.equals(this.folders, modellingOutput.folders) &&
                    Objects.equals(this.drillPaths, modellingOutput.drillPaths);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three lists that equals compares, so the hash depends on every nested
        // element.
        return Objects.hash(columns, folders, drillPaths);
    }
}
