/*
 * Declares one operation that publishes a datasource from its publish parameters and returns its
 * metadata, possibly throwing.
 */
package com.vallalor.loom.vizportal.publishing.service;

import com.vallalor.loom.vizportal.DatasourceMetadata;
import com.vallalor.loom.vizportal.DatasourcePublishParameters;

public interface PublishDatasourceService {

  DatasourceMetadata publishReducedDataSource(DatasourcePublishParameters parameterModel)
      throws Exception;
}
