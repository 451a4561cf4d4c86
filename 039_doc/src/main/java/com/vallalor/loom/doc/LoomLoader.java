/*
 * Reads loom documents from JSON streams or files and writes them back, tidying connections on
 * load. A load deserializes with the versioned mapper, fills missing versions, drops edges to
 * unknown nodes, strips access tokens from cloud file connections, optionally runs bean
 * validation, then rewrites relative file paths against the flow file's folder and adds a
 * directory attribute for file-based connectors. The last two steps update both the attribute map
 * fetched from a connection and the connection itself. Writes optionally validate and serialize
 * through a filter provider built from the enabled document features. The validator and both
 * mappers are static and shared by every call.
 */
package com.vallalor.loom.doc;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.common.LoomJsonSerialization;
import com.vallalor.loom.doc.exceptions.CorruptLoomFileException;
import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.exceptions.InvalidLoomDocException;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.LoomContainer;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.serialization.LoomFilterProvider;
import com.vallalor.loom.doc.serialization.LoomJacksonModule;
import com.vallalor.loom.doc.serialization.LoomVersionedJacksonModule;
import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.hibernate.validator.HibernateValidator;
import org.hibernate.validator.HibernateValidatorConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LoomLoader handles loading loom docs from input streams or files and writing them back.
 * It also handles validating the {@link LoomDoc}.
 */
public class LoomLoader {
  /**
   * Built once at class load; the validator below comes from its factory and is reused by validate
   * for every load and write.
   */
  public static final HibernateValidatorConfiguration configuration =
      Validation.byProvider(
          HibernateValidator.class).configure();
  public static final Validator validator = configuration.buildValidatorFactory().getValidator();
  /**
   * copy() gives a separate mapper, so registering LoomJacksonModule leaves the shared mapper
   * unchanged. In this class it serves only the clone helpers.
   */
  public static final ObjectMapper OBJECT_MAPPER =
          LoomJsonSerialization.OBJECT_MAPPER
                  .copy()
                  .registerModule(new LoomJacksonModule());
  /**
   * Used by every load and write path. Writes replace its default filter provider per call with
   * one built from the enabled features.
   */
  static final ObjectMapper VERSIONED_OBJECT_MAPPER = LoomJsonSerialization.OBJECT_MAPPER.copy()
                                                                          .registerModule(new LoomVersionedJacksonModule())
                                                                          .setFilterProvider(
                                                                              new LoomFilterProvider());
  private static final Logger LOGGER = LoggerFactory.getLogger(LoomLoader.class);
  /**
   * Passed to LoomIOException as a resource id instead of message text; every IO failure here uses
   * it.
   */
  private static final String LOOM_IO_EXCEPTION_MSG_RESOURCE_ID = "LoomIOExceptionMsg";

  /**
   * Loads an input stream and converts it into a loom doc.
   *
   * @param is     - bytestream to load.
   * @param validate - boolean value to do validation or not
   * @return Returns the loom doc.
   * @throws IOException             - These arise because of file system or serialization/deserialization errors.
   * @throws InvalidLoomDocException - Error if initial validation of doc fails
   */
  public static LoomDoc loadDoc(InputStream is, boolean validate, String flowFilePathAndName, String inDocFileAttr)
          throws IOException, InvalidLoomDocException {
    // Malformed JSON surfaces as JsonParseException or JsonMappingException; the File overload
    // turns these into CorruptLoomFileException.
    LoomDoc loomDoc = VERSIONED_OBJECT_MAPPER.readValue(is, LoomDoc.class);
    // Versions are filled before validation, so a doc lacking version fields is checked with them
    // set.
    loomDoc.setDocsToCurrentVersionsIfMissing();
    // Pruning runs before validation, so validation sees the pruned graph.
    removeInvalidNodeEdges(loomDoc);
    // Tokens are stripped whether or not validate is true.
    removeAccessTokenFromCloudFileConnections(loomDoc);
    if (validate) {
      validate(loomDoc);
    }
    // Order matters: addDirectoryIfNecessary sets a directory only for absolute or UNC paths, so
    // converting relative names first lets those connections get a directory too.
    overrideRelativePathForConnections(loomDoc, flowFilePathAndName, inDocFileAttr);
    addDirectoryForConnections(loomDoc, inDocFileAttr);
    return loomDoc;
  }

