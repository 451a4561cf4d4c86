/*
 * Looks up a published datasource for a project, first by a direct gRPC fetch on a path built from
 * the site id and the repository url, then, if that yields nothing, by a wider search. The wider
 * search pages through the datasource listing and the projects whose name equals the given project
 * name. It joins them on the last segment of each datasource's project URI against each project's
 * vizportal id and keeps name matches, ignoring case, keyed by project luid. Both paths fill
 * projectId from the caller's luid, and their failures are logged and become a null result.
 */
package com.vallalor.loom.vizportal.publishing.service.impl;

import com.vallalor.container.v1.ContainerOuterClass;
import com.vallalor.container.v1.FilterClause;
import com.vallalor.container.v1.FilterField;
import com.vallalor.container.v1.FilterOperator;
import com.vallalor.container.v1.GetProjectsForUserSiteResponse;
import com.vallalor.container.v1.PagingParams;
import com.vallalor.domain.content.v1.DatasourceOuterClass;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.vallalor.loom.vizportal.grpc.ContainerServiceGrpcServiceClient;
import com.vallalor.loom.vizportal.grpc.DatasourceGrpcServiceClient;
import com.vallalor.loom.vizportal.publishing.model.DatasourceInfoModel;
import com.vallalor.loom.vizportal.publishing.service.DatasourceQueryService;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

/**
 * Service for querying existing datasources in Vizportal.
 */
@Service
@Conditional(EnableFlowOrchestrationCondition.class)
public class DatasourceQueryServiceImpl implements DatasourceQueryService {
  private static final Logger log = LoggerFactory.getLogger(DatasourceQueryServiceImpl.class);

  /**
   * Both clients come from the constructor; the datasource client serves the direct fetch and the
   * listing, the container client serves the project search.
   */
  private final DatasourceGrpcServiceClient datasourceGrpcServiceClient;
  private final ContainerServiceGrpcServiceClient containerServiceGrpcServiceClient;

  /**
   * Constructor for the DatasourceQueryServiceImpl.
   */
  public DatasourceQueryServiceImpl(
      DatasourceGrpcServiceClient datasourceGrpcServiceClient,
      ContainerServiceGrpcServiceClient containerServiceGrpcServiceClient) {
    this.datasourceGrpcServiceClient = datasourceGrpcServiceClient;
    this.containerServiceGrpcServiceClient = containerServiceGrpcServiceClient;
  }

  /**
   * Returns the direct match when one is found, otherwise the fallback result, which is null when
   * nothing matches or the fallback throws; a blank repository url skips the direct fetch
   * entirely.
   */
  @Override
  public DatasourceInfoModel fetchPublishedDatasource(String projectName, String projectLuid,
      String datasourceName, String repositoryUrl, FlowEditSession flowEditSession) {
    log.info("MinervaAsAService: Fetching datasource info for '{}' from Vizportal", datasourceName);

    DatasourceInfoModel datasourceInfo = null;
    // The repository url goes into queryDataSource's second parameter, where its whitespace is
    // stripped and it becomes the last path segment, e.g. "Sales Data" gives
    // sites/<siteId>/datasources/SalesData.
    if (StringUtils.isNotBlank(repositoryUrl)) {
      datasourceInfo =
          queryDataSource(projectLuid, repositoryUrl, flowEditSession);
    }

    if (datasourceInfo != null) {
      log.info("MinervaAsAService: Found datasource '{}' for projectId '{}'",
          datasourceName, projectLuid);
      return datasourceInfo;
    }

    log.warn(
        "MinervaAsAService: No datasource found for projectId '{}' and datasource '{}'. "
            + "Falling back to secondary lookup.",
        projectLuid, datasourceName);
    DatasourceInfoModel fallbackDatasourceInfo = null;

    // Any exception from the listing calls is caught and logged here, so callers see it only as a
    // null result.
    try {
      fallbackDatasourceInfo = getPublishedDatasourceFallback(
          projectName, datasourceName, projectLuid, flowEditSession
      );
    } catch (Exception e) {
      log.info("MinervaAsAService: No datasource found '{}' for projectId '{}'",
          datasourceName, projectLuid, e);
    }

    if (fallbackDatasourceInfo != null) {
      log.info("MinervaAsAService: Successfully fetched fallback datasource '{}' for projectId '{}'",
          datasourceName, projectLuid);
    } else {
      log.warn("MinervaAsAService: Failed to fetch fallback datasource for projectId '{}' and "
          + "datasource '{}'", projectLuid, datasourceName);
    }
    return fallbackDatasourceInfo;
  }

