/*
 * Holds the file-selection options shared by file-based union loads: a required file pattern,
 * flags for inclusive matching, subdirectory search and header rows, a path name field and a map
 * of per-file load errors. The type parameter T is the concrete subclass, as in
 * LoadExcelInputUnion, so every setter returns that subclass and calls can be chained. Equality
 * and hashing add these six fields to what LoadInputUnion already compares.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;

import jakarta.validation.constraints.NotNull;

import java.util.Map;
import java.util.Objects;

public class LoadFileInputUnion<T> extends LoadInputUnion<T> {
    @NotNull
    @JsonProperty("filePattern")
    protected String filePattern;

    @JsonProperty("inclusiveFilePattern")
    protected BoolParameter inclusiveFilePattern;

    @JsonProperty("includeSubDirectory")
    protected BoolParameter includeSubDirectory;

    @JsonProperty("containsHeaders")
    protected BoolParameter containsHeaders;

    @JsonProperty("pathNameField")
    protected String pathNameField;

    /**
     * Compared with Map.equals, so entry order never matters but every key and value must match.
     */
    @JsonProperty("errorOnLoadFiles")
    protected Map<String, String> errorOnLoadFiles;

    /**
     * Leaves all fields null for Jackson to populate.
     */
    public LoadFileInputUnion() {
        super();
    }

    /**
     * Shallow copy: errorOnLoadFiles is the same map instance as in other, and the BoolParameter
     * references are shared too.
     */
    public LoadFileInputUnion(LoadFileInputUnion other) {
        super(other);
        this.filePattern = other.filePattern;
        this.inclusiveFilePattern = other.inclusiveFilePattern;
        this.includeSubDirectory = other.includeSubDirectory;
        this.containsHeaders = other.containsHeaders;
        this.pathNameField = other.pathNameField;
        this.errorOnLoadFiles = other.errorOnLoadFiles;
    }

    public String getFilePattern() {
        return this.filePattern;
    }

    /**
     * The cast is unchecked because of erasure; it holds only when T is the subclass itself,
     * otherwise a ClassCastException appears where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public T setFilePattern(String filePattern) {
        this.filePattern = filePattern;
        return (T) this;
    }

    public BoolParameter getInclusiveFilePattern() {
        return this.inclusiveFilePattern;
    }

    @SuppressWarnings("unchecked")
    public T setInclusiveFilePattern(BoolParameter inclusiveFilePattern) {
        this.inclusiveFilePattern = inclusiveFilePattern;
        return (T) this;
    }

    public BoolParameter getIncludeSubDirectory() {
        return this.includeSubDirectory;
    }

    @SuppressWarnings("unchecked")
    public T setIncludeSubDirectory(BoolParameter includeSubDirectory) {
        this.includeSubDirectory = includeSubDirectory;
        return (T) this;
    }

    public BoolParameter getContainsHeaders() {
        return this.containsHeaders;
    }

    @SuppressWarnings("unchecked")
    public T setContainsHeaders(BoolParameter containsHeaders) {
        this.containsHeaders = containsHeaders;
        return (T) this;
    }

    public String getPathNameField() {
        return this.pathNameField;
    }

    @SuppressWarnings("unchecked")
    public T setPathNameField(String pathNameField) {
        this.pathNameField = pathNameField;
        return (T) this;
    }

    public Map<String, String> getErrorOnLoadFiles() {
        return this.errorOnLoadFiles;
    }

    @SuppressWarnings("unchecked")
    public T setErrorOnLoadFiles(Map<String, String> errorOnLoadFiles) {
        this.errorOnLoadFiles = errorOnLoadFiles;
        return (T) this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof admits any subclass, so the Excel subclass reaches this method through
        // super.equals and compares its own fields afterwards.
        if (!(obj instanceof LoadFileInputUnion)) return false;
        if (!super.equals(obj)) return false;
        LoadFileInputUnion other = (LoadFileInputUnion)obj;

        return Objects.equals(this.filePattern, other.filePattern) &&
               Objects.equals(this.inclusiveFilePattern, other.inclusiveFilePattern) &&
               Objects.equals(this.includeSubDirectory, other.includeSubDirectory) &&
               Objects.equals(this.containsHeaders, other.containsHeaders) &&
               Objects.equals(this.pathNameField, other.pathNameField) &&
               Objects.equals(this.errorOnLoadFiles, other.errorOnLoadFiles);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, plus the parent hash, so equal objects hash
        // alike.
        return Objects.hash(super.hashCode(), filePattern, inclusiveFilePattern, includeSubDirectory, containsHeaders, pathNameField, errorOnLoadFiles);
    }
}
