/*
 * Reports an indexing state as three attributes: a status code and an error code kept as free
 * strings, and a numeric concept version.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the indexingStatusType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexingStatusType", propOrder = {})
public class IndexingStatusType {

    // Neither code is checked against a fixed set here; any string the XML holds is kept as is,
    // and both codes are null when absent.
    @XmlAttribute(name = "indexingStatusCode")
    protected String indexingStatusCode;
    @XmlAttribute(name = "indexingErrorCode")
    protected String indexingErrorCode;
    // This is a primitive long, so a missing attribute leaves 0, which cannot be told apart from a
    // real version 0.
    @XmlAttribute(name = "indexedValueConceptVersion")
    protected long indexedValueConceptVersion;

    public String getIndexingStatusCode() {
        return indexingStatusCode;
    }

    public void setIndexingStatusCode(String value) {
        this.indexingStatusCode = value;
    }

    public String getIndexingErrorCode() {
        return indexingErrorCode;
    }

    public void setIndexingErrorCode(String value) {
        this.indexingErrorCode = value;
    }

    public long getIndexedValueConceptVersion() {
        return indexedValueConceptVersion;
    }

    public void setIndexedValueConceptVersion(long value) {
        this.indexedValueConceptVersion = value;
    }
}
