package com.vallalor.loom.common.resources.salesforce.predictions.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** The Salesforce user signed in for predictions, and the instance they are signed in to. */
public class AuthInfo {
    @JsonProperty("userName")
    private final String userName;
    @JsonProperty("instanceUrl")
    private final String instanceUrl;

    @JsonCreator
    public AuthInfo(@JsonProperty("userName") String userName, @JsonProperty("instanceUrl") String instanceUrl) {
        this.userName = userName;
        this.instanceUrl = instanceUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getInstanceUrl() {
        return instanceUrl;
    }
}
