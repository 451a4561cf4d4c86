package com.vallalor.loom.vizportal.publishing.service;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.vizportal.publishing.model.DatasourceInfoModel;

/**
 * Service for querying existing datasources in Vizportal.
 */
public interface DatasourceQueryService {

  /**
   * Method that fetches Vizportal for a datasource for the users project.
   *
   * @param projectName       the project name
   * @param projectLuid       the project luid
   * @param datasourceName    the name of the datasource
   * @param repositoryUrl     the repository url for the above datasource
   * @param flowEditSession   the flow edit session
   * @return fetched datasource information in case present
   */
  DatasourceInfoModel fetchPublishedDatasource(String projectName, String projectLuid,
      String datasourceName, String repositoryUrl, FlowEditSession flowEditSession);

}