  /**
   * Loads a file and converts it into a loom doc.
   *
   * @param file     - FileObj to load.
   * @param validate - boolean value to do validation or not
   * @throws FileNotFoundLoomException - If file is not found.
   * @throws CorruptLoomFileException  - If invalid json file is passed in.
   * @throws LoomIOException           - Error reading/writing to filesystem.
   * @throws InvalidLoomDocException   - If loomdoc constraints are invalidated.
   */
  public static LoomDoc loadDoc(File file, boolean validate, String inDocFileAttr)
      throws FileNotFoundLoomException, CorruptLoomFileException, LoomIOException,
             InvalidLoomDocException {
    // The stream is closed by try-with-resources. The absolute path of the file is passed as the
    // flow file path, so relative connection paths resolve against its folder.
    try (FileInputStream fileInputStream = new FileInputStream(file)) {
      return loadDoc(fileInputStream, validate, file.getAbsolutePath().toString(), inDocFileAttr);
    } catch (FileNotFoundException fnf) {
      // FileNotFoundException and the Jackson exceptions are all IOException subclasses, so they
      // must be caught before the general IOException clause.
      throw new FileNotFoundLoomException(
          new ServerStatusInfo(new TableauErrorCode(-1526883380),
                               TableauErrorSource.Client,
                               TableauStatusCode.NOT_FOUND), file);
    } catch (JsonParseException | JsonMappingException e) {
      throw new CorruptLoomFileException(
          new ServerStatusInfo(new TableauErrorCode(1781021577),
                               TableauErrorSource.Content,
                               TableauStatusCode.INVALID_ARGUMENT), e, file);
    } catch (IOException ioe) {
      throw new LoomIOException(
          new ServerStatusInfo(new TableauErrorCode(1697294491),
                               TableauErrorSource.Configuration,
                               TableauStatusCode.ABORTED),
          LOOM_IO_EXCEPTION_MSG_RESOURCE_ID);
    }
  }

  // default to no flow file name
  public static LoomDoc loadDoc(InputStream is, boolean validate, String inDocFileAttr) throws IOException, InvalidLoomDocException {
    // With a null flow file path, overrideRelativePathForConnections returns early and relative
    // file names stay relative.
    return loadDoc(is, validate, null, inDocFileAttr);
  }

  // default to validate = true
  public static LoomDoc loadDoc(File file, String inDocFileAttr)
    throws FileNotFoundLoomException, InvalidLoomDocException, CorruptLoomFileException, LoomIOException {
    // Validation is always on in this overload.
    return loadDoc(file, true, inDocFileAttr);
  }

  /**
   * Removes the accessToken attribute from all cloud file connections in the loom doc.
   * @param loomDoc loom doc
   */
  static void removeAccessTokenFromCloudFileConnections(LoomDoc loomDoc) {
    for (Map.Entry<String, DataConnection> entry : loomDoc.getConnections().entrySet()) {
      DataConnection connection = entry.getValue();
      // Only SqlConnection instances are checked; other connection types are left untouched.
      boolean isCloudFileConnection =
          connection instanceof SqlConnection &&
          ((SqlConnection) connection).getConnectionClass().startsWith(ConnectionConstants.CLOUDFILE_CLASS_PREFIX);
      if (isCloudFileConnection) {
        SqlConnection sqlConnection = (SqlConnection) connection;
        // The key is removed from the fetched map and also through deleteConnectionAttribute, the
        // call that changes the connection's stored attributes.
        Map<String, String> connectionAttrs = sqlConnection.getConnectionAttributes(loomDoc.getParameters());
        // The key match is exact and case-sensitive.
        if (connectionAttrs.containsKey("accessToken")) {
          LOGGER.info(
              "Removing accessToken from connection attributes, connectionClass: {}, connectionId: {}",
              sqlConnection.getConnectionClass(),
              sqlConnection.getId());
          connectionAttrs.remove("accessToken");
          sqlConnection.deleteConnectionAttribute("accessToken");
        }
      }
    }
  }

