/*
 * Binds a value source for JAXB that holds one optional datasourceValueStore child element, read
 * and written through a plain getter and setter.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the valueSourceType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueSourceType", propOrder = {"datasourceValueStore"})
public class ValueSourceType {

    // Null when the XML carries no datasourceValueStore element.
    @XmlElement(name = "datasourceValueStore")
    protected DataSourceValueStoreType datasourceValueStore;

    public DataSourceValueStoreType getDatasourceValueStore() {
        return datasourceValueStore;
    }

    public void setDatasourceValueStore(DataSourceValueStoreType value) {
        this.datasourceValueStore = value;
    }
}
