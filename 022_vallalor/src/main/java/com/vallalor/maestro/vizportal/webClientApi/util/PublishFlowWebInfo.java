/*
 * Immutable value of three strings that the constructor sets once and the getters read back. No
 * checks are made, so any of them may be null.
 */
package com.vallalor.maestro.vizportal.webClientApi.util;

/**
 * Where a flow published through the web client API can be opened.
 */
public class PublishFlowWebInfo {

    private final String publishResultUrl;
    private final String projectName;
    private final String flowLuid;

    public PublishFlowWebInfo(String publishResultUrl, String projectName, String flowLuid) {
        this.publishResultUrl = publishResultUrl;
        this.projectName = projectName;
        this.flowLuid = flowLuid;
    }

    public String getPublishResultUrl() {
        return publishResultUrl;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getFlowLuid() {
        return flowLuid;
    }
}