  /**
   * Method that fetches Vizportal for a datasource for the users project for secondary lookup.
   */
  private DatasourceInfoModel getPublishedDatasourceFallback(String projectName,
      String datasourceName, String projectLuid, FlowEditSession flowEditSession) throws Exception {
    // The map holds at most one datasource per project luid, so only a match inside the requested
    // project is used; matches in other projects with the same name are ignored.
    Map<String, DatasourceOuterClass.Datasource> projectDatasourcesMap =
        getProjectDatasourcesMap(flowEditSession, projectName, datasourceName);

    DatasourceOuterClass.Datasource datasourceResponse = projectDatasourcesMap.get(projectLuid);
    if (datasourceResponse == null) {
      return null;
    }

    // projectId holds the project luid on this path, as on the direct path.
    DatasourceInfoModel datasourceInfoModel = new DatasourceInfoModel.Builder()
        .projectId(projectLuid)
        .datasourceName(datasourceResponse.getName())
        .dataSourceId(datasourceResponse.getLuid())
        .contentUrl(datasourceResponse.getUri())
        .extractLocation(datasourceResponse.getExtractLocation())
        .encryptionKey(datasourceResponse.getExtractEncryptionKey())
        .build();

    log.info(
        "MinervaAsAService: Datasource check returned {} for project {} datasource {}.",
        Objects.isNull(datasourceInfoModel), projectName, datasourceName);

    return datasourceInfoModel;

  }

  private Map<String, DatasourceOuterClass.Datasource> getProjectDatasourcesMap(
      FlowEditSession flowEditSession, String projectName, String datasourceName) throws Exception {

    // Datasources are listed before projects; both are full paged scans, so cost grows with the
    // size of each listing the clients return.
    List<DatasourceOuterClass.Datasource> datasources = queryDataSources(flowEditSession);

    log.info("MinervaAsAService: There are {} data sources.", datasources.size());

    List<ContainerOuterClass.Container> projects = queryProjects(projectName, flowEditSession);

    log.info("There are {} projects size.", projects.size());

    return getDatasourceForProject(projects, datasources, datasourceName);

  }

  /**
   * Utility method to map datasources to projects.
   */
  public static Map<String, DatasourceOuterClass.Datasource> getDatasourceForProject(
      List<ContainerOuterClass.Container> projects,
      List<DatasourceOuterClass.Datasource> datasources, String datasourceName) {

    // Create a map of project vizportal ID to list of datasources for that project
    Map<String, List<DatasourceOuterClass.Datasource>> projectDatasourceMap = new HashMap<>();

    // Groups datasources by the vizportal id taken from their project URI; datasources whose URI
    // yields no id all share the empty-string key.
    for (DatasourceOuterClass.Datasource datasource : datasources) {
      String projectUri = datasource.getProjectUri();
      String vizportalId = extractVizportalIdFromProjectUri(projectUri);

      projectDatasourceMap.computeIfAbsent(vizportalId, k -> new ArrayList<>()).add(datasource);
    }

    // Create result map project luid -> datasource for given datasource name
    Map<String, DatasourceOuterClass.Datasource> resultMap = new HashMap<>();

    // Example: a datasource named "sales" whose project URI ends in /42 matches datasourceName
    // "Sales"; if the project with vizportal id 42 has luid P1, the result maps P1 to that
    // datasource.
    for (Map.Entry<String, List<DatasourceOuterClass.Datasource>> entry : projectDatasourceMap
        .entrySet()) {
      List<DatasourceOuterClass.Datasource> projectDatasources = entry.getValue();

      // Find datasource with matching name
      for (DatasourceOuterClass.Datasource datasource : projectDatasources) {
        // If several datasources in one project match, each put overwrites the previous one, so
        // the last in listing order wins.
        if (datasource.getName().equalsIgnoreCase(datasourceName)) {
          // Find the project object with matching vizportal ID
          ContainerOuterClass.Container project =
              findProjectByVizportalId(entry.getKey(), projects);
          // Datasources whose project is not among the name-filtered projects are dropped, which
          // limits results to projects named projectName.
          if (project != null) {
            resultMap.put(project.getLuid(), datasource);
          }
        }
      }
    }

    return resultMap;
  }

  /**
   * Extract vizportal ID from project URI.
   */
  private static String extractVizportalIdFromProjectUri(String projectUri) {
    // Returns the text after the last slash: "projects/42" gives "42", while a trailing slash or a
    // URI with no slash gives "".
    int lastSlashIndex = projectUri.lastIndexOf("/");
    return lastSlashIndex != -1 ? projectUri.substring(lastSlashIndex + 1) : "";
  }

