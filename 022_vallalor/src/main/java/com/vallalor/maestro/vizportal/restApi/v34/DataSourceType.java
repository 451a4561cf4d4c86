/*
 * JAXB binding for a datasource. Attributes hold the id, name, content URL, type, description and
 * remote query agent flag, while project and owner are child elements written in that order. The
 * publish call fills the name, description, flag and project to build its payload. Listing and
 * publish answers are read back into this same class.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the dataSourceType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSourceType", propOrder = {"project", "owner"})
public class DataSourceType {

    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "contentUrl")
    protected String contentUrl;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "description")
    protected String description;
    // Boxed Boolean so that null leaves the attribute out. Its getter uses the is prefix but still
    // returns the boxed value, which may be null.
    @XmlAttribute(name = "useRemoteQueryAgent")
    protected Boolean useRemoteQueryAgent;
    // In a publish payload only the id of this project is set.
    @XmlElement(name = "project")
    protected ProjectType project;
    @XmlElement(name = "owner")
    protected UserType owner;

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

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String value) {
        this.contentUrl = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public Boolean isUseRemoteQueryAgent() {
        return useRemoteQueryAgent;
    }

    public void setUseRemoteQueryAgent(Boolean value) {
        this.useRemoteQueryAgent = value;
    }

    public ProjectType getProject() {
        return project;
    }

    public void setProject(ProjectType value) {
        this.project = value;
    }

    public UserType getOwner() {
        return owner;
    }

    public void setOwner(UserType value) {
        this.owner = value;
    }
}
