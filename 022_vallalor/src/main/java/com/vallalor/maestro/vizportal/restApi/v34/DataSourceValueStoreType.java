/*
 * JAXB binding with two attributes, a datasource id and a field name, and no child elements, as
 * the empty propOrder shows.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the dataSourceValueStoreType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSourceValueStoreType", propOrder = {})
public class DataSourceValueStoreType {

    // The attribute name keeps the capital ID spelling, so the XML must use datasourceID exactly.
    @XmlAttribute(name = "datasourceID")
    protected String datasourceID;
    @XmlAttribute(name = "fieldName")
    protected String fieldName;

    public String getDatasourceID() {
        return datasourceID;
    }

    public void setDatasourceID(String value) {
        this.datasourceID = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String value) {
        this.fieldName = value;
    }
}