  /**
   * Removes invalid node edges from the container
   * @param container {@link LoomContainer}
   */
  static void removeInvalidNodeEdges(LoomContainer container) {
    // Edges are checked only against the node map of the same container. Example: nodes A and B,
    // with A pointing to B and X; X is not a key, so A keeps only the edge to B.
    for (Map.Entry<String, Node> entry : container.getNodes().entrySet()) {
      final Node node = entry.getValue();
      // Null nodes are skipped. Because the recursion below sits inside this branch, a container
      // node whose nextNodes is null is not descended into.
      if (node != null && node.getNextNodes() != null) {
        // The list is replaced and logged only when at least one edge is dangling; an empty or
        // fully valid list keeps its original object.
        if (!node.getNextNodes().stream().allMatch(e -> container.getNodes().containsKey(e.nextNodeId))) {
          LOGGER.info(String.format("Removing invalid node edges on node %s", node.getId()));
          node.setNextNodes(node.getNextNodes().stream()
                                .filter(e -> container.getNodes().containsKey(e.nextNodeId))
                                .collect(Collectors.toList()));
        }
        // A container's inner nodes are checked whether or not its own edges were valid.
        if (node instanceof Container) {
          removeInvalidNodeEdges(((Container)node).getLoomContainer());
        }
      }
    }
  }

  /**
   * Override the relative file paths in the loom doc's connections with absolute paths resolved against
   * the directory of the flow file. Skipped on Linux, for parameterized connections, for stat-direct and
   * ogrdirect connections and for cloud file connections.
   *
   * @param loomDoc loom doc
   * @param inDocFileAttr {@link String}
   */
  static void overrideRelativePathForConnections (LoomDoc loomDoc, String flowFilePathAndName, String inDocFileAttr) {
    LOGGER.info("Overriding relative path in the loom document");
    // Skip overriding on Linux PWA.
    if (SystemUtils.IS_OS_LINUX) {
      LOGGER.info("Skip overriding relative paths on Linux PWA");
      return;
    }
    // StringUtils.isEmpty covers both null and "".
    if (StringUtils.isEmpty(flowFilePathAndName)) {
      LOGGER.info("Flow file is not passed or does not exist, skip overriding");
      return;
    }
    // A null map, a missing doc or zero connections all end the pass without changes.
    if (loomDoc == null || loomDoc.getConnections() == null || loomDoc.getConnections().size() == 0) {
      LOGGER.info("Loom document is null or does not have connections, skip overriding");
      return;
    }

    for (Map.Entry<String, DataConnection> connectionEntry:loomDoc.getConnections().entrySet()) {
      DataConnection connection = connectionEntry.getValue();
      // Packaged connections and non-SqlConnection types are left as they are.
      if (connection instanceof SqlConnection && !connection.getIsPackaged()) {
        SqlConnection sqlConnection = (SqlConnection)connection;
        if (sqlConnection.areAttributesParameterized(loomDoc.getParameters())) {
          LOGGER.debug("Skip overriding relative path for connection that is parameterized.");
          continue;
        }
        LOGGER.info(String.format("Processing connection %s to check if there is relative file path", connectionEntry.getKey()));
        String connectionClass = sqlConnection.getConnectionClass();
        // Stat and ogr classes are exact matches, while cloud files match by prefix. Stat and ogr
        // connections still get a directory later if their path is already absolute.
        boolean isStatOrOgr = connectionClass.equals(ConnectionConstants.STAT_CONNECTION_CLASS)
            || connectionClass.equals(ConnectionConstants.OGR_CONNECTION_CLASS);
        boolean isCloudFile = connectionClass.startsWith(ConnectionConstants.CLOUDFILE_CLASS_PREFIX);
        // Skip stat-direct and ogrdirect
        // Skip cloud file connections
        if (isStatOrOgr || isCloudFile) {
          continue;
        }

        Map<String, String> connectionAttrs = sqlConnection.getConnectionAttributes(loomDoc.getParameters());
        // A new File is built for each connection from the same flow path.
        convertRelativeFileNameToAbsolute(connectionAttrs, sqlConnection, new File(flowFilePathAndName), inDocFileAttr);
      }
    }
  }

