package com.vallalor.loom.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the warningListType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "warningListType", propOrder = {"warning"})
public class WarningListType {

    @XmlElement(name = "warning")
    protected List<WarningType> warning;

    /**
     * Gets the live list of the warning property; add to it to change the object.
     */
    public List<WarningType> getWarning() {
        if (warning == null) {
            warning = new ArrayList<>();
        }
        return this.warning;
    }
}
