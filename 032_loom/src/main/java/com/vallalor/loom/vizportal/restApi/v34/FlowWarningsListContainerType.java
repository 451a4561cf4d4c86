/*
 * Binds a flow's warnings into two lists, connection warnings then node warnings, each a child
 * element.
 */
package com.vallalor.loom.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the flowWarningsListContainerType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowWarningsListContainerType", propOrder = {"connectionWarnings", "nodeWarnings"})
public class FlowWarningsListContainerType {

    // Each list object is null when its element is absent. Only within a present list does
    // getWarning create an empty list lazily.
    @XmlElement(name = "connectionWarnings")
    protected WarningListType connectionWarnings;
    @XmlElement(name = "nodeWarnings")
    protected WarningListType nodeWarnings;

    public WarningListType getConnectionWarnings() {
        return connectionWarnings;
    }

    public void setConnectionWarnings(WarningListType value) {
        this.connectionWarnings = value;
    }

    public WarningListType getNodeWarnings() {
        return nodeWarnings;
    }

    public void setNodeWarnings(WarningListType value) {
        this.nodeWarnings = value;
    }
}