  /**
   * Converts one connection's file attribute in place. Example: flow file C:\flows\my.tfl and
   * attribute value data\a.csv resolve to C:\flows\data\a.csv, which is written to both the map
   * and the connection.
   */
  private static void convertRelativeFileNameToAbsolute(Map<String, String> connectionAttrs, SqlConnection sqlConnection,
      File flowFile, String inDocFileAttr) {
    if (connectionAttrs == null || connectionAttrs.size() == 0) {
      LOGGER.info("There are no attributes in this connection, skip further processing.");
      return;
    }
    // inDocFileAttr chooses which attribute key holds the file name; a missing or empty value
    // leaves the connection unchanged.
    String connectionFileName = connectionAttrs.get(inDocFileAttr);
    if (StringUtils.isEmpty(connectionFileName)) {
      LOGGER.info("There is no fileName attribute in this connection, skip further processing.");
      return;
    }
    Path connectionFilePath = Paths.get(connectionFileName);
    // Absolute paths and paths accepted by ConfigUtils.isUNC are left unchanged.
    if (!connectionFilePath.isAbsolute() && !ConfigUtils.isUNC(connectionFilePath.toString())) {
      // getParent returns null for a bare name such as my.tfl; isEmpty treats that as empty.
      String flowFileParentDir = flowFile.getParent();
      if (StringUtils.isEmpty(flowFileParentDir)) {
        LOGGER.info("Cannot find the parent directory of the flow file, skip further operations.");
        return;
      }
      // If the flow path were itself relative, toAbsolutePath would resolve the result against the
      // process working directory.
      String absoluteConnectionFilePathName =
          Paths.get(flowFileParentDir, connectionFileName).toAbsolutePath().toString();
      LOGGER.info(String.format("Converting relative path %s to %s", connectionFileName, absoluteConnectionFilePathName));
      connectionAttrs.put(inDocFileAttr, absoluteConnectionFilePathName);
      sqlConnection.upsertConnectionAttribute(inDocFileAttr, absoluteConnectionFilePathName);
    }
  }

  /**
   * Add directory for all the connections
   *
   * @param loomDoc       loom doc
   * @param inDocFileAttr {@link String}
   */
  static void addDirectoryForConnections(LoomDoc loomDoc, String inDocFileAttr) {
    if (loomDoc == null || loomDoc.getConnections() == null || loomDoc.getConnections().size() == 0) {
      LOGGER.info("Loom document is null or does not have connections, skip further processing");
      return;
    }

    for (Map.Entry<String, DataConnection> connectionEntry : loomDoc.getConnections().entrySet()) {
      DataConnection connection = connectionEntry.getValue();
      // The same packaged and parameterized filters as the path rewrite apply here, but there is
      // no OS, flow file or class check, so this pass also runs on Linux.
      if (connection instanceof SqlConnection && !connection.getIsPackaged()) {
        SqlConnection sqlConnection = (SqlConnection) connection;
        if (sqlConnection.areAttributesParameterized(loomDoc.getParameters())) {
          LOGGER.debug("Skip overriding relative path for connection that is parameterized.");
          continue;
        }
        Map<String, String> connectionAttrs = sqlConnection.getConnectionAttributes(loomDoc.getParameters());
        addDirectoryIfNecessary(connectionAttrs, inDocFileAttr, sqlConnection);
      }
    }
  }

  /**
   * Check if the connector needs to have directory.
   *
   * @param className connection class name
   * @return true if directory is required
   */
  private static boolean isDirectoryRequired(String className) {
    // Only these four classes need a directory; the class comes from the attribute map, not from
    // the connection getter.
    if (className.equals(ConnectionConstants.TEXT_CONNECTION_CLASS)
        || className.equals(ConnectionConstants.EXCEL_CONNECTION_CLASS)
        || className.equals(ConnectionConstants.OGR_CONNECTION_CLASS)
        || className.equals(ConnectionConstants.STAT_CONNECTION_CLASS)) {
      return true;
    }
    return false;
  }

