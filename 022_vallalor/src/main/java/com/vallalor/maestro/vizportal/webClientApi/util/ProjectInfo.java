/*
 * Immutable project record. The constructor sets all four fields once, the getters read them, and
 * the JsonProperty annotations fix the JSON key names Jackson uses for them.
 */
package com.vallalor.maestro.vizportal.webClientApi.util;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A project as the flow editor's project picker shows it.
 */
public class ProjectInfo {

    @JsonProperty("luid")
    private final String luid;
    @JsonProperty("name")
    private final String name;
    @JsonProperty("topLevelProject")
    private final boolean topLevelProject;
    /**
     * A plain int, so it can never be null, unlike the boxed values in the entity classes.
     */
    @JsonProperty("childProjectCount")
    private final int childProjectCount;

    public ProjectInfo(String luid, String name, boolean topLevelProject, int childProjectCount) {
        this.luid = luid;
        this.name = name;
        this.topLevelProject = topLevelProject;
        this.childProjectCount = childProjectCount;
    }

    public String getLuid() {
        return luid;
    }

    public String getName() {
        return name;
    }

    public boolean isTopLevelProject() {
        return topLevelProject;
    }

    public int getChildProjectCount() {
        return childProjectCount;
    }
}
