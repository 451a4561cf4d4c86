/*
 * Finds draft files whose absolute path on disk reaches the Windows path-length limit, picks
 * shorter names for them, and rewrites the document's references to use the new names. The public
 * entry runs three passes in a fixed order: extensibility script files, connection file paths
 * (with the input nodes that use them), and the generated inputs of input-union nodes. All three
 * passes append to the same toRemove list and toAdd map, which are returned together as a pair.
 * Each pass resolves a draft-relative path and hands it to the shared truncation helper, which
 * checks the file and records the rename. The document is then updated in place through
 * DocumentRenamedFilePathRewriter.
 */
package com.vallalor.loom.floweditor.services.drafts;

import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.InputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.connectionpackager.ConnectionUtils;
import com.vallalor.loom.doc.maestrodocument.extensibilitypackager.ExtensibilityUtils;
import com.vallalor.loom.exceptions.frontend.InvalidPrepParameterException;
import com.vallalor.loom.lang.api.files.ConnectionFileUsage;
import com.vallalor.loom.lang.api.files.ScriptFileUsage;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.lang.files.DocumentRenamedFilePathRewriter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless helper; its only field is the logger, and every method is static.
 */
public class VizportalDraftsFileHelper {
  private static final Logger logger = LoggerFactory.getLogger(VizportalDraftsFileHelper.class);

  /**
   * Finds files where names are affected by the Windows MAX_PATH limit and return them.
   * Also updates the references to the files in the Maestro doc.
   *
   * Expects the original files on disk to be found under filesLocation, and returns the
   * relative paths to remove together with a map of
   * {"truncated filename with relative path", originalFile}.
   */
  public static ImmutablePair<List<Path>, Map<Path, File>> getFilesRequiringTruncationAndUpdateDoc(
      MaestroDocument doc, Path filesLocation) throws InvalidPrepParameterException {
    // Both collections are filled only by getTruncatedFilenameIfRequiredWithAffix; paths are
    // relative to filesLocation, and each toAdd value is the original file on disk that should be
    // stored under the new key.
    List<Path> toRemove = new ArrayList<>();
    Map<Path, File> toAdd = new HashMap<>();

    maybeTruncateExtensionNodes(doc, filesLocation, toAdd, toRemove);
    // The input nodes are read once and shared by the connection pass and the input-union pass;
    // the extensibility pass scans all nodes instead.
    List<Node> inputNodes = doc.getLoomDoc().getInputNodes();
    maybeTruncateConnectionAttrs(doc, inputNodes, filesLocation, toAdd, toRemove);
    maybeTruncateInputUnionNodes(doc, inputNodes, filesLocation, toAdd, toRemove);
    return new ImmutablePair<>(toRemove, toAdd);
  }

  /**
   * Visits every extensibility node of every type, resolves its script's draft path, and rewrites
   * the node only when the helper returns a new name.
   */
  private static void maybeTruncateExtensionNodes(MaestroDocument doc, Path filesLocation,
      Map<Path, File> toAdd, List<Path> toRemove) {
    // The map key (the type) is ignored; only the nodes in each set matter.
    var nodeToScriptFilePathMap  = ExtensibilityUtils.getExtensibilityNodesByType(
        doc.getLoomDoc().getAllNodes());
    nodeToScriptFilePathMap.forEach((type, nodeSet) -> nodeSet.forEach(extensibilityNode -> {
      String scriptFilePath = getScriptFilePath(extensibilityNode.getExternalServiceType(),
          extensibilityNode);
      // Null means the setup parameters had no usable script path, or resolving it threw, so the
      // node is left untouched.
      if (scriptFilePath == null) {
        return;
      }
      String truncatedFilename = getTruncatedFilenameIfRequired(filesLocation, scriptFilePath,
          toAdd, toRemove);
      if (truncatedFilename != null) {
        DocumentRenamedFilePathRewriter.rewriteExtensibilityNode(extensibilityNode,
            truncatedFilename);
      }
    }));
  }

