package com.vallalor.maestro.vizportal;

import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourceException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.maestro.vizportal.restApi.v23.VizportalRestApiClientV23;

import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper around {@link DatasourcePublishUtil} that exposes functionality to publish Extract files to Tableau Server.
 */
public class DatasourcePublisher {

  private final static Logger logger = LoggerFactory.getLogger(DatasourcePublisher.class);

  private final boolean enabled;
  private final VizportalRestApiClientV23 vizportalRestApiClientV23;
  private final TableauServerAuthUtil tableauServerAuthUtil;
  private final int publishDatasourceRetryTimes;

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * The REST client is created only when enabled. Otherwise it stays null, and publish refuses to
   * run.
   */
  public DatasourcePublisher(boolean enabled, int publishDatasourceRetryTimes, TableauServerAuthUtil tableauServerAuthUtil) {
    this.enabled = enabled;
    if (enabled) {
      this.vizportalRestApiClientV23 = new VizportalRestApiClientV23();
    } else {
      this.vizportalRestApiClientV23 = null;
    }
    this.tableauServerAuthUtil = tableauServerAuthUtil;
    this.publishDatasourceRetryTimes = publishDatasourceRetryTimes;
  }

  /**
   * Publish a datasource to server for a given user.
   * @param projectName name of the project on the server to publish to.
   * @param datasourceName that will be created on server under projectName that will reference the published extract
   * @param tdsFilePath the path to the data source definition file to use.
   * @param extractFilePath path to the extract file on disk.
   * @param description for the data source on server
   * @param userId who owns the workgroup session.
   * @param publishServerUrl the server address to publish data source on.
   * @return server datasource ID
   * @throws FileNotFoundException extract file at extractFilePath could not be found
   * @throws VizportalPublishDatasourceException an unexpected error occurred
   */
  public String publish(String projectName, String datasourceName, String tdsFilePath, String extractFilePath,
      String description, long userId, String publishServerUrl)
      throws VizportalAuthenticationException, FileNotFoundException, VizportalPublishDatasourceException,
      VizportalQueryException {
    // The exception is unchecked, so a caller that skips isEnabled() fails at runtime without any
    // declared exception.
    if (!enabled) {
      logger.error("Cannot publish datasource as DatasourcePublisher is disabled");
      throw new UnsupportedOperationException();
    }
    logger.info("Publishing extract file {} to project {} as datasource named {} for user {}",
        extractFilePath, projectName, datasourceName, userId);
    // Each publish authenticates anew, getting a fresh workgroup session and XSRF token for the
    // user.
    VizportalAuthInfo authInfo = tableauServerAuthUtil.authenticate(userId, publishServerUrl);

    // publishDatasourceRetryTimes is passed through as retryTimes.
    return DatasourcePublishUtil.
        publish(projectName, datasourceName, tdsFilePath, extractFilePath, description, publishDatasourceRetryTimes, authInfo,
            vizportalRestApiClientV23);
  }
}