  /**
   * Adds directory to the connection attributes if necessary.
   *
   * @param connectionAttrs attributes in this connection
   * @param inDocFileAttr {@link String}
   * @param connection {@link SqlConnection}
   */
  public static void addDirectoryIfNecessary(Map<String, String> connectionAttrs,
      String inDocFileAttr, SqlConnection connection) {
    // updatedAttrs refers to the caller's map, so the put below changes the caller's copy as well.
    Map<String, String> updatedAttrs = connectionAttrs;
    // A missing class attribute defaults to "", which is not a required class, so the method
    // returns.
    String className = updatedAttrs.getOrDefault(ConnectionConstants.CLASS_ATTRIBUTE_NAME, "");
    if (!isDirectoryRequired(className)) {
      LOGGER.info(String.format("The directory property is not required for connector %s", className));
      return;
    }
    String directory = updatedAttrs.getOrDefault(ConnectionConstants.DIRECTORY_ATTRIBUTE_NAME, "");
    // An existing non-empty directory is never overwritten.
    if (StringUtils.isNotEmpty(directory)) {
      LOGGER.info("The directory property exists this connection, skip further processing.");
      return;
    }
    String connectionFileName = updatedAttrs.get(inDocFileAttr);
    if (StringUtils.isEmpty(connectionFileName)) {
      LOGGER.info(String.format("There is no %s property in this connection, skip further processing.", inDocFileAttr));
      return;
    }
    Path connectionFilePath = Paths.get(connectionFileName);
    // Example: /data/in/sales.csv gives a directory of /data/in through getFullPathNoEndSeparator.
    if (connectionFilePath.isAbsolute() || ConfigUtils.isUNC(connectionFilePath.toString())) {
      directory = FilenameUtils.getFullPathNoEndSeparator(connectionFilePath.toString());
      // A path with no folder part yields an empty directory, and nothing is set.
      if (StringUtils.isEmpty(directory)) {
        LOGGER.info("Cannot find the parent directory of the file, skip further operations.");
        return;
      }
      LOGGER.info(String.format("Set directory %s to connection attributes", directory));
      // Add directory to the passed connection attributes
      updatedAttrs.put(ConnectionConstants.DIRECTORY_ATTRIBUTE_NAME, directory);
      // Add directory to the attributes stored on the connection
      connection.upsertConnectionAttribute(ConnectionConstants.DIRECTORY_ATTRIBUTE_NAME, directory);
    } else {
      // On Linux the relative path rewrite returns early, so relative names stay relative and end
      // up here with no directory added.
      LOGGER.info("File path is not absolute path, skip further processing");
    }
  }

  /**
   * Collects every constraint violation rather than stopping at the first; returns the same doc so
   * callers can chain.
   */
  static LoomDoc validate(LoomDoc loomDoc) throws InvalidLoomDocException {
    Set<ConstraintViolation<LoomDoc>> errors = validator.validate(loomDoc);
    if (!errors.isEmpty()) {
      LOGGER.error("Errors while validating loomdoc {}: {}", loomDoc.getDocumentId(), errors);
      // The full violation set travels with the exception and is also logged with the document id.
      throw new InvalidLoomDocException(
          new ServerStatusInfo(new TableauErrorCode(-1545379716),
                               TableauErrorSource.Content,
                               TableauStatusCode.FAILED_PRECONDITION), errors);
    }
    return loomDoc;
  }

  public static String writeDocToString(LoomDoc loomDoc) throws IOException, InvalidLoomDocException {
    // Defaults to validating and to a null feature set.
    return writeDocToString(loomDoc, true, null);
  }

  public static String writeDocToString(LoomDoc loomDoc, boolean validate, Set<DocumentFeature> enabledDocumentFeatures) throws IOException, InvalidLoomDocException {
    // Writes into an in-memory buffer, then decodes it as UTF-8, the encoding Jackson uses by
    // default for an OutputStream.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    writeDoc(byteArrayOutputStream, loomDoc, validate, enabledDocumentFeatures);
    return byteArrayOutputStream.toString(StandardCharsets.UTF_8.name());
  }

  public static void writeDoc(OutputStream os, LoomDoc loomDoc) throws IOException, InvalidLoomDocException {
    writeDoc(os, loomDoc, true,null);
  }

  public static void writeDoc(OutputStream os, LoomDoc loomDoc, boolean validate) throws IOException, InvalidLoomDocException {
    writeDoc(os, loomDoc, validate, null);
  }

  public static void writeDoc(OutputStream os, LoomDoc loomDoc, boolean validate, Set<DocumentFeature> enabledDocumentFeatures) throws IOException, InvalidLoomDocException {
    if (validate) {
      LoomLoader.validate(loomDoc);
    }
    // A per-call filter provider built from the enabled features replaces the mapper's default
    // one, so the set controls what is serialized.
    VERSIONED_OBJECT_MAPPER.writer(new LoomFilterProvider(enabledDocumentFeatures)).writeValue(os, loomDoc);
  }

  public static void writeDoc(File file, LoomDoc loomDoc)
    throws InvalidLoomDocException, CorruptLoomFileException, LoomIOException, IOException {
    writeDoc(file, loomDoc, true, null);
  }

