/*
 * Immutable description of one draft: its identity and version, whether it is virtual, its
 * project, its timestamps and the flow it belongs to. Jackson serializes it through the getters,
 * with annotations fixing the virtual flag's property name and the timestamp format.
 */
package com.vallalor.loom.floweditor.services.drafts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.vallalor.loom.floweditor.resources.serde.ZonedDateTimeSerializer;
import com.vallalor.loom.floweditor.services.projects.ProjectMetadata;

import java.time.ZonedDateTime;

public class DraftMetadata {
    private final String draftLuid;
    private final String draftVersion;
    private final boolean isVirtual;
    private final ProjectMetadata projectMetadata;
    private final ZonedDateTime updatedAt;
    private final ZonedDateTime createdAt;
    private final ZonedDateTime publishedAt;
    private final String flowLuid;
    private final String flowName;
    private final String flowRevision;
    private final String flowId;

    /**
     * Argument order differs from field order, since the three timestamps come before
     * projectMetadata. Callers passing several adjacent String or ZonedDateTime arguments must
     * match positions exactly, because the compiler cannot catch a swap.
     */
    public DraftMetadata(
            String draftLuid,
            String draftVersion,
            boolean isVirtual,
            ZonedDateTime updatedAt,
            ZonedDateTime createdAt,
            ZonedDateTime publishedAt,
            ProjectMetadata projectMetadata,
            String flowLuid,
            String flowName,
            String flowRevision,
            String flowId) {
        this.draftLuid = draftLuid;
        this.draftVersion = draftVersion;
        this.isVirtual = isVirtual;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.publishedAt = publishedAt;
        this.projectMetadata = projectMetadata;
        this.flowLuid = flowLuid;
        this.flowName = flowName;
        this.flowRevision = flowRevision;
        this.flowId = flowId;
    }

    public String getDraftLuid() {
        return draftLuid;
    }

    public String getDraftVersion() {
        return draftVersion;
    }

    /**
     * Without this annotation Jackson would strip the "is" prefix and emit the property as
     * "virtual"; with it the JSON key stays "isVirtual".
     */
    @JsonProperty("isVirtual")
    public boolean isVirtual() {
        return isVirtual;
    }

    /**
     * ZonedDateTimeSerializer controls the JSON form of each timestamp; the same serializer is
     * applied to createdAt and publishedAt below.
     */
    @JsonSerialize(using = ZonedDateTimeSerializer.class)
    public ZonedDateTime getUpdatedAt() {
        return updatedAt;
    }

    @JsonSerialize(using = ZonedDateTimeSerializer.class)
    public ZonedDateTime getCreatedAt() {
        return createdAt;
    }

    @JsonSerialize(using = ZonedDateTimeSerializer.class)
    public ZonedDateTime getPublishedAt() {
        return publishedAt;
    }

    public ProjectMetadata getProjectMetadata() {
        return projectMetadata;
    }

    public String getFlowLuid() {
        return flowLuid;
    }

    public String getFlowName() {
        return flowName;
    }

    public String getFlowRevision() {
        return flowRevision;
    }

    public String getFlowId() {
        return flowId;
    }
}
