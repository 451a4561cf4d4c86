package com.vallalor.maestro.vizportal;

import com.google.common.io.Files;
import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.common.MaestroRepository;
import com.vallalor.loom.vizportal.exceptions.VizportalPermissionsRuntimeException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourceException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourcePermissionsException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiClient;
import com.vallalor.maestro.vizportal.restApi.v23.DataSourceType;
import com.vallalor.maestro.vizportal.restApi.v23.VizportalRestApiClientV23;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility that's used to encapsulate the logic to publish a datasource to Tableau Server.
 */
public class DatasourcePublishUtil {

  private static final Logger LOGGER = LoggerFactory.getLogger(DatasourcePublishUtil.class);

  private static final String TDE_DATASOURCE_TYPE = "tde";

  private static final String HYPER_DATASOURCE_TYPE = "hyper";

  private static String MY_TABLEAU_PREP_REPOSITORY_ENGLISH = "My Tableau Prep Repository";

  private static String SAMPLE_TFL_PREFIX_WIN = "~\\" + MY_TABLEAU_PREP_REPOSITORY_ENGLISH;

  private static String SAMPLE_TFL_PREFIX_UNIX = "~/" + MY_TABLEAU_PREP_REPOSITORY_ENGLISH;

  /**
   * Publishes a data source to Tableau Server.
   *
   * @param projectName                   The name of the Tableau Server project to publish the data source to.
   * @param datasourceName                The name to give to the published data source.
   * @param tdsFilePath                   The path to the data source definition file to use.
   * @param extractFilePath               The path to the extract file to publish.
   * @param description                   The description for the data source.
   * @param retryTimes                    The number of retry attempts
   * @param authInfo                      The auth info instance.
   * @param vizportalRestApiClientV23     the class instance of vizportal rest api.
   * @return                              Fully qualified data source ID
   *
   * @throws FileNotFoundException
   * @throws VizportalPublishDatasourceException
   */
  public static String publish(String projectName, String datasourceName, String tdsFilePath, String extractFilePath,
      String description, Integer retryTimes, VizportalAuthInfo authInfo,
      VizportalRestApiClientV23 vizportalRestApiClientV23) throws FileNotFoundException,
      VizportalPublishDatasourceException, VizportalQueryException {
    return publish(projectName, datasourceName, tdsFilePath, extractFilePath, description, retryTimes, authInfo,
        vizportalRestApiClientV23, false);
  }

  /**
   * Rewrites a leading "~\My Tableau Prep Repository" or "~/My Tableau Prep Repository" to
   * MaestroRepository.getLocation(). Any other path is returned unchanged. The match is a plain
   * string prefix test.
   */
  private static String resolveSampleTflOutputPath(String filePath) {
    // Resolves paths of sample TFLs which refer to ~/My Tableau Prep Repository against the repository location.
    String replacementDir = Matcher.quoteReplacement(MaestroRepository.getLocation());
    if (filePath.startsWith(SAMPLE_TFL_PREFIX_WIN)) {
      // The Windows prefix holds a backslash, which replaceFirst would read as a regex escape, so
      // the pattern is quoted.
      filePath = filePath.replaceFirst(Pattern.quote(SAMPLE_TFL_PREFIX_WIN), replacementDir);
    } else if (filePath.startsWith(SAMPLE_TFL_PREFIX_UNIX)) {
      // The Unix prefix has no regex metacharacters, so it works unquoted as a pattern. Example:
      // "~/My Tableau Prep Repository/Datasources/a.hyper" with location "/home/u/Prep" becomes
      // "/home/u/Prep/Datasources/a.hyper".
      filePath = filePath.replaceFirst(SAMPLE_TFL_PREFIX_UNIX, replacementDir);
    }
    return filePath;
  }

