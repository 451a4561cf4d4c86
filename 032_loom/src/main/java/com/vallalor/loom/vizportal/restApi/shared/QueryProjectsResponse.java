/*
 * Holds a list of projects of any element type P together with a total count of available
 * projects, both fixed at construction.
 */
package com.vallalor.loom.vizportal.restApi.shared;

import java.math.BigInteger;
import java.util.List;

public class QueryProjectsResponse<P> {
    private final List<P> projects;
    /**
     * Held apart from the list, so it need not equal projects.size().
     */
    private final BigInteger totalAvailableProjects;

    public QueryProjectsResponse(List<P> projects, BigInteger totalAvailableProjects) {
        this.projects = projects;
        this.totalAvailableProjects = totalAvailableProjects;
    }

    public List<P> getProjects() {
        return projects;
    }

    public BigInteger getTotalAvailableProjects() {
        return totalAvailableProjects;
    }
}
