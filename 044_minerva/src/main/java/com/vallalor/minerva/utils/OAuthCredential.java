/*
 * Groups a provider string and an instance URL with a list of user entries, each a username and
 * alias pair. All values are stored as given, and the list is returned by reference, so edits
 * through getUserInfoList change this credential's contents.
 */
package com.vallalor.minerva.utils;

import java.util.List;

public class OAuthCredential {
    public static class UserInfo {
        private String username;
        private String usernameAlias;

        public UserInfo(String username, String usernameAlias) {
            this.username = username;
            this.usernameAlias = usernameAlias;
        }

        public String getUsername() {
            return this.username;
        }

        public String getUsernameAlias() {
            return this.usernameAlias;
        }
    }

    private String provider;
    private String instanceURL;
    private List<OAuthCredential.UserInfo> userInfoList;

    public OAuthCredential(String provider, String instanceURL, List<OAuthCredential.UserInfo> userInfoList) {
        this.provider = provider;
        this.instanceURL = instanceURL;
        this.userInfoList = userInfoList;
    }

    public String getProvider() {
        return this.provider;
    }

    public String getInstanceURL() {
        return this.instanceURL;
    }

    public List<OAuthCredential.UserInfo> getUserInfoList() {
        return this.userInfoList;
    }
}
