package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the listDataRolesType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listDataRolesType", propOrder = {"dataRoles"})
public class ListDataRolesType {

    @XmlAttribute(name = "nextPageToken")
    protected String nextPageToken;
    @XmlElement(name = "dataRole")
    protected List<DataRoleType> dataRoles;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String value) {
        this.nextPageToken = value;
    }

    /**
     * Gets the live list of the dataRoles property; add to it to change the object.
     */
    public List<DataRoleType> getDataRoles() {
        if (dataRoles == null) {
            dataRoles = new ArrayList<>();
        }
        return this.dataRoles;
    }
}
