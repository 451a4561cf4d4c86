/*
 * Carries the canvas display state of a flow together with the format version it was written in,
 * stored as the displaySettings entry of a flow file. The no-argument constructor stamps the
 * current version constants. The Jackson constructor keeps whatever version the file holds and
 * replaces a missing flowDisplaySettings with an empty one. getFlowDisplaySettings therefore
 * returns non-null unless the setter was given null.
 */
package com.vallalor.loom.doc.maestrodocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v1.flowDisplaySettings.FlowDisplaySettings;
import com.vallalor.loom.doc.versioning.MaestroDocumentVersion;

import java.util.Objects;

/**
 * The display part of a flow document: how the flow canvas shows the nodes (positions, sizes,
 * colors, group state, selection), with its own format version.
 */
public class MaestroDocumentDisplaySettings implements VersionedMaestroDocument {

    @JsonProperty("majorVersion")
    private int majorVersion;

    @JsonProperty("minorVersion")
    private int minorVersion;

    @JsonProperty("flowDisplaySettings")
    private FlowDisplaySettings flowDisplaySettings;

    public MaestroDocumentDisplaySettings() {
        this(MaestroDocumentVersion.MAESTRO_DOCUMENT_DISPLAY_SETTINGS_MAJOR_VERSION,
             MaestroDocumentVersion.MAESTRO_DOCUMENT_DISPLAY_SETTINGS_MINOR_VERSION, new FlowDisplaySettings());
    }

    /**
     * Keeps the version numbers exactly as read, so settings from an older file are written back
     * with that older version.
     */
    @JsonCreator
    public MaestroDocumentDisplaySettings(@JsonProperty("majorVersion") int majorVersion,
                                          @JsonProperty("minorVersion") int minorVersion,
                                          @JsonProperty("flowDisplaySettings") FlowDisplaySettings flowDisplaySettings) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.flowDisplaySettings = flowDisplaySettings == null ? new FlowDisplaySettings() : flowDisplaySettings;
    }

    @Override
    public int getMajorVersion() {
        return majorVersion;
    }

    @Override
    public int getMinorVersion() {
        return minorVersion;
    }

    public FlowDisplaySettings getFlowDisplaySettings() {
        return flowDisplaySettings;
    }

    public MaestroDocumentDisplaySettings setFlowDisplaySettings(FlowDisplaySettings flowDisplaySettings) {
        this.flowDisplaySettings = flowDisplaySettings;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MaestroDocumentDisplaySettings)) return false;
        MaestroDocumentDisplaySettings that = (MaestroDocumentDisplaySettings) obj;
        return majorVersion == that.majorVersion && minorVersion == that.minorVersion
                && Objects.equals(flowDisplaySettings, that.flowDisplaySettings);
    }

    /**
     * Hashes only the two version numbers. Because equals also checks them, equal settings still
     * hash alike, while settings that differ only in flowDisplaySettings share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(majorVersion, minorVersion);
    }
}
