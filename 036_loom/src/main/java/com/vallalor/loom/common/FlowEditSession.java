/*
 * Holds the identity, user, site and lifecycle data of one flow editing session, and is built
 * either by Jackson through the annotated constructor or by a chain of convenience constructors.
 * Each convenience constructor fills its missing arguments with defaults and passes them on until
 * the call reaches the full constructor, which sets every field. After construction only sessionId
 * (once), lastAccessTime, state and the two allowed-directory sets can change. equals and hashCode
 * compare serverConfig and userAgent without regard to case, so hashCode folds those two strings
 * to a common case to stay consistent with equals.
 */
package com.vallalor.loom.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

public class FlowEditSession
{
    /**
     * Lifecycle value kept in the state field; equals compares it with ==, which is exact for enum
     * constants.
     */
    public enum State
    {
        ACTIVE,
        EXPIRED,
        REAPED
    }
    /**
     * Defaults the shorter constructors supply: version 1 where no version is given, and site id
     * 0, empty site luid, user id 0, empty user name and empty user luid for the two constructors
     * near the end that take no user or site.
     */
    private static final int DEFAULT_VERSION = 1;
    private static final int DEFAULT_SITE_ID = 0;
    private static final String DEFAULT_SITE_LUID = "";
    private static final int DEFAULT_USER_ID = 0;
    private static final String DEFAULT_USER_NAME = "";
    private static final String DEFAULT_USER_LUID = "";

    private static final String DEFAULT_DOMAIN_ID = "";
    private static final String DEFAULT_SYSTEM_USER_ID= "";
    private static final String DEFAULT_SITE_ROLE_ID= "";

    /**
     * Language used by constructors that take no language argument.
     */
    private static final String DEFAULT_LANGUAGE = "en_US";

    private final int version;
    /**
     * Not final so that a session built with a null id can get one later through setSessionId.
     */
    private String sessionId;
    private final String draftId;
    private final int siteId;
    private final int userId;
    private final String userName;
    private final String userLuid;
    private final String workgroupSessionId;
    /**
     * May be null, since several constructors pass null; it can be replaced through
     * setLastAccessTime.
     */
    private Timestamp lastAccessTime;
    private final String language;
    /**
     * Read from the JSON property "dbName", not "currentSessionDbName". It is not compared in
     * equals or hashed in hashCode, so two sessions that differ only in this field compare equal.
     */
    private final String currentSessionDbName;
    private State state;
    private final String serverConfig;
    private final String userAgent;
    private final boolean noNeedCacheDb;
    private final String siteLuid;
    /**
     * These two sets are not constructor arguments; they start empty and can be swapped out later
     * by their setters.
     */
    private Set<String> allowedFlowOutputTempDirs;
    private Set<String> allowedFlowInputDirs;
    private final String domainId;
    private final String systemUserId;
    private final String siteRoleId;

    /**
     * Jackson creator: each argument binds to the JSON property named in its annotation, and a
     * missing int or boolean property becomes 0 or false.
     */
    @JsonCreator
    public FlowEditSession(@JsonProperty("version") int version,
                           @JsonProperty("sessionId") String sessionId,
                           @JsonProperty("draftId") String draftId,
                           @JsonProperty("siteId") int siteId,
                           @JsonProperty("siteLuid") String siteLuid,
                           @JsonProperty("userId") int userId,
                           @JsonProperty("userName") String userName,
                           @JsonProperty("userLuid") String userLuid,
                           @JsonProperty("workgroupSessionId") String workgroupSessionId,
                           @JsonProperty("lastAccessTime") Timestamp lastAccessTime,
                           @JsonProperty("language") String language,
                           @JsonProperty("dbName") String currentSessionDbName,
                           @JsonProperty("state") State state,
                           @JsonProperty("serverConfig") String serverConfig,
                           @JsonProperty("userAgent") String userAgent,
                           @JsonProperty("noNeedCacheDb") boolean noNeedCacheDb,
                           @JsonProperty("domainId") String domainId,
                           @JsonProperty("systemUserId") String systemUserId,
                           @JsonProperty("siteRoleId") String siteRoleId)
    {
        this.version = version;
        this.sessionId = sessionId;
        this.draftId = draftId;
        this.siteId = siteId;
        this.userId = userId;
        this.userName = userName;
        this.userLuid = userLuid;
        this.workgroupSessionId = workgroupSessionId;
        this.lastAccessTime = lastAccessTime;
        this.language = language;
        this.currentSessionDbName = currentSessionDbName;
        this.state = state;
        this.serverConfig = serverConfig;
        this.userAgent = userAgent;
        this.noNeedCacheDb = noNeedCacheDb;
        this.siteLuid = siteLuid;
        // New sessions, including those read from JSON, always start with empty directory sets,
        // because the getters are @JsonIgnore and the sets are never read from input.
        this.allowedFlowOutputTempDirs = new HashSet<>();
        this.allowedFlowInputDirs = new HashSet<>();

        this.domainId = domainId;
        this.systemUserId = systemUserId;
        this.siteRoleId = siteRoleId;
    }