  /**
   * Find a project by its vizportal ID.
   */
  private static ContainerOuterClass.Container findProjectByVizportalId(String vizportalId,
      List<ContainerOuterClass.Container> projects) {
    // Linear scan returning the first project whose vizportal id equals the given one, or null
    // when none does.
    return projects.stream()
        .filter(project -> project.getVizportalId().equals(vizportalId))
        .findFirst()
        .orElse(null);
  }


  /**
   * Collects projects whose name equals projectName, 20 per page, advancing the start index by the
   * count received until it reaches the reported total.
   */
  private List<ContainerOuterClass.Container> queryProjects(String projectName,
      FlowEditSession flowEditSession)
      throws Exception {

    List<ContainerOuterClass.Container> result = new ArrayList<>();
    int totalProjectsReceived = 0;

    FilterClause filterclause =
        FilterClause.newBuilder()
            .setField(FilterField.name)
            .setOperator(FilterOperator.eq)
            .setValue(projectName)
            .build();

    int totalProjectsToBeReceived;
    do {
      PagingParams pagingParams =
          PagingParams.newBuilder()
              .setMaxItems(20)
              .setStartIndex(totalProjectsReceived)
              .build();
      GetProjectsForUserSiteResponse singlePageResponse =
          containerServiceGrpcServiceClient.getProjects(pagingParams, filterclause,
              flowEditSession);
      // Example: a total of 45 gives pages starting at 0, 20 and 40 holding 20, 20 and 5 projects;
      // after the third, 45 is not above 45 and the loop ends.
      totalProjectsToBeReceived = singlePageResponse.getTotalCount();
      totalProjectsReceived += singlePageResponse.getProjectsCount();

      List<ContainerOuterClass.Container> projectList = singlePageResponse.getProjectsList();
      // An empty page or a null first entry ends paging early, so a total that is never reached
      // does not keep the loop requesting; projects already collected are still returned.
      if (singlePageResponse.getProjectsCount() == 0 || projectList.get(0) == null) {
        log.info("Received invalid projects back from response, aborting further operations");
        break;
      }
      result.addAll(projectList);
    } while (totalProjectsToBeReceived > totalProjectsReceived);

    return result;
  }

  /**
   * Collects datasources 20 per page by continuation token, starting from an empty token and
   * stopping once the response's next token is empty.
   */
  private List<DatasourceOuterClass.Datasource> queryDataSources(FlowEditSession flowEditSession)
      throws Exception {
    List<DatasourceOuterClass.Datasource> result = new ArrayList<>();
    final int pageSize = 20;
    String pageToken = "";

    do {
      DatasourceServiceOuterClass.ListDatasourcesResponse singlePageResponse =
          datasourceGrpcServiceClient.getDatasources(pageSize, pageToken, flowEditSession);
      pageToken = singlePageResponse.getNextPageToken();
      List<DatasourceOuterClass.Datasource> datasourceList =
          singlePageResponse.getDatasourcesList();
      // An empty page or a null first entry stops paging even when a next token was returned,
      // keeping the earlier pages.
      if (datasourceList.isEmpty() || datasourceList.get(0) == null) {
        log.info("Received invalid datasources back from response, aborting further operations");
        break;
      }
      result.addAll(datasourceList);
    } while (!pageToken.isEmpty());

    return result;
  }

  /**
   * Fetches one datasource by its repository path; a not-found error is logged as a warning and
   * any other exception as an error, and both return null so the caller falls back.
   */
  private DatasourceInfoModel queryDataSource(String projectLuid,
      String datasourceName,
      FlowEditSession flowEditSession) {
    String repositoryUrl = String.format("sites/%s/datasources/%s",
        flowEditSession.getSiteId(),
        datasourceName.replaceAll("\\s+", ""));

    DatasourceOuterClass.Datasource datasourceResponse = null;
    try {
      datasourceResponse =
          datasourceGrpcServiceClient.getDatasource(repositoryUrl, flowEditSession);
    } catch (RemoteResourceNotFoundException e) {
      log.warn("Datasource with the url {} not found.", repositoryUrl);
    } catch (Exception e) {
      log.error("Error fetching datasource info", e);
    }

    if (datasourceResponse == null) {
      return null;
    }

    // projectId is taken from the argument, not the response, so it is whatever luid the caller
    // passed.
    return new DatasourceInfoModel.Builder()
        .projectId(projectLuid)
        .datasourceName(datasourceResponse.getName())
        .dataSourceId(datasourceResponse.getLuid())
        .contentUrl(datasourceResponse.getUri())
        .extractLocation(datasourceResponse.getExtractLocation())
        .encryptionKey(datasourceResponse.getExtractEncryptionKey())
        .build();
  }
}
