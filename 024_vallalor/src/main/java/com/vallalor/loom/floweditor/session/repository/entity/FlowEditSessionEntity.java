/*
 * Maps one edit session to a row of floweditor.session_store, with each field bound to a named
 * column. Every field has a plain getter and setter. The constructors cover two cases: JPA loading
 * through the no-arg form, and the full form for new sessions, which leaves the id for the
 * database to assign. The state is kept as a string taken from the FlowEditSession.State enum,
 * which is the form the DAO queries compare against. A site is identified three ways, by the int
 * siteId, the string siteLuid and the UUID siteLuidUUID. DAO lookups use the UUID, and
 * single-session delete uses siteId.
 */
package com.vallalor.loom.floweditor.session.repository.entity;

import com.vallalor.loom.common.FlowEditSession;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.sql.Timestamp;
import java.util.UUID;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * DynamicInsert leaves null fields out of the INSERT so column defaults apply. The int and boolean
 * fields can never be null, so they are always written. DynamicUpdate writes only the columns
 * whose values changed.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "session_store", schema = "floweditor")
public class FlowEditSessionEntity {

  /**
   * Holds 0 until the row is inserted, because the value comes from the database identity column.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private long id;

  @Column(name = "version")
  private int version;

  @Column(name = "sessionid")
  private String sessionId;

  @Column(name = "draftid")
  private String draftId;

  @Column(name = "siteid")
  private int siteId;

  @Column(name = "userid")
  private int userId;

  @Column(name = "username")
  private String userName;

  @Column(name = "userluid")
  private String userLuid;

  @Column(name = "workgroupsessionid")
  private String workgroupSessionId;

  /**
   * The DAO expiry queries compare this value with a cut-off, so refreshing it keeps an ACTIVE
   * session from being expired.
   */
  @Column(name = "lastaccesstime")
  private Timestamp lastAccessTime;

  @Column(name = "language")
  private String language;

  @Column(name = "currentsessiondbname")
  private String currentSessionDbName;

  /**
   * This must hold a FlowEditSession.State toString value, or the DAO state filters will never
   * match the row.
   */
  @Column(name = "state")
  private String state;

  @Column(name = "serverConfig")
  private String serverConfig;

  @Column(name = "userAgent")
  private String userAgent;

  @Column(name = "noNeedCacheDb")
  private boolean noNeedCacheDb;

  /**
   * The constructor sets this string and siteLuidUUID separately, and nothing checks that they
   * describe the same site.
   */
  @Column(name = "site_luid")
  private String siteLuid;

  @Column(name = "domain_id")
  private String domainId;

  @Column(name = "system_user_id")
  private String systemUserId;

  @Column(name = "site_role_id")
  private String siteRoleId;

  @Column(name = "site_luid_uuid")
  private UUID siteLuidUUID;

  /**
   * JPA needs a no-arg constructor to create instances when it loads rows.
   */
  public FlowEditSessionEntity() {}

  /**
   * The id is not set here, so the database generates it on persist. A null state throws
   * NullPointerException when toString is called on it.
   */
  public FlowEditSessionEntity(
      int version,
      String sessionId,
      String draftId,
      int siteId,
      String siteLuid,
      UUID siteLuidUUID,
      int userId,
      String userName,
      String userLuid,
      String workgroupSessionId,
      Timestamp lastAccessTime,
      String language,
      String currentSessionDbName,
      FlowEditSession.State state,
      String serverConfig,
      String userAgent,
      boolean noNeedCacheDb,
      String domainId,
      String systemUserId,
      String siteRoleId) {
    this.version = version;
    this.sessionId = sessionId;
    this.draftId = draftId;
    this.siteId = siteId;
    this.siteLuid = siteLuid;
    this.siteLuidUUID = siteLuidUUID;
    this.userId = userId;
    this.userName = userName;
    this.userLuid = userLuid;
    this.workgroupSessionId = workgroupSessionId;
    this.lastAccessTime = lastAccessTime;
    this.language = language;
    this.currentSessionDbName = currentSessionDbName;
    this.state = state.toString();
    this.serverConfig = serverConfig;
    this.userAgent = userAgent;
    this.noNeedCacheDb = noNeedCacheDb;
    this.domainId = domainId;
    this.systemUserId = systemUserId;
    this.siteRoleId = siteRoleId;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getDraftId() {
    return draftId;
  }

  public void setDraftId(String draftId) {
    this.draftId = draftId;
  }

  public int getSiteId() {
    return siteId;
  }

  public void setSiteId(int siteId) {
    this.siteId = siteId;
  }

  public String getSiteLuid() {
    return siteLuid;
  }

  public void setSiteLuid(String siteLuid) {
    this.siteLuid = siteLuid;
  }

  public UUID getSiteLuidUUID() {
    return siteLuidUUID;
  }

  /**
   * This overload of setSiteLuid sets the UUID column. Because of the overload, a bare null
   * argument does not compile, since it matches both signatures, so it must be cast to the
   * intended type.
   */
  public void setSiteLuid(UUID siteLuidUUID) {
    this.siteLuidUUID = siteLuidUUID;
  }

  public int getUserId() {
    return userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserLuid() {
    return userLuid;
  }

  public void setUserLuid(String userLuid) {
    this.userLuid = userLuid;
  }

  public String getWorkgroupSessionId() {
    return workgroupSessionId;
  }

  public void setWorkgroupSessionId(String workgroupSessionId) {
    this.workgroupSessionId = workgroupSessionId;
  }

  public Timestamp getLastAccessTime() {
    return lastAccessTime;
  }

  public void setLastAccessTime(Timestamp lastAccessTime) {
    this.lastAccessTime = lastAccessTime;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public String getCurrentSessionDbName() {
    return currentSessionDbName;
  }

  public void setCurrentSessionDbName(String currentSessionDbName) {
    this.currentSessionDbName = currentSessionDbName;
  }

  public String getState() {
    return state;
  }

  /**
   * The value is stored without validation, so any string other than a State toString value hides
   * the row from the DAO's ACTIVE, EXPIRED and REAPED queries.
   */
  public void setState(String state) {
    this.state = state;
  }

  public String getServerConfig() {
    return serverConfig;
  }

  public void setServerConfig(String serverConfig) {
    this.serverConfig = serverConfig;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  public boolean isNoNeedCacheDb() {
    return noNeedCacheDb;
  }

  public void setNoNeedCacheDb(boolean noNeedCacheDb) {
    this.noNeedCacheDb = noNeedCacheDb;
  }

  public String getDomainId() {
    return domainId;
  }

  public void setDomainId(String domainId) {
    this.domainId = domainId;
  }

  public String getSystemUserId() {
    return systemUserId;
  }

  public void setSystemUserId(String systemUserId) {
    this.systemUserId = systemUserId;
  }

  public String getSiteRoleId() {
    return siteRoleId;
  }

  public void setSiteRoleId(String siteRoleId) {
    this.siteRoleId = siteRoleId;
  }
}