  /**
   * Publishes a data source to Tableau Server.
   *
   * @param projectName                   The name of the Tableau Server project to publish the data source to.
   * @param datasourceName                The name to give to the published data source.
   * @param tdsFilePath                   The path to the data source definition file to use.
   * @param extractFilePath               The path to the extract file to publish.
   * @param description                   The description for the data source.
   * @param retryTimes                    The number of retry attempts
   * @param authInfo                      The auth info instance.
   * @param vizportalRestApiClientV23     the class instance of vizportal rest api.
   * @param skipFileOperations            Flag to skip rewriting the Tds file and creating the tdsx.
   * @return                              Fully qualified data source ID
   *
   * @throws FileNotFoundException
   * @throws VizportalPublishDatasourceException
   */
  public static String publish(String projectName, String datasourceName, String tdsFilePath, String extractFilePath,
      String description, Integer retryTimes, VizportalAuthInfo authInfo,
      VizportalRestApiClientV23 vizportalRestApiClientV23, boolean skipFileOperations) throws FileNotFoundException,
      VizportalPublishDatasourceException, VizportalQueryException {

    // Each argument check uses its own error code, so the code identifies which argument was
    // missing. StringUtils.isEmpty treats null and "" alike.
    if (StringUtils.isEmpty(projectName)) {
      throw new VizportalPublishDatasourceException(
          new ServerStatusInfo(new TableauErrorCode(1162319551), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT),
          new I18nString("loomTableauServerResourceBundle", "projectNameNotSpecified"));
    }

    if (StringUtils.isEmpty(datasourceName)) {
      throw new VizportalPublishDatasourceException(
          new ServerStatusInfo(new TableauErrorCode(-973707060), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT),
          new I18nString("loomTableauServerResourceBundle", "dataSourceNameNotSpecified"));
    }

    if (StringUtils.isEmpty(tdsFilePath)) {
      throw new VizportalPublishDatasourceException(
          new ServerStatusInfo(new TableauErrorCode(-1896317819), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT),
          new I18nString("loomTableauServerResourceBundle", "tdsFilePathNotSpecified"));
    }

    if (StringUtils.isEmpty(extractFilePath)) {
      throw new VizportalPublishDatasourceException(
          new ServerStatusInfo(new TableauErrorCode(-1633483963), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT),
          new I18nString("loomTableauServerResourceBundle", "extractFilePathNotSpecified"));
    }

    // Paths are resolved before the existence checks, so sample-repository paths are checked at
    // their real location.
    tdsFilePath = resolveSampleTflOutputPath(tdsFilePath);
    LOGGER.info("The TDS file local full path is " + tdsFilePath);
    extractFilePath = resolveSampleTflOutputPath(extractFilePath);
    LOGGER.info("The extract file local full path is " + extractFilePath);

    File tdsFile = new File(tdsFilePath);
    if (!tdsFile.exists()) {
      throw new FileNotFoundException(String.format("TDS file %s does not exist yet", tdsFilePath));
    }

    File extractFile = new File(extractFilePath);
    if (!extractFile.exists()) {
      throw new FileNotFoundException(String.format("Extract file %s does not exist yet", extractFilePath));
    }

    // The same string goes into the tds dbname and names the extract entry inside the tdsx, so the
    // two stay identical. Example: extract "/tmp/out.hyper" gives "Data/Extracts/out.hyper".
    String extractPathInZip = "Data/Extracts/" + extractFile.getName();
    // The tds is rewritten in place, before packaging, because createTdsxFile copies the file from
    // tdsFilePath. The local tds is therefore already modified if the project lookup or publish
    // later fails.
    if (!skipFileOperations) {
      // Rewrite tds file to point to the extract path
      FileUtil.rewriteTdsFile(tdsFile, tdsFilePath, extractPathInZip);
    }

    // Create a temporary directory for the tdsx package
    File temporaryDirectory = Files.createTempDir();
    // File.deleteOnExit removes a directory only if it is empty when the JVM exits.
    temporaryDirectory.deleteOnExit();
    // The package file name is random; the published name is passed separately as datasourceName.
    String tempFileName = UUID.randomUUID().toString();
    Path tempTdsxPath = Paths.get(temporaryDirectory.toString(), tempFileName + ".tdsx");
    LOGGER.info("The TDSX file local full path is " + tempTdsxPath);
    try {
      if (!skipFileOperations) {
        FileUtil.createTdsxFile(tempTdsxPath, tdsFile, tdsFilePath, extractFilePath, extractPathInZip);
      }

      // The project lookup comes after all local file checks, so missing files are reported before
      // any server call.
      String projectId = vizportalRestApiClientV23.getProjectId(authInfo, projectName);
      if (projectId == null) {
        throw new VizportalPublishDatasourceException(
            new ServerStatusInfo(new TableauErrorCode(873726759), TableauErrorSource.Content, TableauStatusCode.NOT_FOUND),
            new I18nString("loomTableauServerResourceBundle", "projectNotFound"));
      }

      LOGGER.info(String.format(
          "Calling rest api to publish data source file %s to site %s, project %s",
          tempTdsxPath, authInfo.getSiteName(), projectId));
      DataSourceType datasource;
      try {
        datasource = vizportalRestApiClientV23
            .publishDatasource(authInfo, projectId, datasourceName, tempTdsxPath.toFile(), "tdsx", description, null, false);
      } catch (VizportalPermissionsRuntimeException e) {
        throw new VizportalPublishDatasourcePermissionsException(
            new ServerStatusInfo(new TableauErrorCode(-2058215082), TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED),
            new I18nString("loomTableauServerResourceBundle", "publishDatasourcePermission"));
      }
      // A null result from the client is reported as a generic REST API failure with status UNKNOWN.
      if (datasource == null) {
        throw new VizportalPublishDatasourceException(
            new ServerStatusInfo(new TableauErrorCode(1040319358), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
            new I18nString("loomTableauServerResourceBundle", "restApiFailed"));
      }
      return datasource.getId();
    } finally {
      // The package is not needed once the upload is done or has failed.
      tempTdsxPath.toFile().delete();
      temporaryDirectory.delete();
    }
  }

  /**
   * Publishes a tds to Tableau Server.
   *
   * @param projectName                   The name of the Tableau Server project to publish the data source to.
   * @param datasourceName                The name to give to the published data source.
   * @param tdsFilePath                   The path to the data source definition file to use.
   * @param description                   The description for the data source.
   * @param authInfo                      The auth info instance.
   * @param useBridge                     Boolean flag to indicate whether or not to use bridge to publish.
   * @param vizportalRestApiClientV34     The class instance of vizportal rest api v34.
   * @return                              The published data source
   *
   * @throws FileNotFoundException
   * @throws VizportalPublishDatasourceException
   */
  public static com.vallalor.maestro.vizportal.restApi.v34.DataSourceType publishTds(String projectName, String datasourceName, String tdsFilePath,
      String description, VizportalAuthInfo authInfo, Boolean useBridge, VizportalRestApiClientV34 vizportalRestApiClientV34)
          throws FileNotFoundException, VizportalPublishDatasourceException, VizportalQueryException {

    // publishTds takes no extract path. Its checks live in validatePublishParams, with error codes
    // distinct from those in publish.
    validatePublishParams(projectName, datasourceName, tdsFilePath);

    String rectifiedTdsFilePath = resolveSampleTflOutputPath(tdsFilePath);
    LOGGER.info("The TDS file local full path is " + rectifiedTdsFilePath);

    File tdsFile = new File(rectifiedTdsFilePath);
    if (!tdsFile.exists()) {
      // The message shows the path as passed in, before sample-path resolution; the file actually
      // checked is rectifiedTdsFilePath.
      throw new FileNotFoundException(String.format("TDS file %s does not exist yet", tdsFilePath));
    }

    String projectId = validateAndGetProjectId(projectName, authInfo, vizportalRestApiClientV34);

    LOGGER.info(String.format("Calling rest api to publish data source file %s to site %s, project %s",
        tdsFilePath, authInfo.getSiteName(), projectId));

    com.vallalor.maestro.vizportal.restApi.v34.DataSourceType dataSource;
    try {
      // The tds is sent as-is with type "tds", with no rewriting or packaging, and useBridge is
      // forwarded to the server call.
      dataSource = vizportalRestApiClientV34.publishDatasource(authInfo, projectId, datasourceName, tdsFile, "tds", description, null, useBridge);
    } catch (VizportalPermissionsRuntimeException e) {
      throw new VizportalPublishDatasourcePermissionsException(
          new ServerStatusInfo(new TableauErrorCode(-1603871834), TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED),
          new I18nString("loomTableauServerResourceBundle", "publishDatasourcePermission"));
    }

    if (dataSource == null) {
      throw new VizportalPublishDatasourceException(
          new ServerStatusInfo(new TableauErrorCode(-1215458663), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
          new I18nString("loomTableauServerResourceBundle", "restApiFailed"));
    }
    return dataSource;
  }

  private static void validatePublishParams(String projectName, String datasourceName, String tdsFilePath)
      throws VizportalPublishDatasourceException {

    if (StringUtils.isEmpty(projectName)) {
      throw new VizportalPublishDatasourceException(
              new ServerStatusInfo(new TableauErrorCode(-1694345770), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT),
              new I18nString("loomTableauServerResourceBundle", "projectNameNotSpecified"));
    }

    if (StringUtils.isEmpty(datasourceName)) {
      throw new VizportalPublishDatasourceException(
              new ServerStatusInfo(new TableauErrorCode(960053230), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT),
              new I18nString("loomTableauServerResourceBundle", "dataSourceNameNotSpecified"));
    }

    if (StringUtils.isEmpty(tdsFilePath)) {
      throw new VizportalPublishDatasourceException(
              new ServerStatusInfo(new TableauErrorCode(1728724634), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT),
              new I18nString("loomTableauServerResourceBundle", "tdsFilePathNotSpecified"));
    }
  }

  /**
   * Takes the base client type so the V34 client can be passed. A null project ID is reported as
   * NOT_FOUND.
   */
  private static String validateAndGetProjectId(String projectName, VizportalAuthInfo authInfo, VizportalRestApiClient vizportalRestApiClient)
          throws VizportalPublishDatasourceException, VizportalQueryException {
    String projectId = vizportalRestApiClient.getProjectId(authInfo, projectName);
    if (projectId == null) {
      throw new VizportalPublishDatasourceException(
              new ServerStatusInfo(new TableauErrorCode(1049172291), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND),
              new I18nString("loomTableauServerResourceBundle", "projectNotFound"));
    }
    return projectId;
  }

  /**
   * Utility functions to rewrite TDS / TDSX files
   */
  public static class FileUtil {
    /**
     * Reads tdsFilePath as UTF-8, replaces only the first dbname='...' attribute and writes the
     * result over tdsFile, which publish passes as the same file. With no dbname attribute the
     * content is written back unchanged. Example: dbname='C:/out/x.hyper' becomes
     * dbname='Data/Extracts/x.hyper'.
     */
    public static void rewriteTdsFile(File tdsFile, String tdsFilePath, String extractPathInZip)
        throws VizportalPublishDatasourceException {
      try {
        byte[] tdsFileBytes = java.nio.file.Files.readAllBytes(Paths.get(tdsFilePath));
        String tdsFileString = new String(tdsFileBytes, StandardCharsets.UTF_8);

        // Replace the extract path in the tds for dbname
        String newTdsFileString = tdsFileString.replaceFirst("dbname='[^']*'", "dbname='" + Matcher.quoteReplacement(extractPathInZip) + "'");
        Files.write(newTdsFileString.getBytes(StandardCharsets.UTF_8), tdsFile);

      } catch (IOException e) {
        // IO failures surface as a localized publish exception. Only the message text is logged,
        // not the stack trace.
        ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(-1405789619),
                TableauErrorSource.Client, TableauStatusCode.UNKNOWN);
        LOGGER.error("Error rewriting tds file: {} ({})", e.getMessage(), serverStatusInfo);
        throw new VizportalPublishDatasourceException(
                serverStatusInfo,
                new I18nString("loomTableauServerResourceBundle", "errorRewritingTdsFile"));
      }
    }

    public static void createTdsxFile(Path tempTdsxPath, File tdsFile, String tdsFilePath, String extractFilePath,
                                       String extractPathInZip)
        throws VizportalPublishDatasourceException {
      // The "jar:" scheme makes FileSystems.newFileSystem open the path with the zip file system
      // provider.
      URI tempTdsxUri = URI.create("jar:" + tempTdsxPath.toUri());
      LOGGER.info("The TDSX file URI is " + tempTdsxUri);
      Map<String, Object> env = new HashMap<>();
      // "create" lets the provider make a new archive when none exists; "useTempFile" buffers
      // entry data in temporary files rather than in memory.
      env.put("create", "true");
      env.put("useTempFile", true);
      // The archive is written out when the file system closes at the end of this try block, so
      // the tdsx is complete only after the method returns.
      try (FileSystem zipfs = FileSystems.newFileSystem(tempTdsxUri, env)) {
        // Directories must exist inside the zip before the extract can be copied to Data/Extracts.
        java.nio.file.Files.createDirectory(zipfs.getPath("Data"));
        java.nio.file.Files.createDirectory(zipfs.getPath("Data/Extracts"));

        // Append the tds content & extract file to the zip file
        Path tdsPathInZipFile = zipfs.getPath(tdsFile.getName());
        Path extractPathInZipFile = zipfs.getPath(extractPathInZip);
        // The tds lands at the archive root under its own file name and is copied as it is on disk
        // now. rewriteTdsFile must run first for its dbname to point into the package.
        java.nio.file.Files.copy(Paths.get(tdsFilePath), tdsPathInZipFile, StandardCopyOption.REPLACE_EXISTING);
        java.nio.file.Files.copy(Paths.get(extractFilePath), extractPathInZipFile, StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException e) {
        ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(273285643),
            TableauErrorSource.Client, TableauStatusCode.UNKNOWN);
        LOGGER.error("Error rewriting tdsx zip file: {} ({})", e.getMessage(), serverStatusInfo);
        throw new VizportalPublishDatasourceException(
            serverStatusInfo,
            new I18nString("loomTableauServerResourceBundle", "errorRewritingTdsxZipFile"));
      }
    }
  }

}
