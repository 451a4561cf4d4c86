package com.vallalor.maestro.vizportal.webClientApi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The result of the web client API call getSessionInfo: the signed-in user, the site and the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionInfoResult {

    private User user;
    private Site site;
    private Server server;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }
}
