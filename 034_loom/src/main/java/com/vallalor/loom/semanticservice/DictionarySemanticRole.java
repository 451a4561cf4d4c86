/*
 * Extends a semantic role with dictionary metadata: description, owner, update time, sample
 * values, a total count and data types, plus the project, indexing-complete flag and index version
 * taken from server info. The constructor builds the base role from the id, name, server URL, site
 * name and details URL of an existing role. When no server info is passed, the server-info fields
 * stay null and the project getters return null. isOverwrite matches a role by project id and
 * name, ignoring case for both.
 */
package com.vallalor.loom.semanticservice;

import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo.DataRoleServerInfo;
import com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo.Project;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DictionarySemanticRole extends SemanticRole {

    private String description;

    private String ownerId;

    private long updatedAt;

    private List<Object> sampleValues;

    private Long totalCount;

    private Project project;

    private List<String> dataTypes;

    private Boolean isIndexingComplete;

    private Long indexVersion;

    public DictionarySemanticRole(
            @Nonnull SemanticRole role,
            String description,
            String ownerId,
            long updatedAt,
            List<Object> sampleValues,
            Long totalCount,
            DataRoleServerInfo dataRoleServerInfo,
            List<String> dataTypes) {
        super(role.getId(), role.getName(), role.getServerUrl(), role.getSiteName(), role.getDetailsUrl());
        this.description = description;
        this.ownerId = ownerId;
        this.updatedAt = updatedAt;
        this.sampleValues = sampleValues;
        this.totalCount = totalCount;
        // Null server info leaves project, isIndexingComplete and indexVersion null, so
        // getProjectName and getProjectId must check project before reading it.
        if (dataRoleServerInfo != null) {
            this.project = dataRoleServerInfo.project;
            this.isIndexingComplete = dataRoleServerInfo.isIndexingComplete;
            this.indexVersion = dataRoleServerInfo.indexVersion;
        }
        this.dataTypes = dataTypes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<Object> getSampleValues() {
        return sampleValues;
    }

    public void setSampleValues(List<Object> sampleValues) {
        this.sampleValues = sampleValues;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public String getProjectName() {
        return project != null ? project.name : null;
    }

    public String getProjectId() {
        return project != null ? project.id : null;
    }

    public Boolean getIsIndexingComplete() {
        return isIndexingComplete;
    }

    public Long getIndexVersion() {
        return indexVersion;
    }

    public List<String> getDataTypes() {
        return dataTypes;
    }

    public void setDataTypes(List<String> dataTypes) {
        this.dataTypes = dataTypes;
    }

    /**
     * Case-insensitive equality that accepts nulls: two nulls are equal, and a null never equals a
     * non-null. For example, "Sales" and "sales" give true, and null and "x" give false.
     */
    private static boolean compareStringIgnoreCase(@Nullable String a, @Nullable String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * True only when both the project id and the role name match ignoring case, so ("P1", "City")
     * matches a role in project "p1" named "city". A null projectId matches only a role with no
     * project, or one whose project id is null.
     */
    public boolean isOverwrite(String projectId, String name) {
        return compareStringIgnoreCase(projectId, getProjectId()) &&
                compareStringIgnoreCase(name, this.getName());
    }
}
