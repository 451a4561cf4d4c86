package com.vallalor.loom.vizportal.publishing.service;

import com.vallalor.loom.vizportal.DatasourcePublishParameters;
import com.vallalor.loom.vizportal.publishing.model.DatasourceInfoModel;

/**
 * Service for refreshing datasources.
 */
public interface DatasourceRefreshService {

  /**
   * Checks and refreshes the datasource if needed.
   *
   * @param datasourcePublishParameters the datasource publish parameters
   * @param model               the datasource model to refresh
   * @param extractDatasourceFilePath the file path to the extract datasource
   */
  String refreshDatasourceIfNeeded(
      DatasourcePublishParameters datasourcePublishParameters,
      DatasourceInfoModel model,
      String extractDatasourceFilePath)
      throws Exception;
}
