/*
 * Carries the metadata of one flow as a mutable data object that Jackson maps to and from JSON,
 * and that callers can also build through a Lombok builder. Identity fields sit beside per-node
 * field lists, which are split into input and output maps by source kind, plus output steps,
 * custom SQL queries and two timestamps. No state is shared and no call order is needed, because
 * every accessor reads or writes exactly one field. Lombok keeps these handwritten accessors and
 * adds equals, hashCode, toString and the constructors from the same fields.
 */
package com.elverel.loom.content.flow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Represents a Flow on a Tableau site
 *
 */

@Data
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class FlowModel {

    // General
    private String name;
    /**
     * When serializing, any of these fields left null is skipped, and when reading, unknown JSON
     * keys are ignored, so a partial payload still maps without error.
     */
    private String uri;
    private String siteUri;
    /**
     * Boxed so that an unset project stays null and is left out of the JSON rather than written as
     * zero.
     */
    private Integer projectId;
    private String ownerUri;
    private String description;
    private String projectName;
    private String vizportalUrlId;
    private String luid;
    private Collection<String> tags;

    // Input fields
    private Map<String, List<FlowField>> cloudFileInputFieldsByNodeId;
    /**
     * Each map goes from a node id to the list of fields for that node, and a map stays null
     * rather than empty when it is never set.
     */
    private Map<String, List<FlowField>> databaseInputFieldsByNodeId;
    private Map<String, List<FlowField>> datasourceInputFieldsByNodeId;
    private Map<String, List<FlowField>> fileInputFieldsByNodeId;
    private Map<String, List<FlowField>> virtualConnectionInputFieldsByNodeId;

    // Output fields
    private Map<String, List<FlowField>> cloudFileOutputFieldsByNodeId;
    /**
     * Field declaration order sets the parameter order of the Lombok all-args constructor, so
     * moving any field here or above changes that constructor's signature.
     */
    private Map<String, List<FlowField>> datasourceOutputFieldsByNodeId;
    private Map<String, List<FlowField>> fileOutputFieldsByNodeId;
    private Map<String, List<FlowField>> databaseOutputFieldsByNodeId;

    // Flow output nodes
    private List<FlowOutputStep> flowOutputSteps;

    // Whether the Flow contains custom queries which have failed
    private boolean hasFailedCustomSql;

    // Custom Queries
    private List<CustomSqlQuery> customSqlQueries;

    /**
     * Stored as java.util.Date, which is mutable, and the getters below hand back this same
     * instance.
     */
    private Date createdAt;
    private Date updatedAt;

    /**
     * Each getter returns the field itself, so a caller that mutates a returned map, list or
     * collection also changes this model.
     */
    public String getName() {
        return name;
    }

    public String getUri() { 
        return uri; 
    }

    public String getSiteUri() {
        return siteUri;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public String getOwnerUri() {
        return ownerUri;
    }

    public String getDescription() {
        return description;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getVizportalUrlId() {
        return vizportalUrlId;
    }

    public String getLuid() {
        return luid;
    }

    public Collection<String> getTags() {
        return tags;
    }

    public Map<String, List<FlowField>> getCloudFileInputFieldsByNodeId() {
        return cloudFileInputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getDatabaseInputFieldsByNodeId() {
        return databaseInputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getDatasourceInputFieldsByNodeId() {
        return datasourceInputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getFileInputFieldsByNodeId() {
        return fileInputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getVirtualConnectionInputFieldsByNodeId() {
        return virtualConnectionInputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getCloudFileOutputFieldsByNodeId() {
        return cloudFileOutputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getDatasourceOutputFieldsByNodeId() {
        return datasourceOutputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getFileOutputFieldsByNodeId() {
        return fileOutputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getDatabaseOutputFieldsByNodeId() {
        return databaseOutputFieldsByNodeId;
    }

    public List<FlowOutputStep> getFlowOutputSteps() {
        return flowOutputSteps;
    }

    /**
     * Jackson reads this is-prefixed boolean getter as property hasFailedCustomSql, matching the
     * setter. As a primitive it defaults to false and is always written, since NON_NULL never
     * drops it.
     */
    public boolean isHasFailedCustomSql() {
        return hasFailedCustomSql;
    }

    public List<CustomSqlQuery> getCustomSqlQueries() {
        return customSqlQueries;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Setters replace the stored reference without copying or validating, so passing null clears
     * the field and also removes it from serialized output.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setSiteUri(String siteUri) {
        this.siteUri = siteUri;
    }

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public void setOwnerUri(String ownerUri) {
        this.ownerUri = ownerUri;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setVizportalUrlId(String vizportalUrlId) {
        this.vizportalUrlId = vizportalUrlId;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    /**
     * Tags are held as any Collection, so their ordering and whether duplicates are kept depend on
     * the implementation the caller passes in.
     */
    public void setTags(Collection<String> tags) {
        this.tags = tags;
    }

    public void setCloudFileInputFieldsByNodeId(Map<String, List<FlowField>> cloudFileInputFieldsByNodeId) {
        this.cloudFileInputFieldsByNodeId = cloudFileInputFieldsByNodeId;
    }

    public void setDatabaseInputFieldsByNodeId(Map<String, List<FlowField>> databaseInputFieldsByNodeId) {
        this.databaseInputFieldsByNodeId = databaseInputFieldsByNodeId;
    }

    public void setDatasourceInputFieldsByNodeId(Map<String, List<FlowField>> datasourceInputFieldsByNodeId) {
        this.datasourceInputFieldsByNodeId = datasourceInputFieldsByNodeId;
    }

    public void setFileInputFieldsByNodeId(Map<String, List<FlowField>> fileInputFieldsByNodeId) {
        this.fileInputFieldsByNodeId = fileInputFieldsByNodeId;
    }

    public void setVirtualConnectionInputFieldsByNodeId(Map<String, List<FlowField>> virtualConnectionInputFieldsByNodeId) {
        this.virtualConnectionInputFieldsByNodeId = virtualConnectionInputFieldsByNodeId;
    }

    public void setCloudFileOutputFieldsByNodeId(Map<String, List<FlowField>> cloudFileOutputFieldsByNodeId) {
        this.cloudFileOutputFieldsByNodeId = cloudFileOutputFieldsByNodeId;
    }

    public void setDatasourceOutputFieldsByNodeId(Map<String, List<FlowField>> datasourceOutputFieldsByNodeId) {
        this.datasourceOutputFieldsByNodeId = datasourceOutputFieldsByNodeId;
    }

    public void setFileOutputFieldsByNodeId(Map<String, List<FlowField>> fileOutputFieldsByNodeId) {
        this.fileOutputFieldsByNodeId = fileOutputFieldsByNodeId;
    }

    public void setDatabaseOutputFieldsByNodeId(Map<String, List<FlowField>> databaseOutputFieldsByNodeId) {
        this.databaseOutputFieldsByNodeId = databaseOutputFieldsByNodeId;
    }

    public void setFlowOutputSteps(List<FlowOutputStep> flowOutputSteps) {
        this.flowOutputSteps = flowOutputSteps;
    }

    /**
     * A JSON payload that lacks this key leaves the flag at its default of false, and the builder
     * default is also false.
     */
    public void setHasFailedCustomSql(boolean hasFailedCustomSql) {
        this.hasFailedCustomSql = hasFailedCustomSql;
    }

    public void setCustomSqlQueries(List<CustomSqlQuery> customSqlQueries) {
        this.customSqlQueries = customSqlQueries;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
