/*
 * Holds the four parts of a flow document that MaestroDocumentHandler reads from and writes to a
 * flow file, mapped by Jackson under the same property names. Both constructors fill in a fresh
 * display settings or metadata object when none is given. A document built or read without those
 * parts therefore still carries them, at the versions their no-argument constructors choose. The
 * flow and the thumbnail stay null when absent. The setters return this for chaining and store
 * whatever they are given, null included.
 */
package com.vallalor.loom.doc.maestrodocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.LoomDoc;

import java.util.Objects;

/**
 * A whole flow document: the flow itself ({@link LoomDoc}), its display settings, its metadata and
 * an optional SVG thumbnail. Missing display settings or metadata are created at their current
 * versions.
 */
public class MaestroDocument {

    @JsonProperty("loomDoc")
    private LoomDoc loomDoc;

    @JsonProperty("displaySettings")
    private MaestroDocumentDisplaySettings displaySettings;

    @JsonProperty("metadata")
    private MaestroDocumentMetadata metadata;

    @JsonProperty("svgThumbnail")
    private String svgThumbnail;

    /**
     * Used for a new flow: the display settings and metadata get their defaults and there is no
     * thumbnail.
     */
    public MaestroDocument(LoomDoc loomDoc) {
        this(loomDoc, null, null, null);
    }

    @JsonCreator
    public MaestroDocument(@JsonProperty("loomDoc") LoomDoc loomDoc,
                           @JsonProperty("displaySettings") MaestroDocumentDisplaySettings displaySettings,
                           @JsonProperty("metadata") MaestroDocumentMetadata metadata,
                           @JsonProperty("svgThumbnail") String svgThumbnail) {
        this.loomDoc = loomDoc;
        this.displaySettings = displaySettings == null ? new MaestroDocumentDisplaySettings() : displaySettings;
        this.metadata = metadata == null ? new MaestroDocumentMetadata() : metadata;
        this.svgThumbnail = svgThumbnail;
    }

    public LoomDoc getLoomDoc() {
        return loomDoc;
    }

    public MaestroDocument setLoomDoc(LoomDoc loomDoc) {
        this.loomDoc = loomDoc;
        return this;
    }

    public MaestroDocumentDisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    public MaestroDocument setDisplaySettings(MaestroDocumentDisplaySettings displaySettings) {
        this.displaySettings = displaySettings;
        return this;
    }

    public MaestroDocumentMetadata getMetadata() {
        return metadata;
    }

    public MaestroDocument setMetadata(MaestroDocumentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    public String getSvgThumbnail() {
        return svgThumbnail;
    }

    public MaestroDocument setSvgThumbnail(String svgThumbnail) {
        this.svgThumbnail = svgThumbnail;
        return this;
    }

    /**
     * Compares all four parts with Objects.equals, so any of them may be null; hashCode below uses
     * the same four, keeping the two consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MaestroDocument)) return false;
        MaestroDocument that = (MaestroDocument) obj;
        return Objects.equals(loomDoc, that.loomDoc) && Objects.equals(displaySettings, that.displaySettings)
                && Objects.equals(metadata, that.metadata) && Objects.equals(svgThumbnail, that.svgThumbnail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(loomDoc, displaySettings, metadata, svgThumbnail);
    }
}
