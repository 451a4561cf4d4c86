package com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo;

/** Where a data role lives on the server (site, project, page) and, when asked for, how far its values are indexed. */
public class DataRoleServerInfo {
  public Site site;
  public Project project;
  public String detailsUrl;
  public Boolean isIndexingComplete;
  public Long indexVersion;

  public DataRoleServerInfo() {
  }

  public DataRoleServerInfo(Site site, Project project, String detailsUrl) {
    this(site, project, detailsUrl, null, null);
  }

  public DataRoleServerInfo(Site site, Project project, String detailsUrl, Boolean isIndexingComplete, Long indexVersion) {
    this.site = site;
    this.project = project;
    this.detailsUrl = detailsUrl;
    this.isIndexingComplete = isIndexingComplete;
    this.indexVersion = indexVersion;
  }
}
