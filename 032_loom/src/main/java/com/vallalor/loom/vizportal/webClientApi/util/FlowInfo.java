/*
 * Immutable summary of a flow and the project it sits in, built once through the constructor and
 * serialized by Jackson under each field name. The two timestamps arrive as Date and are turned
 * into strings during construction, so the JSON carries Date.toString() text rather than numbers.
 * The tags array is stored and handed back by reference, not copied.
 */
package com.vallalor.loom.vizportal.webClientApi.util;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class FlowInfo
{
    @JsonProperty final private String flowId;
    @JsonProperty final private String flowName;
    @JsonProperty final private String fileType;
    @JsonProperty final private String flowDescription;
    @JsonProperty final private String projectId;
    @JsonProperty final private String projectName;
    @JsonProperty final private String parentProjectId;
    @JsonProperty final private String webpageUrl;
    @JsonProperty final private String createTime;
    @JsonProperty final private String updateTime;
    /**
     * Boxed, so null is accepted and serialized as JSON null.
     */
    @JsonProperty final private Boolean includeExternalFiles;
    /**
     * Changes a caller makes to this array after construction, or through the array returned by
     * getFlowTags, are seen by this object.
     */
    @JsonProperty final private String[] flowTags;

    public FlowInfo(String flowId, String flowName, String fileType, String flowDescription, String projectId,
                    String projectName, String parentProjectId, String webpageUrl, Date createTime, Date updateTime,
                    Boolean includeExternalFiles, String[] flowTags)
    {
        this.flowId = flowId;
        this.flowName = flowName;
        this.fileType = fileType;
        this.flowDescription = flowDescription;
        this.projectId = projectId;
        this.projectName = projectName;
        this.parentProjectId = parentProjectId;
        this.webpageUrl = webpageUrl;
        // createTime and updateTime must be non-null, since calling toString() on a null Date
        // throws NullPointerException and construction fails. The text has the Date.toString()
        // layout of day name, month, day, time, zone and year in the JVM's default time zone, so
        // it is not ISO 8601.
        this.createTime = createTime.toString();
        this.updateTime = updateTime.toString();
        this.includeExternalFiles = includeExternalFiles;
        this.flowTags = flowTags;
    }

    public String getFlowId()
    {
        return flowId;
    }

    public String getFlowName()
    {
        return flowName;
    }

    public String getFileType()
    {
        return fileType;
    }

    public String getFlowDescription()
    {
        return flowDescription;
    }

    public String getProjectId()
    {
        return projectId;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public String getParentProjectId()
    {
        return parentProjectId;
    }

    public String getWebpageUrl()
    {
        return webpageUrl;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public String getUpdateTime()
    {
        return updateTime;
    }

    public Boolean getIncludeExternalFiles()
    {
        return includeExternalFiles;
    }

    public String[] getFlowTags()
    {
        return flowTags;
    }
}
