/*
 * Jackson binding for a session info response: the "sessionInfo" object is read into a
 * SessionInfoResult from the maestro entities package, "externalUrl" is kept as a plain string,
 * and other members are ignored.
 */
package com.vallalor.loom.vizportal.webClientApi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionInfoResponse  {
    @JsonProperty("sessionInfo")
    private SessionInfoResult sessionInfo;

    /**
     * Null when the response carries no externalUrl member.
     */
    @JsonProperty("externalUrl")
    private String externalUrl;


    public SessionInfoResult getSessionInfo() {
        return sessionInfo;
    }
    public void setSessionInfo(SessionInfoResult value) { sessionInfo = value; }

    public String getExternalUrl() {
        return externalUrl;
    }
    public void setExternalUrl(String value) { externalUrl = value; }

}
