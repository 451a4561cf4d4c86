/*
 * JAXB binding for a data role. Six scalar fields map to XML attributes and four nested objects
 * map to child elements, read and written through the fields rather than the accessors. propOrder
 * fixes the order in which the children are written: owner, site, project, fieldConcept. Each
 * getter and setter reads or writes its field directly, and null means the attribute or element is
 * absent.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Java class for the dataRoleType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataRoleType", propOrder = {"owner", "site", "project", "fieldConcept"})
public class DataRoleType {

    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "url")
    protected String url;
    // Timestamps are held as XMLGregorianCalendar, JAXB's form for XML date values, and are null
    // when the attribute is absent.
    @XmlAttribute(name = "createdAt")
    protected XMLGregorianCalendar createdAt;
    @XmlAttribute(name = "updatedAt")
    protected XMLGregorianCalendar updatedAt;
    // Child elements, unlike the attributes above, so their order in the output follows propOrder.
    @XmlElement(name = "owner")
    protected UserType owner;
    @XmlElement(name = "site")
    protected SiteType site;
    // Uses ProjectType, the same class the publish payload uses to name its target project.
    @XmlElement(name = "project")
    protected ProjectType project;
    @XmlElement(name = "fieldConcept")
    protected FieldConceptType fieldConcept;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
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

    public UserType getOwner() {
        return owner;
    }

    public void setOwner(UserType value) {
        this.owner = value;
    }

    public SiteType getSite() {
        return site;
    }

    public void setSite(SiteType value) {
        this.site = value;
    }

    public ProjectType getProject() {
        return project;
    }

    public void setProject(ProjectType value) {
        this.project = value;
    }

    public FieldConceptType getFieldConcept() {
        return fieldConcept;
    }

    public void setFieldConcept(FieldConceptType value) {
        this.fieldConcept = value;
    }
}
