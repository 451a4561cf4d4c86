/*
 * Records, as the maestroMetadata entry of a flow file, the format version, the set of document
 * features the flow uses and whether the file packages its data. MaestroDocumentHandler.save sets
 * the packaged flag once any packager has changed the flow. The Jackson constructor keeps the
 * versions read from the file and turns a missing feature set into an empty one. The no-argument
 * constructor uses the current version constants.
 */
package com.vallalor.loom.doc.maestrodocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.MaestroDocumentVersion;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The metadata part of a flow document: its format version, the document features the flow uses
 * (which decide the oldest software that can open it) and whether the file packages its data.
 */
public class MaestroDocumentMetadata implements VersionedMaestroDocument {

    @JsonProperty("majorVersion")
    private int majorVersion;

    @JsonProperty("minorVersion")
    private int minorVersion;

    @JsonProperty("documentFeaturesUsedInDocument")
    private Set<DocumentFeature> documentFeaturesUsedInDocument;

    /**
     * False by default; a file read back keeps the value it was saved with.
     */
    @JsonProperty("isPackagedMaestroDocument")
    private boolean isPackagedMaestroDocument;

    /** The archive entry that holds the flow. */
    @JsonProperty("flowEntryName")
    private String flowEntryName = MaestroDocumentHandler.FLOW_ENTRY_FILE_NAME;

    /**
     * Current format version, no features, not packaged.
     */
    public MaestroDocumentMetadata() {
        this(MaestroDocumentVersion.MAESTRO_DOCUMENT_METADATA_MAJOR_VERSION,
             MaestroDocumentVersion.MAESTRO_DOCUMENT_METADATA_MINOR_VERSION, new LinkedHashSet<>(), false);
    }

    /**
     * A set given here is stored as given; only null is replaced, with a LinkedHashSet that keeps
     * features in the order they are added.
     */
    @JsonCreator
    public MaestroDocumentMetadata(@JsonProperty("majorVersion") int majorVersion,
                                   @JsonProperty("minorVersion") int minorVersion,
                                   @JsonProperty("documentFeaturesUsedInDocument") Set<DocumentFeature> documentFeaturesUsedInDocument,
                                   @JsonProperty("isPackagedMaestroDocument") boolean isPackagedMaestroDocument) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.documentFeaturesUsedInDocument =
                documentFeaturesUsedInDocument == null ? new LinkedHashSet<>() : documentFeaturesUsedInDocument;
        this.isPackagedMaestroDocument = isPackagedMaestroDocument;
    }

    @Override
    public int getMajorVersion() {
        return majorVersion;
    }

    @Override
    public int getMinorVersion() {
        return minorVersion;
    }

    /**
     * Returns the stored set itself, so adding to it changes this metadata.
     */
    public Set<DocumentFeature> getDocumentFeaturesUsedInDocument() {
        return documentFeaturesUsedInDocument;
    }

    public MaestroDocumentMetadata setDocumentFeaturesUsedInDocument(Set<DocumentFeature> documentFeaturesUsedInDocument) {
        this.documentFeaturesUsedInDocument = documentFeaturesUsedInDocument;
        return this;
    }

    public String getFlowEntryName() {
        return flowEntryName;
    }

    public boolean getIsPackagedMaestroDocument() {
        return isPackagedMaestroDocument;
    }

    public MaestroDocumentMetadata setIsPackagedMaestroDocument(boolean isPackagedMaestroDocument) {
        this.isPackagedMaestroDocument = isPackagedMaestroDocument;
        return this;
    }

    /**
     * Compares versions, the packaged flag and the feature set, but not flowEntryName.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MaestroDocumentMetadata)) return false;
        MaestroDocumentMetadata that = (MaestroDocumentMetadata) obj;
        return majorVersion == that.majorVersion && minorVersion == that.minorVersion
                && isPackagedMaestroDocument == that.isPackagedMaestroDocument
                && Objects.equals(documentFeaturesUsedInDocument, that.documentFeaturesUsedInDocument);
    }

    /**
     * Leaves the feature set out of the hash; equal metadata still hash alike because equals
     * checks every hashed field.
     */
    @Override
    public int hashCode() {
        return Objects.hash(majorVersion, minorVersion, isPackagedMaestroDocument);
    }
}
