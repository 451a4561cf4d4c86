/*
 * Top-level request envelope. JAXB marshals it as the tsRequest root element, which holds up to
 * four optional payloads: a data source, a data role, a field and a distinct value list.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root of every request body sent to the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tsRequest", propOrder = {"datasource", "dataRole", "field", "distinctValues"})
@XmlRootElement(name = "tsRequest")
public class TsRequest {

    // Any payload left null is omitted from the output, so set only the payloads the request
    // needs. When several are set, they are written in propOrder order, starting with datasource.
    @XmlElement(name = "datasource")
    protected DataSourceType datasource;
    @XmlElement(name = "dataRole")
    protected DataRoleType dataRole;
    @XmlElement(name = "field")
    protected FieldType field;
    @XmlElement(name = "distinctValues")
    protected DistinctValueListType distinctValues;

    public DataSourceType getDatasource() {
        return datasource;
    }

    public void setDatasource(DataSourceType value) {
        this.datasource = value;
    }

    public DataRoleType getDataRole() {
        return dataRole;
    }

    public void setDataRole(DataRoleType value) {
        this.dataRole = value;
    }

    public FieldType getField() {
        return field;
    }

    public void setField(FieldType value) {
        this.field = value;
    }

    public DistinctValueListType getDistinctValues() {
        return distinctValues;
    }

    public void setDistinctValues(DistinctValueListType value) {
        this.distinctValues = value;
    }
}
