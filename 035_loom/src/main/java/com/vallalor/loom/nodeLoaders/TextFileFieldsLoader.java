/*
 * Drains a shared queue of file paths relative to a root directory and, for each path not in the
 * excluded set, builds a CSV load node from the given union template, detects its fields and
 * date-time types, and wraps it as a union input. A detection failure keeps its error message
 * instead. Both result maps are keyed by relative path and are plain HashMaps filled by the
 * running thread, so read them once the run has finished. No existence check is made before field
 * detection.
 */
package com.vallalor.loom.nodeLoaders;

import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.security.SecurityAwareThread;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.FileInputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class TextFileFieldsLoader extends SecurityAwareThread {

  private static Logger s_logger = LoggerFactory.getLogger(TextFileFieldsLoader.class);
  private final ConcurrentLinkedQueue<String> clqFiles;
  private final LoadFileInputUnion csvInputUnion;
  private final String rootDirectory;
  private final Set<String> excludedFiles;
  private Map<String, FileInputUnionInput> loadFileInputUnionInputs = new HashMap<>();
  private Map<String, String> errorOnLoadFiles = new HashMap<>();
  private final FlowEditSession flowEditSession;
  private final Map<String, String> contextMap;

  public TextFileFieldsLoader(
      ConcurrentLinkedQueue<String> clqFiles,
      LoadFileInputUnion csvInputUnion,
      String rootDirectory,
      Set<String> excludedFiles,
      FlowEditSession flowEditSession) {
    this.clqFiles = clqFiles;
    this.csvInputUnion = csvInputUnion;
    this.rootDirectory = rootDirectory;
    this.excludedFiles = excludedFiles;
    this.flowEditSession = flowEditSession;
    // Captured on the constructing thread and restored at the start of run, so log lines keep the
    // caller's diagnostic context.
    this.contextMap = MDC.getCopyOfContextMap();
  }

  @Override
  public void runInSecurityContext() {
    MDC.setContextMap(contextMap);
    if (clqFiles == null) {
      return;
    }
    String relativeFilenamePath;
    while ((relativeFilenamePath = clqFiles.poll()) != null) {
      String filePath = rootDirectory + "/" + relativeFilenamePath;
      String normalizedFilePath = FilenameUtils.separatorsToSystem(filePath);
      s_logger.info(this.getName());
      // The exclusion check uses the relative path as queued, not the normalized absolute one;
      // excluded paths appear in neither result map.
      if (excludedFiles.contains(relativeFilenamePath)) {
        continue;
      }
      LoadCsv csvNode =
          LoadCsvInputUnionDefaultLoader.createLoadCsvNode(normalizedFilePath, csvInputUnion);
      try {
        List<FieldParameter> defaultFields =
            SimpleConnectionMetadataProvider.getTextFileFields(
                csvNode, normalizedFilePath, flowEditSession);
        // Text properties are verified only after field detection has run on the node, and before
        // the detected fields are stored on it.
        LoadCsvInputUnionDefaultLoader.postVerifyTextProperties(csvNode);

        csvNode.setFields(defaultFields);

        Map<String, String> dateTimeTypes = new HashMap<>();
        // The map is passed in empty and then stored on the node as its original data types, so
        // whatever buildDateTimeTypes adds ends up there.
        LoadCsvInputUnionDefaultLoader.buildDateTimeTypes(defaultFields, dateTimeTypes);
        csvNode.setOriginalDataTypes(dateTimeTypes);

        loadFileInputUnionInputs.put(
            relativeFilenamePath, new FileInputUnionInput((InputNode) csvNode, relativeFilenamePath));

      } catch (LoomException e) {
        // Only LoomException is caught; any other exception ends the loop and leaves the remaining
        // paths in the queue.
        String errorMsg =
            String.format(
                "Error for loading default fields for file: %s.\n Error msg: \n %s",
                normalizedFilePath, e.getMessage());
        s_logger.info(errorMsg);
        errorOnLoadFiles.put(relativeFilenamePath, e.getMessage());
      }
    }
  }

  public Map<String, FileInputUnionInput> getLoadFileInputUnionInputs() {
    return loadFileInputUnionInputs;
  }

  public Map<String, String> getErrorOnLoadFiles() {
    return errorOnLoadFiles;
  }
}
