/*
 * Root element of every 3.10 answer this client reads. Each field is one optional child element
 * and stays null when the answer leaves it out, so one answer fills only what it carries: a
 * project list with pagination, a flow list, one flow, or one or more flow runs. propOrder fixes
 * the order in which the children are written when an object is marshalled.
 */
package com.vallalor.loom.vizportal.restApi.v310;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root of a response of the server REST API 3.10.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tsResponse", propOrder = {"pagination", "projects", "flows", "flow", "flowRun", "flowRuns"})
@XmlRootElement(name = "tsResponse")
public class TsResponse {

    // Paged list answers carry this element. queryProjects and queryFlows stop paging when it is
    // missing.
    @XmlElement(name = "pagination")
    protected PaginationType pagination;
    @XmlElement(name = "projects")
    protected ProjectListType projects;
    @XmlElement(name = "flows")
    protected FlowListType flows;
    // publishFlow reads the published flow from this field; it is null when the answer names none.
    @XmlElement(name = "flow")
    protected FlowType flow;
    @XmlElement(name = "flowRun")
    protected FlowRunType flowRun;
    // getInProgressFlowRunsForUser replaces a null value here with an empty FlowRunListType.
    @XmlElement(name = "flowRuns")
    protected FlowRunListType flowRuns;

    public FlowType getFlow() {
        return flow;
    }

    public void setFlow(FlowType value) {
        this.flow = value;
    }

    public PaginationType getPagination() {
        return pagination;
    }

    public void setPagination(PaginationType value) {
        this.pagination = value;
    }

    public ProjectListType getProjects() {
        return projects;
    }

    public void setProjects(ProjectListType value) {
        this.projects = value;
    }

    public FlowListType getFlows() {
        return flows;
    }

    public void setFlows(FlowListType value) {
        this.flows = value;
    }

    public FlowRunType getFlowRun() {
        return flowRun;
    }

    public void setFlowRun(FlowRunType value) {
        this.flowRun = value;
    }

    public FlowRunListType getFlowRuns() {
        return flowRuns;
    }

    public void setFlowRuns(FlowRunListType value) {
        this.flowRuns = value;
    }
}
