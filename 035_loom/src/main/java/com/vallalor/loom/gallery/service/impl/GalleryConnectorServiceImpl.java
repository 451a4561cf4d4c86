/*
 * Downloads a connector taco file from the gallery web service and writes it to disk. The
 * interface method supplies the application's connectors folder and delegates to
 * `downloadTacoFiles`. That method validates its arguments, builds the download URL from the
 * gallery ID, posts the request and writes the returned bytes to the target file. Any failure
 * during the request or the write goes through `handleException`, which turns HTTP status codes
 * and exception types into specific LoomException subclasses that the caller then throws.
 */
package com.vallalor.loom.gallery.service.impl;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.MaestroRepository;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.exceptions.backend.gallery.GalleryConnectorAuthenticationException;
import com.vallalor.loom.exceptions.backend.gallery.GalleryConnectorBadRequestException;
import com.vallalor.loom.exceptions.backend.gallery.GalleryConnectorDownloadPermissionException;
import com.vallalor.loom.exceptions.backend.gallery.GalleryConnectorNotFoundException;
import com.vallalor.loom.exceptions.backend.gallery.GalleryConnectorServerException;
import com.vallalor.loom.exceptions.backend.gallery.GalleryConnectorTacoFileNameFormatException;
import com.vallalor.loom.gallery.service.GalleryConnectorService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class GalleryConnectorServiceImpl implements GalleryConnectorService {
  private static final Logger logger = LoggerFactory.getLogger(GalleryConnectorService.class);
  public static final String GALLERY_API_URL = "https://galleryapi.vallalor.com/";
  /**
   * The first %s takes the base URL, which already ends in a slash, and the second takes the
   * gallery ID. For example, ID "abc" yields the base URL followed by "connectors/abc:download".
   */
  public static final String DOWNLOAD_PATH = "%sconnectors/%s:download";
  /**
   * This is read once when the class initializes, so later changes to the connectors location are
   * not picked up.
   */
  public static final String PREP_CONNECTORS_FOLDER_LOCATION =
      MaestroRepository.getConnectorsLocation();

  /**
   * Downloads the taco file from the server via URL
   * `https://galleryapi.vallalor.com/connectors/[galleryID]:download`. The format of tacoFile should
   * simply be `taco-name.taco` and not the path into which to place the downloaded taco file.
   *
   * @param tacoFileName - the taco file name to be downloaded, required
   * @param targetFolder      - the path to which the taco file should be downloaded, required
   * @param galleryID      - the gallery ID that is used as a part of the URL to download the taco file
   * @throws LoomException if failed to download taco files
   */
  public Path downloadTacoFiles(String tacoFileName, String targetFolder, String galleryID) throws
      LoomException,
      IOException, URISyntaxException {
    // A null argument fails with NullPointerException before any network or file work.
    Preconditions
        .checkNotNull(tacoFileName, "The name of the taco file should not be null");
    Preconditions
        .checkNotNull(targetFolder, "The destination folder that saves a taco file should not be "
            + "null");
    Preconditions
        .checkNotNull(galleryID, "The Gallery connector ID should not be null");

    // A name containing either separator, such as "sub/x.taco", is rejected, so the name resolves
    // as a single path element under the target folder.
    if (tacoFileName.contains("/") || tacoFileName.contains("\\")) {
      throw new GalleryConnectorTacoFileNameFormatException(
          new ServerStatusInfo(
              new TableauErrorCode(-1784510446), TableauErrorSource.Client,
              TableauStatusCode.INVALID_ARGUMENT), tacoFileName);
    }

    // The gallery ID is inserted into the URL exactly as given.
    final String serverUrl = String.format(DOWNLOAD_PATH, GALLERY_API_URL, galleryID);
    logger.info(String.format("Downloading connector from: %s", serverUrl));

    final String destinationFile = Paths.get(targetFolder).resolve(tacoFileName).toString();
    logger.info(String.format("Downloading connector %s to %s", tacoFileName, destinationFile));

    // The request has only headers and no body. The multipart content type is set on an empty
    // POST.
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.MULTIPART_FORM_DATA);
    HttpEntity<String> entity = new HttpEntity<String>(headers);

    try {
      RestTemplate restTemplate = new RestTemplate();
      // With RestTemplate's default error handling, a 4xx or 5xx response throws
      // HttpStatusCodeException instead of returning. Files.write creates or truncates the
      // destination and returns its path.
      ResponseEntity<byte[]> result = restTemplate.postForEntity(serverUrl, entity, byte[].class);
      return Files.write(Paths.get(destinationFile), result.getBody());
    }
    catch (Exception e) {
      // Exceptions from both the request and the file write end up here. Because `handleException`
      // returns the exception rather than throwing it, this line itself ends the method.
      throw handleException(e, serverUrl);
    }
  }

  @Override
  public Path downloadTacoFileToConnectorsFolder(String tacoFileName, String galleryID)
      throws LoomException, IOException, URISyntaxException {
    // These checks repeat the delegate's checks so that a null fails before the connectors
    // location is used.
    Preconditions
        .checkNotNull(tacoFileName, "The name of the taco file should not be null");
    Preconditions
        .checkNotNull(galleryID, "The Gallery connector ID should not be null");

    return downloadTacoFiles(tacoFileName, PREP_CONNECTORS_FOLDER_LOCATION, galleryID);
  }

  /**
   * The caught exception is logged with the URL, and a LoomException is returned for the caller to
   * throw.
   */
  private static LoomException handleException(Exception e, String serverUrl) throws
      URISyntaxException {
    logger.error(String.format("Error downloading taco files from server %s: ", serverUrl), e);

    // Status mapping: 400 becomes a bad-request exception, 401 and 403 both become an
    // authentication exception, 404 becomes a not-found exception, and any other status, such as
    // 500, becomes a server exception.
    if (e instanceof HttpStatusCodeException) {
      switch (((HttpStatusCodeException) e).getStatusCode().value()) {
        case 400:
          return new GalleryConnectorBadRequestException(
              new ServerStatusInfo(
                  new TableauErrorCode(1317046453), TableauErrorSource.Client,
                  TableauStatusCode.INVALID_ARGUMENT), serverUrl);

        case 401:
        case 403:
          return new GalleryConnectorAuthenticationException(
              new ServerStatusInfo(
                  new TableauErrorCode(-1951888336), TableauErrorSource.Client,
                  TableauStatusCode.NOT_FOUND), serverUrl);

        case 404:
          return new GalleryConnectorNotFoundException(
              new ServerStatusInfo(
                  new TableauErrorCode(40093620), TableauErrorSource.Client,
                  TableauStatusCode.NOT_FOUND), serverUrl);

        default:
          return new GalleryConnectorServerException(
              new ServerStatusInfo(
                  new TableauErrorCode(-790929085), TableauErrorSource.Client,
                  TableauStatusCode.UNKNOWN), serverUrl);
      }
    } else if (e instanceof SecurityException) {
      return new GalleryConnectorDownloadPermissionException(
          new ServerStatusInfo(
              new TableauErrorCode(952372277), TableauErrorSource.Client,
              TableauStatusCode.UNKNOWN));
    } else {
      // Everything else, including I/O errors while writing the file, becomes a plain
      // LoomException that keeps the original exception as its cause.
      return new LoomException(
          new ServerStatusInfo(
              new TableauErrorCode(1628987108), TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN),
          "loomLangResourceBundle", e);
    }
  }
}
