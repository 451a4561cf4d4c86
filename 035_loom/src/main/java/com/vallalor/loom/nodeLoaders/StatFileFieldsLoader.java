/*
 * Drains a shared queue of file paths relative to a root directory and, for each file that exists,
 * builds a table-style SQL load node whose fields come from a metadata provider. Each file gets
 * its own attribute map tagged with its name, parent directory and class, plus a fresh random node
 * id. A successful node is wrapped as a union input, and a failure keeps its error message
 * instead. Both maps are keyed by the relative path and are plain HashMaps filled by the running
 * thread, so read them through the getters once the run has finished.
 */
package com.vallalor.loom.nodeLoaders;

import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.security.SecurityAwareThread;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.FileInputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadSql;
import com.vallalor.loom.doc.fileformat.v1.Relation;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class StatFileFieldsLoader extends SecurityAwareThread {

  private static Logger s_logger = LoggerFactory.getLogger(StatFileFieldsLoader.class);
  private final ConcurrentLinkedQueue<String> clqFiles;
  private final Map<String, String> attrsFromConnection;
  private final String rootDirectory;
  private Map<String, FileInputUnionInput> statInputUnionInputs = new HashMap<>();
  private Map<String, String> errorOnLoadFiles = new HashMap<>();
  private final Map<String, String> contextMap;
  private final FlowEditSession flowEditSession;
  private final String connectionId;

  /**
   * Constructor for stat-direct file type
   */
  public StatFileFieldsLoader(
      ConcurrentLinkedQueue<String> clqFiles,
      Map<String, String> attrsFromConnection,
      String rootDirectory,
      FlowEditSession flowEditSession,
      String connectionId) {
    this.clqFiles = clqFiles;
    this.attrsFromConnection = attrsFromConnection;
    this.rootDirectory = rootDirectory;
    // The diagnostic context is captured on the constructing thread so that run can restore it and
    // its log lines carry the caller's context.
    this.contextMap = MDC.getCopyOfContextMap();
    this.flowEditSession = flowEditSession;
    this.connectionId = connectionId;
  }

  @Override
  public void runInSecurityContext() {
    MDC.setContextMap(contextMap);
    if (clqFiles == null) {
      return;
    }

    String relativeFilePath;
    // poll removes each path as it is taken, so loaders sharing one queue never load the same
    // entry twice; the loop ends when the queue is empty.
    while ((relativeFilePath = clqFiles.poll()) != null) {

      // Normalize all separators to the system separator.
      final String absoluteFilePath =
          FilenameUtils.separatorsToSystem(rootDirectory + "/" + relativeFilePath);

      File sourceFile = new File(absoluteFilePath);
      // A relative root directory makes the path relative, and such a path is skipped just like a
      // missing file; skipped paths are only logged and appear in neither result map.
      if (!sourceFile.isAbsolute() || !sourceFile.exists()) {
        String msg = String.format("Absolute path: %s does not exist", absoluteFilePath);
        s_logger.info(msg);
        continue;
      }

      Map<String, String> statFileConnectionAttrs =
          DefaultLoaderUtils.deepCopyConnectionAttributes(attrsFromConnection);
      // These per-file keys go into the map returned by the copy helper, not into
      // attrsFromConnection itself.
      statFileConnectionAttrs.put("filename", sourceFile.getName());
      statFileConnectionAttrs.put("directory", sourceFile.getParent());
      statFileConnectionAttrs.put("class", "stat-direct");

      final String statFileConnectionId = connectionId;

      SimpleConnectionMetadataProvider metadataProvider =
          new SimpleConnectionMetadataProvider(statFileConnectionId, statFileConnectionAttrs);

      Relation relation = new Relation();
      relation.setType(Relation.Type.Table);
      // The file name is wrapped in brackets, so sales.csv becomes the table [sales.csv].
      final String tableName = String.format("[%s]", sourceFile.getName());
      relation.setTable(new StringParameter(tableName));

      final String loadSqlId = UUID.randomUUID().toString();
      LoadSql sqlNode =
          DefaultLoaderUtils.createLoadSqlNode(
              loadSqlId, statFileConnectionId, statFileConnectionAttrs, relation);

      try {
        // Only the left part of the returned pair, the field list, is used.
        List<FieldParameter> fields =
                metadataProvider
                    .getFieldsAndKeys(sqlNode, ParameterScope.EMPTY, flowEditSession)
                    .getLeft();
        sqlNode.setFields(fields);
        statInputUnionInputs.put(
            relativeFilePath,
            new FileInputUnionInput((InputNode) sqlNode, relativeFilePath));
      } catch (LoomException e) {
        // Only LoomException is caught; any other exception ends this loop and leaves the
        // remaining paths in the queue.
        String errorMsg =
            String.format(
                "Error for loading fields from the file: %s.\n Error msg: \n %s",
                absoluteFilePath, e.getMessage());
        s_logger.info(errorMsg);
        errorOnLoadFiles.put(relativeFilePath, e.getMessage());
      }
    }
  }

  public Map<String, FileInputUnionInput> getStatInputUnionInputs() {
    return statInputUnionInputs;
  }

  public Map<String, String> getErrorOnLoadFiles() {
    return errorOnLoadFiles;
  }
}