  private static void maybeTruncateConnectionAttrs(MaestroDocument doc,
      List<Node> inputNodes, Path filesLocation, Map<Path, File> toAdd, List<Path> toRemove)
      throws InvalidPrepParameterException {
    // Groups input nodes by connection id so that each node reading a renamed connection file can
    // be rewritten too; nodes that are not InputNode are dropped.
    var inputNodeConnectionIdToNodeMap = inputNodes.stream()
        .filter(node -> node instanceof InputNode)
        .map(node -> (InputNode) node)
        .collect(Collectors.groupingBy(InputNode::getConnectionId));
    ParameterScope parameterScope = doc.getLoomDoc().getParameters();
    // Connection ids whose file path cannot be turned into a draft-relative path (getInputFilePath
    // returns null) are filtered out and never checked for truncation.
    var idToPathMap = ConnectionUtils.getConnectionIdToFilePathMap(
            doc.getLoomDoc().getParameters(), doc.getLoomDoc().getConnections())
        .entrySet()
        .stream()
        .filter(Objects::nonNull)
        .map(e -> ImmutablePair.of(e.getKey(), getInputFilePath(e.getKey(), e.getValue())))
        .filter(p -> p.getValue() != null)
        .collect(Collectors.toMap(p -> p.getKey(), p -> p.getValue()));
    for (Map.Entry<String, String> entry: idToPathMap.entrySet()) {
      String id = entry.getKey();
      String path = entry.getValue();
      String truncatedFilename = getTruncatedFilenameIfRequired(filesLocation, path,
          toAdd, toRemove);
      if (truncatedFilename != null) {
        DataConnection dc = doc.getLoomDoc().getConnections().get(id);
        // Attributes are resolved against the document's parameter scope, and that attribute map
        // is the one rewritten with the new name.
        Map<String, String> connectionAttrs = dc.getConnectionAttributes(parameterScope);
        DocumentRenamedFilePathRewriter.rewriteConnection(connectionAttrs,
            truncatedFilename);
        // A connection with no input nodes gets an empty list, so only its connection attributes
        // change.
        List<InputNode> inputNodeList = inputNodeConnectionIdToNodeMap.getOrDefault(id, List.of());
        for (InputNode inputNode : inputNodeList) {
          // The node receives both the old file name (the last segment of the draft path) and the
          // truncated one, plus the connection's class attribute.
          DocumentRenamedFilePathRewriter.rewriteInputNode(connectionAttrs.get("class"),
                inputNode, Paths.get(path).getFileName().toString(), truncatedFilename,
                  doc.getLoomDoc().getParameters());
        }
      }
    }
  }

  private static void maybeTruncateInputUnionNodes(MaestroDocument doc,
      List<Node> inputNodes, Path filesLocation, Map<Path, File> toAdd, List<Path> toRemove)
      throws InvalidPrepParameterException {
    List<LoadFileInputUnion<?>> loadInputUnionNodes = inputNodes.stream()
        .filter(node -> node instanceof LoadFileInputUnion)
        .map(node -> (LoadFileInputUnion<?>) node)
        .collect(Collectors.toList());
    // Each union gets its own name map, built before any of its generated inputs are rewritten.
    for (LoadInputUnion<?> loadInputUnion : loadInputUnionNodes) {
      Map<String, String> inputUnionFileToTruncatedNameMap =
          getInputUnionTruncatedFilenameMap(filesLocation, toAdd, toRemove, loadInputUnion);
      boolean shouldResetFilePattern = false;
      for (InputUnionInput inputUnionInput : loadInputUnion.getGeneratedInputs()) {
        Map<String, String> connectionAttrs = inputUnionInput.inputNode
            .getConnectionAttributes(doc.getLoomDoc().getParameters());
        String inputFileName = connectionAttrs.get("filename");
        String truncatedFilename = inputUnionFileToTruncatedNameMap.get(inputFileName);
        // A map value equal to its key means that file kept its name, so only renamed inputs are
        // rewritten.
        if (!inputFileName.equals(truncatedFilename)) {
          // Only one node needs to be updated to trigger a change to the pattern.
          shouldResetFilePattern = true;
          DocumentRenamedFilePathRewriter.rewriteInputNode(connectionAttrs.get("class"),
              inputUnionInput.inputNode, inputFileName, truncatedFilename,
                  doc.getLoomDoc().getParameters());
        }
      }
      // The pattern is reset once per union, after all its inputs are processed, and only if at
      // least one was renamed.
      if (shouldResetFilePattern) {
        DocumentRenamedFilePathRewriter.setNodeFilePatternAttrIncludeAll(loadInputUnion);
      }
    }
  }

