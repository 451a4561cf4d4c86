/*
 * Collects the inputs for publishing a datasource through a fluent builder. Each with-method sets
 * one field and returns this, so calls chain in any order, and unset fields keep their defaults of
 * null or false. The REST client, keychain, data-role flag, bridge flag and saved-credential info
 * have setters but no getter here, so they can be read only through package access.
 */
package com.vallalor.loom.vizportal;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiClient;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.minerva.utils.Keychain;

import java.util.List;
import java.util.Map;

public class DatasourcePublishParameters {

  /**
   * Fields are package-private and mutable, and each with-call changes this same instance rather
   * than copying it.
   */
  String projectLuid = null;
  String projectName = null;
  String datasourceName = null;
  String tdsFilePath = null;
  String extractFilePath = null;
  String description = null;
  /**
   * Boxed, so null means no retry count was given, which is distinct from zero.
   */
  Integer retryTimes = null;
  VizportalAuthInfo authInfo = null;
  VizportalRestApiClient vizportalRestApiClient = null;
  List<Keychain> keychain = null;
  /**
   * Primitive flags stay false when their with-method is never called.
   */
  boolean skipFileOperations = false;
  boolean isDataRole = false;
  boolean isAppend = false;
  boolean useBridge = false;
  EmbedSavedCredentialInfo embedSavedCredentialInfo = null;
  FlowEditSession flowEditSession = null;
  Map<String, String> selectIntoOptions = null;

  public DatasourcePublishParameters withProjectLuid(String projectLuid) {
    this.projectLuid = projectLuid;
    return this;
  }

  /**
   * Keeps the caller's map reference as given, so later changes to that map show through
   * getSelectIntoOptions.
   */
  public DatasourcePublishParameters withSelectIntoOptions(Map<String, String> selectIntoOptions) {
    this.selectIntoOptions = selectIntoOptions;
    return this;
  }

  public DatasourcePublishParameters withProjectName(String projectName) {
    this.projectName = projectName;
    return this;
  }

  public DatasourcePublishParameters withDatasourceName(String datasourceName) {
    this.datasourceName = datasourceName;
    return this;
  }

  public DatasourcePublishParameters withTdsFilePath(String tdsFilePath) {
    this.tdsFilePath = tdsFilePath;
    return this;
  }

  public DatasourcePublishParameters withExtractFilePath(String extractFilePath) {
    this.extractFilePath = extractFilePath;
    return this;
  }

  public DatasourcePublishParameters withDescription(String description) {
    this.description = description;
    return this;
  }

  public DatasourcePublishParameters withRetryTimes(Integer retryTimes) {
    this.retryTimes = retryTimes;
    return this;
  }

  public DatasourcePublishParameters withAuthInfo(VizportalAuthInfo authInfo) {
    this.authInfo = authInfo;
    return this;
  }

  public DatasourcePublishParameters withVizportalRestApiClient(
      VizportalRestApiClient vizportalRestApiClient) {
    this.vizportalRestApiClient = vizportalRestApiClient;
    return this;
  }

  /**
   * Keeps the caller's list reference, without copying it.
   */
  public DatasourcePublishParameters withKeychain(List<Keychain> keychain) {
    this.keychain = keychain;
    return this;
  }

  /**
   * Auto-unboxes the Boolean argument, so passing null throws NullPointerException. The same holds
   * for withIsDataRole, withIsAppend and withUseBridge.
   */
  public DatasourcePublishParameters withSkipFileOperations(Boolean skipFileOperations) {
    this.skipFileOperations = skipFileOperations;
    return this;
  }

  public DatasourcePublishParameters withIsDataRole(Boolean isDataRole) {
    this.isDataRole = isDataRole;
    return this;
  }

  public DatasourcePublishParameters withIsAppend(Boolean isAppend) {
    this.isAppend = isAppend;
    return this;
  }

  public DatasourcePublishParameters withUseBridge(Boolean useBridge) {
    this.useBridge = useBridge;
    return this;
  }

  public DatasourcePublishParameters withFlowEditSession(FlowEditSession flowEditSession) {
    this.flowEditSession = flowEditSession;
    return this;
  }

  public DatasourcePublishParameters withEmbedSavedCredentialsInfo(
      EmbedSavedCredentialInfo embedSavedCredentialInfo) {
    this.embedSavedCredentialInfo = embedSavedCredentialInfo;
    return this;
  }

  public String getProjectLuid() {
    return this.projectLuid;
  }

  public String getProjectName() {
    return this.projectName;
  }

  public String getDatasourceName() {
    return this.datasourceName;
  }

  public String getTdsFilePath() {
    return this.tdsFilePath;
  }

  public String getExtractFilePath() {
    return this.extractFilePath;
  }

  public String getDescription() {
    return this.description;
  }

  public Map<String, String> getSelectIntoOptions() {
    return this.selectIntoOptions;
  }

  public boolean isAppend() {
    return this.isAppend;
  }

  public FlowEditSession getFlowEditSession() {
    return this.flowEditSession;
  }

  /**
   * Returns null when withRetryTimes was never called or was given null, so unboxing the result
   * directly can throw.
   */
  public Integer getRetryTimes() {
    return this.retryTimes;
  }

  public VizportalAuthInfo getAuthInfo() {
    return this.authInfo;
  }

  public boolean isSkipFileOperations() {
    return this.skipFileOperations;
  }

}