    /**
     * Constructor. All unspecified fields are initialized to default values.
     */
    public FlowEditSession(int version, String sessionId, String draftId, int siteId, String siteLuid, int userId, String userName, String userLuid,
                           String workgroupSessionId, Timestamp lastAccessTime, String language, String currentSessionDbName, State state, String serverConfig,
                           String userAgent, String domainId, String systemUserId, String siteRoleId)
    {
        // Delegates with noNeedCacheDb set to false.
        this(version, sessionId, draftId, siteId, siteLuid, userId, userName, userLuid, workgroupSessionId, lastAccessTime, language, currentSessionDbName, state, serverConfig, userAgent, false, domainId, systemUserId, siteRoleId);
    }

    /**
     * Constructor. All unspecified fields are initialized to default values.
     */
    public FlowEditSession(int version, String sessionId, String draftId, int siteId, String siteLuid, int userId, String userName, String userLuid,
                           String workgroupSessionId, java.sql.Timestamp lastAccessTime, String language, String currentSessionDbName, String serverConfig)
    {
        // Defaults state to ACTIVE, userAgent to "Prep Web Authoring", and domainId, systemUserId
        // and siteRoleId to empty strings.
        this(version, sessionId, draftId, siteId, siteLuid, userId, userName, userLuid, workgroupSessionId, lastAccessTime, language, currentSessionDbName, State.ACTIVE, serverConfig, "Prep Web Authoring", "", "", "");
    }

    /**
     * Constructor. All unspecified fields are initialized to default values.
     */
    public FlowEditSession(int version, String sessionId, String draftId, int siteId, String siteLuid, int userId, String userName, String userLuid,
                           String workgroupSessionId, java.sql.Timestamp lastAccessTime, String language, String currentSessionDbName, String serverConfig, String userAgent)
    {
        // Same as the constructor above, except the caller gives the userAgent.
        this(version, sessionId, draftId, siteId, siteLuid, userId, userName, userLuid, workgroupSessionId, lastAccessTime, language, currentSessionDbName, State.ACTIVE, serverConfig, userAgent, "", "", "");
    }

    /**
     * Constructor. All unspecified fields are initialized to default values.
     */
    public FlowEditSession(String sessionId, int siteId, String siteLuid, int userId, String userName, String userLuid, String currentSessionDbName, String serverConfig)
    {
        // Uses version 1 and en_US, and leaves draftId, workgroupSessionId and lastAccessTime
        // null.
        this(DEFAULT_VERSION, sessionId, null, siteId, siteLuid, userId, userName, userLuid, null, null, DEFAULT_LANGUAGE, currentSessionDbName, serverConfig);
    }

    /**
     * Constructor. All unspecified fields are initialized to default values.
     */
    public FlowEditSession(int version, String sessionId, String draftId, int siteId, String siteLuid, int userId, String userName, String userLuid,
                           String workgroupSessionId, String currentSessionDbName, String serverConfig)
    {
        this(version, sessionId, draftId, siteId, siteLuid, userId, userName, userLuid, workgroupSessionId, null, DEFAULT_LANGUAGE, currentSessionDbName, serverConfig);
    }

    /**
     * Constructor. All unspecified fields are initialized to default values.
     */
    public FlowEditSession(String sessionId, String draftId, int siteId, String siteLuid, int userId, String userName, String userLuid, String workgroupSessionId,
                           Timestamp lastAccessTime, String language, String currentSessionDbName, String serverConfig)
    {
        this(DEFAULT_VERSION, sessionId, draftId, siteId, siteLuid, userId, userName, userLuid, workgroupSessionId, lastAccessTime, language, currentSessionDbName, serverConfig);
    }

    /**
     * Constructor. All unspecified fields are initialized to default values.
     */
    public FlowEditSession(String draftId, int siteId, String siteLuid, int userId, String userName, String userLuid, String workgroupSessionId,
                           Timestamp lastAccessTime, String language, String currentSessionDbName, String serverConfig)
    {
        // sessionId stays null, so a single later setSessionId call can assign it.
        this(DEFAULT_VERSION, null, draftId, siteId, siteLuid, userId, userName, userLuid, workgroupSessionId, lastAccessTime, language, currentSessionDbName, serverConfig);
    }

    /**
     * Constructor for create session
     */
    public FlowEditSession(String sessionId, String currentSessionDbName, String userAgent, String userLanguageKey)
    {
        // Create-session path: default site and user values, empty serverConfig, and the caller's
        // language and user agent; it ends in the ACTIVE state.
        this(DEFAULT_VERSION, sessionId, null, DEFAULT_SITE_ID, DEFAULT_SITE_LUID, DEFAULT_USER_ID, DEFAULT_USER_NAME, DEFAULT_USER_LUID,
                null, null, userLanguageKey, currentSessionDbName, "", userAgent);
    }

    public FlowEditSession(String sessionId, String currentSessionDbName, String serverConfig)
    {
        this(DEFAULT_VERSION, sessionId, null, DEFAULT_SITE_ID, DEFAULT_SITE_LUID, DEFAULT_USER_ID, DEFAULT_USER_NAME, DEFAULT_USER_LUID,
                null, null, DEFAULT_LANGUAGE, currentSessionDbName, serverConfig);
    }