  private static Map<String, String> getInputUnionTruncatedFilenameMap(Path filesLocation,
      Map<Path, File> toAdd, List<Path> toRemove, LoadInputUnion<?> loadInputUnion)
      throws InvalidPrepParameterException {
    // Distinct filenames of the generated input nodes are processed in sorted order; each file
    // that needs truncation gets a numeric suffix, starting at "1" and increasing only for
    // files that were actually truncated.
    List<String> filenames = new ArrayList<>();
    for (InputUnionInput inputUnionNode : loadInputUnion.getGeneratedInputs()) {
      filenames.add((String) inputUnionNode.inputNode.getConnectionAttributes(ParameterScope.EMPTY)
          .get("filename"));
    }
    // Duplicate names collapse to one entry, and the TreeMap sorts them, so affix numbering is
    // deterministic. Each value starts as its own key, meaning "unchanged".
    Map<String, String> inputUnionFileToTruncatedNameMap = filenames.stream()
        .collect(Collectors.toMap(e -> e, e -> e, (v1, v2) -> v1, TreeMap::new));
    Integer counter = 1;
    for (var entry : inputUnionFileToTruncatedNameMap.entrySet()) {
      // Each name is resolved through the union's connection id, so all generated inputs share one
      // draft directory layout.
      String relativePath = new ConnectionFileUsage(loadInputUnion.getConnectionId())
          .getRelativePathForDraft(entry.getKey());
      String truncatedFileName = getTruncatedFilenameIfRequiredWithAffix(filesLocation,
          relativePath, toAdd, toRemove, counter.toString());
      if (truncatedFileName != null) {
        // Example: keys a.csv, b.csv, c.csv where only a.csv and c.csv are too long gives affix
        // "1" to a.csv and "2" to c.csv; b.csv leaves the counter at 2.
        counter++;
        entry.setValue(truncatedFileName);
      }
    }
    return inputUnionFileToTruncatedNameMap;
  }

  /// Returns null if a truncation isn't required, otherwise returns the truncated filename.
  private static String getTruncatedFilenameIfRequired(Path basePath, String relativePath,
      Map<Path, File> toAdd, List<Path> toRemove) {
    // An empty affix is used because a single file needs no disambiguating number.
    return getTruncatedFilenameIfRequiredWithAffix(basePath, relativePath, toAdd, toRemove, "");
  }

  /// Returns null if a truncation isn't required, otherwise returns the truncated filename.
  private static String getTruncatedFilenameIfRequiredWithAffix(Path basePath, String relativePath,
      Map<Path, File> toAdd, List<Path> toRemove, String affix) {
    // The base is made absolute so that the length check measures the full on-disk path.
    Path fullPath = Paths.get(basePath.toAbsolutePath().toString(), relativePath);
    // Only existing regular files are considered; missing paths and directories fall through to
    // null. A length exactly equal to the limit already counts as too long.
    if (Files.isRegularFile(fullPath) && fullPath.toAbsolutePath().toString().length() >=
        LoomFileUtils.WINDOWS_MAX_FILEPATH_LENGTH) {
      // The allowed name length depends on how much of the limit the parent directories use; if it
      // is below the minimum, the file keeps its long name.
      int maxFilenameLength = LoomFileUtils.getMaxBaseFileNameLengthOnWindows(fullPath);
      // Check against the minimum length to avoid creating files with invalid names.
      if (maxFilenameLength < LoomFileUtils.WINDOWS_MIN_BASENAME_LENGTH) {
        return null;
      }
      String filename = fullPath.getFileName().toString();
      String truncatedFilename = LoomFileUtils.getTruncatedFilename(maxFilenameLength,
          filename, affix);
      if (filename != truncatedFilename) { // Assertion that new filename is different.
        // Only the last path segment changes. For example, relative path x/long.csv yields a toAdd
        // key of x/<truncated> mapped to the original file, and x/long.csv in toRemove.
        toAdd.put(basePath.relativize(
                Paths.get(fullPath.getParent().toAbsolutePath().toString(), truncatedFilename)),
            fullPath.toFile());
        toRemove.add(basePath.relativize(fullPath));
        return truncatedFilename;
      }
    }
    return null;
  }

  /**
   * Any exception is logged at info level and turned into null, which makes the connection pass
   * skip that entry.
   */
  public static String getInputFilePath(String connectionId, String path) {
    try {
      return new ConnectionFileUsage(connectionId).getRelativePathForDraft(path);
    } catch (Exception ex) {
      logger.info("Can't process input file name.", ex);
      return null;
    }
  }

  /**
   * Only the file-name part of scriptTempRelativePath is kept, with directories stripped, then
   * re-resolved by node id and script type. Returns null when the parameters are missing, the
   * value is blank, or resolution throws.
   */
  public static String getScriptFilePath(String scripType, ExtensibilityNode node) {
    if (node.getSetupParameters() == null
        || StringUtils.isBlank(node.getSetupParameters().get(
            "scriptTempRelativePath"))) {
      return null;
    }
    try {
      String fileName = FilenameUtils.getName(
          node.getSetupParameters().get("scriptTempRelativePath"));
      return new ScriptFileUsage(node.getId(), scripType).getRelativePathForDraft(fileName);
    } catch (Exception ex) {
      logger.info("Can't process script file name.", ex);
      return null;
    }
  }
}
