/*
 * Carries an access token, a refresh token and a server string. The fields are package-private, so
 * same-package code can read or replace them without going through the getters.
 */
package com.vallalor.minerva.utils;

public class AutoLoginToTableauServerResponse {
    String accessToken;
    String refreshToken;
    String server;

    public AutoLoginToTableauServerResponse(String accessToken, String refreshToken, String server) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.server = server;
    }

    public String getAccessToken() { return accessToken; }

    public String getRefreshToken() { return refreshToken; }

    public String getServer() { return server; }
}
