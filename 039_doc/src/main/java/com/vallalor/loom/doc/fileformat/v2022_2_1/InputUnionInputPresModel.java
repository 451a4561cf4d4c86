/*
 * Holds one matched input of an input union: table name, sheet name, file name, size and three
 * timestamps, serialized by Jackson under the field names. Instances come from the no-argument
 * constructor plus chained setters, the full constructor, or the copy constructor. equals and
 * hashCode use all seven fields. compareTo gives a natural order that puts shallower file paths
 * first, so sorted lists group inputs by folder depth and then by file name.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.nio.file.Paths;
import java.util.Objects;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class InputUnionInputPresModel implements Comparable<InputUnionInputPresModel> {
    @JsonProperty("tableName")
    private String tableName;

    @JsonProperty("sheetName")
    private String sheetName;

    @JsonProperty("fileName")
    private String fileName;

    @JsonProperty("size")
    private Long size;

    @JsonProperty("dateCreated")
    private Long dateCreated;

    @JsonProperty("dateModified")
    private Long dateModified;

    @JsonProperty("dateAccessed")
    private Long dateAccessed;

    /**
     * Jackson can use this constructor and then fill the annotated fields; every field starts
     * null.
     */
    public InputUnionInputPresModel() {}

    public InputUnionInputPresModel(
            String tableName,
            String sheetName,
            String fileName,
            Long size,
            Long dateCreated,
            Long dateModified,
            Long dateAccessed) {
        this.tableName = tableName;
        this.sheetName = sheetName;
        this.fileName = fileName;
        this.size = size;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.dateAccessed = dateAccessed;
    }

    /**
     * Copies each field reference; all fields are Strings or Longs, which are immutable, so the
     * copy shares no changeable state.
     */
    public InputUnionInputPresModel(InputUnionInputPresModel other) {
        this.tableName = other.tableName;
        this.sheetName = other.sheetName;
        this.fileName = other.fileName;
        this.size = other.size;
        this.dateCreated = other.dateCreated;
        this.dateModified = other.dateModified;
        this.dateAccessed = other.dateAccessed;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Setters return this so calls can be chained, for example new
     * InputUnionInputPresModel().setTableName(t).setFileName(f).
     */
    public InputUnionInputPresModel setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public String getSheetName() {
        return sheetName;
    }

    public InputUnionInputPresModel setSheetName(String sheetName) {
        this.sheetName = sheetName;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public InputUnionInputPresModel setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public Long getSize() {
        return size;
    }

    public InputUnionInputPresModel setSize(Long size) {
        this.size = size;
        return this;
    }

    public Long getDateCreated() {
        return dateCreated;
    }

    public InputUnionInputPresModel setDateCreated(Long dateCreated) {
        this.dateCreated = dateCreated;
        return this;
    }

    public Long getDateModified() {
        return dateModified;
    }

    public InputUnionInputPresModel setDateModified(Long dateModified) {
        this.dateModified = dateModified;
        return this;
    }

    public Long getDateAccessed() {
        return dateAccessed;
    }

    public InputUnionInputPresModel setDateAccessed(Long dateAccessed) {
        this.dateAccessed = dateAccessed;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InputUnionInputPresModel)) return false;
        InputUnionInputPresModel that = (InputUnionInputPresModel) o;
        // EqualsBuilder compares each pair with equals and treats two nulls as equal, so a null in
        // any field does not throw.
        return new EqualsBuilder()
                .append(size, that.size)
                .append(dateCreated, that.dateCreated)
                .append(dateModified, that.dateModified)
                .append(dateAccessed, that.dateAccessed)
                .append(tableName, that.tableName)
                .append(sheetName, that.sheetName)
                .append(fileName, that.fileName)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal objects give equal hashes.
        return Objects.hash(tableName, sheetName, fileName, size, dateCreated, dateModified, dateAccessed);
    }

    @Override
    public String toString() {
        // The three strings are quoted so that empty and null values stay visible in logs.
        return "InputUnionInputPresModel{"
                + "tableName='" + tableName + '\''
                + ", sheetName='" + sheetName + '\''
                + ", fileName='" + fileName + '\''
                + ", size=" + size
                + ", dateCreated=" + dateCreated
                + ", dateModified=" + dateModified
                + ", dateAccessed=" + dateAccessed
                + '}';
    }

    // Orders by path depth first, then file name, then the remaining attributes
    @Override
    public int compareTo(InputUnionInputPresModel o) {
        // Paths.get throws on a null fileName, so both objects need a file name. getNameCount
        // counts path elements: "in/sub/a.csv" has 3 and "in/b.csv" has 2, so "in/b.csv" sorts
        // first whatever its name. On equal depth the last path element decides, then table,
        // sheet, size, modified, created and accessed, in that order. CompareToBuilder puts nulls
        // before non-null values.
        return new CompareToBuilder()
                .append(Paths.get(this.fileName).getNameCount(), Paths.get(o.fileName).getNameCount())
                .append(Paths.get(this.fileName).getFileName(), Paths.get(o.fileName).getFileName())
                .append(this.tableName, o.tableName)
                .append(this.sheetName, o.sheetName)
                .append(this.size, o.size)
                .append(this.dateModified, o.dateModified)
                .append(this.dateCreated, o.dateCreated)
                .append(this.dateAccessed, o.dateAccessed)
                .toComparison();
    }
}
