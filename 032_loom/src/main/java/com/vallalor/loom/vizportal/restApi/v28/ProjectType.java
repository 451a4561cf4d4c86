/*
 * Holds one project as the REST API's XML gives it. Each of its five fields is bound to an
 * attribute of the same name, with no child elements, hence the empty propOrder. JAXB reads and
 * writes the fields directly, so the getters and setters carry no binding logic.
 */
package com.vallalor.loom.vizportal.restApi.v28;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the projectType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "projectType", propOrder = {})
public class ProjectType {

    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "description")
    protected String description;
    // Holds another project's id, not the project itself, and stays null when the XML has no such
    // attribute.
    @XmlAttribute(name = "parentProjectId")
    protected String parentProjectId;
    // A primitive boolean, so a project whose XML lacks this attribute reads as false rather than
    // null.
    @XmlAttribute(name = "topLevelProject")
    protected boolean topLevelProject;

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

    public String getParentProjectId() {
        return parentProjectId;
    }

    public void setParentProjectId(String value) {
        this.parentProjectId = value;
    }

    public boolean isTopLevelProject() {
        return topLevelProject;
    }

    public void setTopLevelProject(boolean value) {
        this.topLevelProject = value;
    }
}
