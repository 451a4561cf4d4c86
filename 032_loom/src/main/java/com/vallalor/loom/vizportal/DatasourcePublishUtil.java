/*
 * Publishes a datasource file through the vizportal REST client. The steps run in order: check the
 * parameters, confirm the .tds exists, resolve the project id, optionally package the .tds with
 * its extract into a temporary .tdsx, upload, then delete the package. Failures become
 * VizportalPublishDatasourceException carrying a ServerStatusInfo and a message key. A nested
 * FileUtil rewrites the dbname in tds text.
 */
package com.vallalor.loom.vizportal;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.google.common.io.Files;
import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.vizportal.exceptions.VizportalPermissionsRuntimeException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourceException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourcePermissionsException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.maestro.vizportal.restApi.v34.DataSourceType;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

/**
 * Publishes a datasource described by DatasourcePublishParameters: the .tds alone, or packaged with
 * its extract as a .tdsx. The file packaging is the one of
 * {@link com.vallalor.maestro.vizportal.DatasourcePublishUtil}.
 */
public class DatasourcePublishUtil {

  /**
   * Resource bundle that holds every message key used by the I18nString errors here.
   */
  private static final String BUNDLE = "loomTableauServerResourceBundle";

  private DatasourcePublishUtil() {
  }

  /**
   * Returns the new datasource's id together with dbname. dbname is null when the .tds is
   * published alone.
   */
  public static DatasourceMetadata publish(DatasourcePublishParameters params) throws FileNotFoundException,
      VizportalPublishDatasourceException, VizportalQueryException {
    validatePublishParams(params);

    File tdsFile = new File(params.tdsFilePath);
    if (!tdsFile.exists()) {
      throw new FileNotFoundException(String.format("TDS file %s does not exist yet", params.tdsFilePath));
    }

    String projectId = params.projectLuid;
    // A given project luid wins. The name is looked up only when the luid is empty, and a lookup
    // that finds nothing yields null, which fails with NOT_FOUND.
    if (StringUtils.isEmpty(projectId)) {
      projectId = params.vizportalRestApiClient.getProjectId(params.authInfo, params.projectName);
    }
    if (projectId == null) {
      throw new VizportalPublishDatasourceException(
          new ServerStatusInfo(new TableauErrorCode(-1320245071), TableauErrorSource.Content, TableauStatusCode.NOT_FOUND),
          new I18nString(BUNDLE, "projectNotFound"));
    }

    File publishedFile = tdsFile;
    String fileType = "tds";
    String dbname = null;
    if (!StringUtils.isEmpty(params.extractFilePath)) {
      File extractFile = new File(params.extractFilePath);
      if (!extractFile.exists()) {
        throw new FileNotFoundException(String.format("Extract file %s does not exist yet", params.extractFilePath));
      }
      // dbname is the extract's path inside the package. For example, "/tmp/Sales.hyper" gives
      // "Data/Extracts/Sales.hyper".
      dbname = "Data/Extracts/" + extractFile.getName();
      File temporaryDirectory = Files.createTempDir();
      temporaryDirectory.deleteOnExit();
      // A random file name keeps concurrent publishes from sharing one package path.
      Path tdsxPath = Paths.get(temporaryDirectory.toString(), UUID.randomUUID() + ".tdsx");
      // With skipFileOperations set, the .tds is neither rewritten nor packaged, yet the .tdsx
      // path is still what gets uploaded.
      if (!params.skipFileOperations) {
        // The rewrite runs before packaging so that the packaged .tds points at the extract's path
        // inside the .tdsx.
        com.vallalor.maestro.vizportal.DatasourcePublishUtil.FileUtil.rewriteTdsFile(tdsFile, params.tdsFilePath, dbname);
        com.vallalor.maestro.vizportal.DatasourcePublishUtil.FileUtil.createTdsxFile(tdsxPath, tdsFile, params.tdsFilePath,
            params.extractFilePath, dbname);
      }
      publishedFile = tdsxPath.toFile();
      fileType = "tdsx";
    }

    DataSourceType datasource;
    try {
      // An append passes null as the overwrite flag, and any other publish passes TRUE.
      datasource = params.vizportalRestApiClient.publishDatasourceFile(params.authInfo, projectId, params.datasourceName,
          publishedFile, fileType, params.description, params.isAppend ? null : Boolean.TRUE, params.useBridge);
    } catch (VizportalPermissionsRuntimeException e) {
      throw new VizportalPublishDatasourcePermissionsException(
          new ServerStatusInfo(new TableauErrorCode(-1851937412), TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED),
          new I18nString(BUNDLE, "publishDatasourcePermission"));
    } finally {
      // Runs on success and on any exception. The reference check means only the temporary .tdsx
      // and its folder are deleted, never the caller's .tds.
      if (publishedFile != tdsFile) {
        publishedFile.delete();
        publishedFile.getParentFile().delete();
      }
    }
    // A null result from the client is reported as a failed REST call.
    if (datasource == null) {
      throw new VizportalPublishDatasourceException(
          new ServerStatusInfo(new TableauErrorCode(1784016383), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
          new I18nString(BUNDLE, "restApiFailed"));
    }
    return new DatasourceMetadata(datasource.getId(), dbname);
  }

  /**
   * A publish needs a project (name or luid), a datasource name and a .tds path.
   */
  public static void validatePublishParams(DatasourcePublishParameters params) throws VizportalPublishDatasourceException {
    // Either a project name or a luid is enough.
    if (StringUtils.isEmpty(params.projectName) && StringUtils.isEmpty(params.projectLuid)) {
      throw invalid(-1502361209, "projectNameNotSpecified");
    }
    if (StringUtils.isEmpty(params.datasourceName)) {
      throw invalid(1238809470, "dataSourceNameNotSpecified");
    }
    if (StringUtils.isEmpty(params.tdsFilePath)) {
      throw invalid(-402114365, "tdsFilePathNotSpecified");
    }
  }

  /**
   * Returns the exception rather than throwing it, so callers write "throw invalid(...)" and each
   * check visibly ends its branch.
   */
  private static VizportalPublishDatasourceException invalid(int errorCode, String messageId) {
    return new VizportalPublishDatasourceException(
        new ServerStatusInfo(new TableauErrorCode(errorCode), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT),
        new I18nString(BUNDLE, messageId));
  }

  /**
   * A file name for the datasource: characters that file systems refuse become '_', e.g.
   * "Sales: 2024/Q1" gives "Sales_ 2024_Q1".
   */
  public static String getFileNameFromDataSourceName(String datasourceName) {
    // Control characters are replaced before trimming, so "\tQ1 " becomes "_Q1": the tab turns
    // into '_' and trim then drops only the trailing space.
    return datasourceName.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
  }

  /**
   * Utility functions to rewrite TDS text
   */
  public static class FileUtil {
    /**
     * Points the first dbname='...' attribute of the tds at dbname; a null dbname leaves the text
     * as it is.
     */
    public static String rewriteTdsString(String tdsText, String dbname) {
      // A null dbname means no extract is involved, so the text is returned unchanged.
      if (dbname == null) {
        return tdsText;
      }
      // Only the first match changes, and quoteReplacement keeps '$' or '\' in dbname literal. For
      // example, "dbname='old.hyper'" with "Data/Extracts/a.hyper" becomes
      // "dbname='Data/Extracts/a.hyper'", and text without a match comes back unchanged.
      return tdsText.replaceFirst("dbname='[^']*'", Matcher.quoteReplacement("dbname='" + dbname + "'"));
    }
  }
}
