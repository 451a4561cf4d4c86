/*
 * Mutable holder for the inputs of a document save: the document, a source file path, a flag for
 * switching to the destination file, and an SVG thumbnail string. The fields are private, but
 * their JsonProperty annotations bind them to JSON by those names. Code can replace each value
 * after construction through the setters.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;

public class SaveDocParams {
    @JsonProperty("maestroDocument")
    private MaestroDocument maestroDocument;

    /**
     * Read and replaced only through getSourceFilePath and setSourceFilePath; this class never
     * checks the path.
     */
    @JsonProperty("sourceFilePath")
    private String sourceFilePath;

    /**
     * A boxed Boolean, so it may be null as well as true or false; callers that unbox it must
     * handle null.
     */
    @JsonProperty("shouldSwitchToDestFile")
    private Boolean shouldSwitchToDestFile;

    /**
     * Holds the thumbnail as a string; this class does not check or parse its content.
     */
    @JsonProperty("svgThumbnail")
    private String svgThumbnail;

    /**
     * The arguments are stored as given: there are no null checks and no copies, so the caller and
     * this object share the same MaestroDocument.
     */
    public SaveDocParams(
            @JsonProperty("maestroDocument") MaestroDocument maestroDocument,
            @JsonProperty("sourceFilePath") String sourceFilePath,
            @JsonProperty("shouldSwitchToDestFile") Boolean shouldSwitchToDestFile,
            @JsonProperty("svgThumbnail") String svgThumbnail) {
        this.maestroDocument = maestroDocument;
        this.sourceFilePath = sourceFilePath;
        this.shouldSwitchToDestFile = shouldSwitchToDestFile;
        this.svgThumbnail = svgThumbnail;
    }

    public MaestroDocument getMaestroDocument() {
        return maestroDocument;
    }

    public void setMaestroDocument(MaestroDocument maestroDocument) {
        this.maestroDocument = maestroDocument;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    /**
     * Overwrites the path given at construction; later calls to getSourceFilePath return the new
     * value.
     */
    public void setSourceFilePath(String path) {
        this.sourceFilePath = path;
    }

    public Boolean getShouldSwitchToDestFile() {
        return shouldSwitchToDestFile;
    }

    public void setShouldSwitchToDestFile(Boolean shouldSwitchToDestFile) {
        this.shouldSwitchToDestFile = shouldSwitchToDestFile;
    }

    public String getSvgThumbnail() {
        return this.svgThumbnail;
    }

    public void setSvgThumbnail(String svgThumbnail) {
        this.svgThumbnail = svgThumbnail;
    }
}
