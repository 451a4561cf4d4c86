/*
 * Immutable description of a project offered as a destination, set once through the constructor
 * and read through getters; Jackson serializes each field under its own name. The nested enum
 * gives the project's status, which is written into the JSON as the constant's name.
 */
package com.vallalor.loom.vizportal.webClientApi.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Holds project destination parameters
 */
public class DestinationProject
{
    @JsonProperty private final String id;
    @JsonProperty private final String name;
    @JsonInclude(JsonInclude.Include.NON_NULL) private final String parentProjectId;
    @JsonProperty private final int childProjectCount;
    @JsonProperty private final boolean topLevelProject;
    @JsonProperty private final boolean controlledPermissionsEnabled;
    @JsonProperty private final DestinationProjectStatus status;


    /**
     * Validity status of a destination project.
     */
    public enum DestinationProjectStatus
    {
        /**
         * Jackson writes enum constants by their name by default, so these lower-case names are
         * the exact strings in the JSON; renaming one changes what clients receive.
         */
        valid,

        insufficient_permissions,

        structurally_invalid,

    }

    /**
     * No argument is checked: a null id, name or status is stored and later serialized as null,
     * and the primitive count and flags default to nothing since callers must pass them.
     */
    public DestinationProject(String id, String name, String parentProjectId, int childProjectCount,
                              boolean topLevelProject, boolean controlledPermissionsEnabled,
                              DestinationProjectStatus status)
    {
        this.id = id;
        this.name = name;
        this.parentProjectId = parentProjectId;
        this.childProjectCount = childProjectCount;
        this.topLevelProject = topLevelProject;
        this.controlledPermissionsEnabled = controlledPermissionsEnabled;
        this.status = status;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getParentProjectId()
    {
        return parentProjectId;
    }

    public int getChildProjectCount()
    {
        return childProjectCount;
    }

    public boolean isTopLevelProject()
    {
        return topLevelProject;
    }

    public boolean isControlledPermissionsEnabled()
    {
        return controlledPermissionsEnabled;
    }

    public DestinationProjectStatus getStatus()
    {
        return status;
    }
}