  public static void writeDoc(File file, LoomDoc loomDoc, boolean validate, Set<DocumentFeature> enabledDocumentFeatures)
      throws IOException, CorruptLoomFileException,
      LoomIOException, InvalidLoomDocException {
    try {
      if (validate) {
        LoomLoader.validate(loomDoc);
      }
      VERSIONED_OBJECT_MAPPER
              .writer(new LoomFilterProvider(enabledDocumentFeatures))
              .writeValue(file, loomDoc);
    } catch (JsonParseException | JsonMappingException e) {
      throw new CorruptLoomFileException(
          new ServerStatusInfo(new TableauErrorCode(1521838674),
                               TableauErrorSource.Content,
                               TableauStatusCode.INVALID_ARGUMENT),
          e,
          file);
    } catch (IOException ioe) {
      throw new LoomIOException(
          new ServerStatusInfo(new TableauErrorCode(-1945103448),
                               TableauErrorSource.Configuration,
                               TableauStatusCode.ABORTED), LOOM_IO_EXCEPTION_MSG_RESOURCE_ID);
    }
  }

  /**
   * Writes into whichever zip entry is open, so the caller must call putNextEntry first;
   * ZipOutputStream throws ZipException otherwise. writeDocToString receives the same validate
   * flag.
   */
  public static void writeDoc(LoomDoc loomDoc, ZipOutputStream zipOutputStream, boolean validate, Set<DocumentFeature> documentFeatures) throws InvalidLoomDocException, IOException {
    // Unlike the stream and file overloads, this one fills missing versions on the passed doc
    // before writing, changing the caller's object.
    loomDoc.setDocsToCurrentVersionsIfMissing();
    if (validate)
      LoomLoader.validate(loomDoc);
    String json = writeDocToString(loomDoc, validate, documentFeatures);
    byte[] contents = json.getBytes(StandardCharsets.UTF_8);
    zipOutputStream.write(contents, 0, contents.length);
  }

  /**
   * Follows the zip path but returns the UTF-8 bytes instead of writing them.
   */
  public static byte[] docToBytes(LoomDoc loomDoc, boolean validate, Set<DocumentFeature> documentFeatures) throws InvalidLoomDocException, IOException {
    loomDoc.setDocsToCurrentVersionsIfMissing();
    if (validate)
      LoomLoader.validate(loomDoc);
    String json = writeDocToString(loomDoc, validate, documentFeatures);
    return json.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Writes a node as string
   *
   * @param node {@link Node}
   * @return {@link String} node
   * @throws LoomIOException
   */
  public static String writeNodeAsString(Node node) throws LoomIOException {
    try {
      // Uses the versioned mapper with its default filter provider, since no feature set is given
      // here.
      return VERSIONED_OBJECT_MAPPER.writerFor(Node.class).writeValueAsString(node);
    } catch (IOException ioe) {
      throw new LoomIOException(
              new ServerStatusInfo(new TableauErrorCode(-1522640092),
                      TableauErrorSource.Configuration,
                      TableauStatusCode.ABORTED), LOOM_IO_EXCEPTION_MSG_RESOURCE_ID);
    }
  }

  /**
   * Deep clone a node
   *
   * @param node {@link Node}
   * @return {@link Node}
   */
  public static Node cloneNode(Node node) {
    try {
      // Clones by a JSON round trip through the unversioned mapper; any failure returns null, so
      // callers must check for it.
      String json = OBJECT_MAPPER.writerFor(Node.class).writeValueAsString(node);
      return OBJECT_MAPPER.readerFor(Node.class).readValue(json);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Deep clone a Loom document
   *
   * @param doc {@link LoomDoc}
   * @return {@link LoomDoc}
   */
  public static LoomDoc cloneDoc(LoomDoc doc) {
    try {
      String json = OBJECT_MAPPER.writerFor(LoomDoc.class).writeValueAsString(doc);
      // Same JSON round trip as cloneNode; any exception yields null rather than a partial copy.
      return OBJECT_MAPPER.readerFor(LoomDoc.class).readValue(json);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Deep clone a Maestro document
   *
   * @param doc {@link MaestroDocument}
   * @return {@link MaestroDocument}
   */
  public static MaestroDocument cloneMaestroDoc(MaestroDocument doc) {
    // Unlike the other clone helpers, a failure here is rethrown wrapped in RuntimeException
    // instead of returning null.
    try {
      String json = OBJECT_MAPPER.writerFor(MaestroDocument.class).writeValueAsString(doc);
      return OBJECT_MAPPER.readerFor(MaestroDocument.class).readValue(json);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }
}
