package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the projectListType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "projectListType", propOrder = {"project"})
public class ProjectListType {

    @XmlElement(name = "project")
    protected List<ProjectType> project;

    /**
     * Gets the live list of the project property; add to it to change the object.
     */
    public List<ProjectType> getProject() {
        if (project == null) {
            project = new ArrayList<>();
        }
        return this.project;
    }
}
