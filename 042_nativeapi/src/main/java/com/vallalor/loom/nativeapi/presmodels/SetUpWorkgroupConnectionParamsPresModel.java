package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/** Params needed to set up a workgroup connection  (an oauth connection) **/
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SetUpWorkgroupConnectionParamsPresModel extends BasePresentationModel {
    /** identifier for the workgroup server user */
    public @JsonProperty("serverUserId") String userID;
    /** workgroup server username */
    public @JsonProperty("serverUsername") String username;
    /** workgroup server access token */
    public @JsonProperty("accessToken") String accessToken;
    /** workgroup server URI */
    public @JsonProperty("serverUri") String server;
    /** workgroup server refresh token */
    public @JsonProperty("refreshToken") String refreshToken;
    /** workgroup server site */
    public @JsonProperty("siteName") String site;
    /** identifier for the client used to make requests to the Tableau server */
    public @JsonProperty("clientId") String clientID;
    /** identifier for the device for the workgroup server user */
    public @JsonProperty("deviceId") String deviceID;

}
