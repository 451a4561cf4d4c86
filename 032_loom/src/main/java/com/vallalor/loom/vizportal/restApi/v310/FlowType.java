/*
 * Holds one flow as the REST API's XML gives it: seven attributes plus project and tags child
 * elements, written in that order per propOrder. The adaptor's findFlows turns each into a
 * FlowInfo. It converts the two dates to java.util.Date and reads project fields only when project
 * is non-null. publishFlowWeb reads id, webpageUrl and project after a publish.
 */
package com.vallalor.loom.vizportal.restApi.v310;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Java class for the flowType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowType", propOrder = {"project", "tags"})
public class FlowType {

    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "fileType")
    protected String fileType;
    // May be null. publishFlowWeb then builds the page URL from the external host, site URL name
    // and this id, so host h, site s and id 7 give h/#/site/s/flows/7.
    @XmlAttribute(name = "webpageUrl")
    protected String webpageUrl;
    @XmlAttribute(name = "createdAt")
    protected XMLGregorianCalendar createdAt;
    @XmlAttribute(name = "updatedAt")
    protected XMLGregorianCalendar updatedAt;
    // Null when the XML has no project element; findFlows then passes a null project id, name and
    // parent id.
    @XmlElement(name = "project")
    protected ProjectType project;
    // findFlows hands this to VizportalClientUtils.getTags rather than reading it here.
    @XmlElement(name = "tags")
    protected TagListType tags;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String value) {
        this.fileType = value;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String value) {
        this.webpageUrl = value;
    }

    public XMLGregorianCalendar getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(XMLGregorianCalendar value) {
        this.createdAt = value;
    }

    public XMLGregorianCalendar getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(XMLGregorianCalendar value) {
        this.updatedAt = value;
    }

    public ProjectType getProject() {
        return project;
    }

    public void setProject(ProjectType value) {
        this.project = value;
    }

    public TagListType getTags() {
        return tags;
    }

    public void setTags(TagListType value) {
        this.tags = value;
    }
}
