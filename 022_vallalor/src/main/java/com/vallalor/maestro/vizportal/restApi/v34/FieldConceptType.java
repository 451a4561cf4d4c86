/*
 * Carries one field concept as JAXB binds it to and from XML. Attributes hold its identity,
 * ownership and timestamps. Child elements hold its names, name and value characteristics, data
 * types, field roles, default formats and value source. With field access, JAXB reads and writes
 * the fields directly, so the getters and setters serve only Java callers. Repeated child elements
 * land in lists that start null and are created on first read.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the fieldConceptType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldConceptType", propOrder = {"names", "nameCharacteristics", "dataTypes", "fieldRoles", "defaultFormats", "valueCharacteristics", "valueSource"})
public class FieldConceptType {

    // Each attribute field is null when the XML omits that attribute, and a null field is left out
    // when the object is marshalled.
    @XmlAttribute(name = "uri")
    protected String uri;
    // This field and parentFieldConceptURI hold plain strings; nothing here resolves them or
    // checks that they point at an existing concept.
    @XmlAttribute(name = "objectConceptURI")
    protected String objectConceptURI;
    @XmlAttribute(name = "parentFieldConceptURI")
    protected String parentFieldConceptURI;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "ownerID")
    protected String ownerID;
    // The value is parsed from the attribute's xsd:dateTime text, and its timezone field stays
    // undefined when that text carries no offset.
    @XmlAttribute(name = "createdAt")
    protected XMLGregorianCalendar createdAt;
    @XmlAttribute(name = "updatedAt")
    protected XMLGregorianCalendar updatedAt;
    // Each repeated name element becomes one entry here, in document order. propOrder lists the
    // field name names, not the element name, so renaming this field means updating propOrder, or
    // JAXB fails when the context is built.
    @XmlElement(name = "name")
    protected List<NameType> names;
    @XmlElement(name = "nameCharacteristics")
    protected NameCharacteristicsType nameCharacteristics;
    @XmlElement(name = "dataType")
    protected List<DataTypeType> dataTypes;
    @XmlElement(name = "fieldRole")
    protected List<FieldRoleType> fieldRoles;
    // Default formats are kept as raw strings, one per defaultFormat element, with no parsing.
    @XmlElement(name = "defaultFormat")
    protected List<String> defaultFormats;
    @XmlElement(name = "valueCharacteristics")
    protected ValueCharacteristicsType valueCharacteristics;
    @XmlElement(name = "valueSource")
    protected ValueSourceType valueSource;

    public String getUri() {
        return uri;
    }

    public void setUri(String value) {
        this.uri = value;
    }

    public String getObjectConceptURI() {
        return objectConceptURI;
    }

    public void setObjectConceptURI(String value) {
        this.objectConceptURI = value;
    }

    public String getParentFieldConceptURI() {
        return parentFieldConceptURI;
    }

    public void setParentFieldConceptURI(String value) {
        this.parentFieldConceptURI = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String value) {
        this.ownerID = value;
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

    /**
     * Gets the live list of the names property; add to it to change the object.
     */
    public List<NameType> getNames() {
        // With field access, JAXB leaves the field null when no name element arrived, and this
        // check turns that into an empty list. There is no setter, so replace the contents by
        // clearing the list and adding to it.
        if (names == null) {
            names = new ArrayList<>();
        }
        return this.names;
    }

    public NameCharacteristicsType getNameCharacteristics() {
        return nameCharacteristics;
    }

    public void setNameCharacteristics(NameCharacteristicsType value) {
        this.nameCharacteristics = value;
    }

    /**
     * Gets the live list of the dataTypes property; add to it to change the object.
     */
    public List<DataTypeType> getDataTypes() {
        // This uses the same lazy creation as getNames; after the first call, every call returns
        // the same list instance.
        if (dataTypes == null) {
            dataTypes = new ArrayList<>();
        }
        return this.dataTypes;
    }

    /**
     * Gets the live list of the fieldRoles property; add to it to change the object.
     */
    public List<FieldRoleType> getFieldRoles() {
        if (fieldRoles == null) {
            fieldRoles = new ArrayList<>();
        }
        return this.fieldRoles;
    }

    /**
     * Gets the live list of the defaultFormats property; add to it to change the object.
     */
    public List<String> getDefaultFormats() {
        if (defaultFormats == null) {
            defaultFormats = new ArrayList<>();
        }
        return this.defaultFormats;
    }

    public ValueCharacteristicsType getValueCharacteristics() {
        return valueCharacteristics;
    }

    public void setValueCharacteristics(ValueCharacteristicsType value) {
        this.valueCharacteristics = value;
    }

    public ValueSourceType getValueSource() {
        return valueSource;
    }

    public void setValueSource(ValueSourceType value) {
        this.valueSource = value;
    }
}