    public String getSessionId()
    {
        return sessionId;
    }

    /**
     * Allows one assignment only. Once the id is non-null, any later call throws, even one that
     * passes the same value.
     */
    public void setSessionId(String sessionId)
    {
        if (this.sessionId != null)
        {
            throw new RuntimeException("Attempt to change session ID for session " + this.sessionId + " to " + sessionId);
        }
        this.sessionId = sessionId;
    }

    public String getDraftId()
    {
        return draftId;
    }

    public int getVersion()
    {
        return version;
    }

    public int getSiteId()
    {
        return siteId;
    }

    public String getSiteLuid() { return siteLuid; }
    
    public int getUserId()
    {
        return userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getUserLuid()
    {
        return userLuid;
    }

    public String getWorkgroupSessionId()
    {
        return workgroupSessionId;
    }

    public Timestamp getLastAccessTime()
    {
        return lastAccessTime;
    }

    public String getLanguage()
    {
        return language;
    }

    /**
     * Changes a field that equals and hashCode use, so the session's hash changes with it.
     */
    public void setLastAccessTime(Timestamp lastAccessTime)
    {
        this.lastAccessTime = lastAccessTime;
    }

    public String getCurrentSessionDbName()
    {
        return currentSessionDbName;
    }

    public State getState()
    {
        return state;
    }

    /**
     * Changes state, which is part of equals and hashCode.
     */
    public void setState(State state)
    {
        this.state = state;
    }

    public String getServerConfig()
    {
        return serverConfig;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public boolean noNeedCacheDb()
    {
        return noNeedCacheDb;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getSystemUserId() {
        return systemUserId;
    }

    public String getSiteRoleId() {
        return siteRoleId;
    }

    @JsonIgnore
    public Set<String> getAllowedFlowOutputTempDirs()
    {
        return allowedFlowOutputTempDirs;
    }

    /**
     * Stores the given reference as it is; no copy is made.
     */
    public void setAllowedFlowOutputTempDirs(Set<String> allowedFlowOutputTempDirs)
    {
        this.allowedFlowOutputTempDirs = allowedFlowOutputTempDirs;
    }

    @JsonIgnore
    public Set<String> getAllowedFlowInputDirs()
    {
        return allowedFlowInputDirs;
    }

    public void setAllowedFlowInputDirs(Set<String> allowedFlowInputDirs)
    {
        this.allowedFlowInputDirs = allowedFlowInputDirs;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        FlowEditSession that = (FlowEditSession) o;
        // Compares every field except currentSessionDbName. serverConfig and userAgent are
        // compared ignoring case, with null equal only to null, and the two directory sets are
        // compared with Set.equals.
        return (this.version == that.version &&
                this.siteId == that.siteId &&
                this.userId == that.userId &&
                Objects.equal(this.userName, that.userName) &&
                Objects.equal(this.userLuid, that.userLuid) &&
                Objects.equal(this.sessionId, that.sessionId) &&
                Objects.equal(this.lastAccessTime, that.lastAccessTime) &&
                Objects.equal(this.language, that.language) &&
                Objects.equal(this.workgroupSessionId, that.workgroupSessionId) &&
                Objects.equal(this.draftId, that.draftId) &&
                this.state == that.state &&
                (this.serverConfig == null ? that.serverConfig == null : this.serverConfig.equalsIgnoreCase(that.serverConfig)) &&
                (this.userAgent == null ? that.userAgent == null : this.userAgent.equalsIgnoreCase(that.userAgent)) &&
                this.noNeedCacheDb == that.noNeedCacheDb &&
                Objects.equal(this.siteLuid, that.siteLuid) &&
                this.allowedFlowOutputTempDirs.equals(that.allowedFlowOutputTempDirs) &&
                this.allowedFlowInputDirs.equals(that.allowedFlowInputDirs) &&
                Objects.equal(this.domainId, that.domainId) &&
                Objects.equal(this.systemUserId, that.systemUserId) &&
                Objects.equal(this.siteRoleId, that.siteRoleId));
    }

    /**
     * Maps each char to upper case and then to lower case, so strings that equalsIgnoreCase treats
     * as equal give the same result. For example, "Prep WEB" and "prep web" both become "prep
     * web"; a null input returns null.
     */
    private static String foldCase(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            sb.append(Character.toLowerCase(Character.toUpperCase(s.charAt(i))));
        }
        return sb.toString();
    }

    /**
     * Hashes the same fields that equals compares. The two case-insensitive strings are passed
     * through foldCase so that sessions equal by equals get equal hashes.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(version, sessionId, draftId, siteId, userId, userName, userLuid, workgroupSessionId, lastAccessTime, language, state,
                foldCase(serverConfig), foldCase(userAgent), noNeedCacheDb, siteLuid, allowedFlowOutputTempDirs, allowedFlowInputDirs, domainId, systemUserId, siteRoleId);
    }
}
