/*
 * Loads field metadata for unions of statistical data files (sas7bdat, sav, rdata) in two node
 * shapes. The newer LoadFileInputUnion keeps matched inputs as presentation models, and the older
 * LoadStatInputUnion keeps a plain list of file names. getMatches and fillOutDefaultsImpl each
 * dispatch on the node's runtime type to a per-shape variant. Each fill-out variant first consults
 * InputNodeCacheService and enumerates matches through getMatches when the node has none. It then
 * starts worker threads that share one ConcurrentLinkedQueue of file names, joins them, merges
 * their per-file results and errors, rebuilds the node in matched-file order and caches it.
 */
package com.vallalor.loom.nodeLoaders;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.FileInputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.InputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadFileInputUnion;
import com.vallalor.loom.exceptions.LoadInputUnionInterruptedException;
import com.vallalor.loom.exceptions.frontend.NoFileMatchedException;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.nodeCache.InputNodeCacheService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadStatInputUnionDefaultLoader extends LoadFileInputUnionDefaultLoader {
  /**
   * Returned by getFileExtensions so the inherited file-matching logic only considers these
   * extensions; the set is static and shared by every instance.
   */
  public static final Set<String> statFileExtensions = Sets.newHashSet("sas7bdat", "sav", "rdata");
  public static final String STAT_CONNECTION_CLASS = "stat-direct";

  private static Logger m_logger = LoggerFactory.getLogger(LoadStatInputUnionDefaultLoader.class);

  /**
   * Package-private, so instances are created inside this package, as NodeLoaders does for its
   * registry.
   */
  LoadStatInputUnionDefaultLoader() {}

  @Override
  protected Set<String> getFileExtensions() {
    return statFileExtensions;
  }

  /**
   * The newer shape must carry both a filter list and a matched-inputs list. Any other node is
   * cast to the older LoadStatInputUnion and must have a file pattern. A failed check throws
   * IllegalArgumentException, and a node of some third type fails the cast with
   * ClassCastException.
   */
  @Override
  protected void checkNode(LoadInputUnion inputUnionNode) {
    if (inputUnionNode instanceof LoadFileInputUnion) {
      LoadFileInputUnion inputUnion = (LoadFileInputUnion) inputUnionNode;
      Preconditions.checkArgument(inputUnion.getInputFileFilters() != null);
      Preconditions.checkArgument(inputUnion.getMatchedInputs() != null);
    } else {
      LoadStatInputUnion statInputUnion = (LoadStatInputUnion) inputUnionNode;
      String filePattern = statInputUnion.getFilePattern();
      Preconditions.checkArgument(filePattern != null);
    }
  }

  /**
   * After the parent cleanup, the newer shape gets an empty matched-inputs list and the older
   * shape gets null matched files. Both values make the fill-out methods see no matches, so they
   * re-enumerate through getMatches. The setters are invoked by name through
   * invokeInputUnionMethod on a v1 LoadFileInputUnion view of the node.
   */
  @Override
  protected void cleanNode(LoadInputUnion inputUnionNode) {
    super.cleanNode(inputUnionNode);
    if (inputUnionNode instanceof LoadFileInputUnion) {
      LoadFileInputUnion inputUnion = (LoadFileInputUnion) inputUnionNode;
      invokeInputUnionMethod(
          (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) inputUnion,
          "setMatchedInputs",
          new ArrayList<com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel>());

    } else {
      com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion inputUnion =
          (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) inputUnionNode;
      invokeInputUnionMethod(inputUnion, "setMatchedFiles", null);
    }
  }

  /**
   * The newer type is tested before the v1 type. A node that is neither throws
   * IllegalArgumentException.
   */
  @Override
  public Node getMatches(
      Node node,
      ParameterScope parameterScope,
      Map<String, String> connectionAttributes,
      FlowEditSession flowEditSession)
      throws LoomException {
    if (node instanceof LoadFileInputUnion) {
      return getMatchesV2022_2_1(
          (LoadFileInputUnion) node, parameterScope, connectionAttributes, flowEditSession);
    } else if (node instanceof com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) {
      return getMatchesV1(
          (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) node, parameterScope, connectionAttributes, flowEditSession);
    }
    throw new IllegalArgumentException("Called input union getMatches with non union node");
  }

  /**
   * Matched files are reset to an empty list before enumeration, so when nothing matches the node
   * comes back with an empty list rather than earlier matches.
   */
  public Node getMatchesV1(
      com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion inputUnion,
      ParameterScope parameterScope,
      Map<String, String> connectionAttributes,
      FlowEditSession flowEditSession)
      throws LoomException {
    String rootDirectory = getSourceDirectory(parameterScope, connectionAttributes);
    invokeInputUnionMethod(
        inputUnion,
        "setMatchedFiles",
        new ArrayList<String>());

    // In the case of enumeration failing, just return the empty input union
    try {
      // Each absolute path from enumeration is rewritten relative to rootDirectory by
      // getFileRelativePath. Collecting an ordered parallel stream with toList keeps the
      // enumeration order. Only NoFileMatchedException is absorbed into the empty result, and
      // LangUserException is rethrown unchanged.
      List<String> matchedFiles =
          enumerateMatchedFiles(inputUnion, parameterScope, connectionAttributes)
              .parallelStream()
              .map(absolutePath -> DefaultLoaderUtils.getFileRelativePath(rootDirectory, absolutePath))
              .collect(Collectors.toList());

      invokeInputUnionMethod(inputUnion, "setMatchedFiles", matchedFiles);
    } catch (NoFileMatchedException e) {
      // Return empty input
    } catch (LangUserException e) {
      throw e;
    }
    return inputUnion;
  }

  /**
   * Same flow as getMatchesV1, but the presentation models from enumeration are edited in place:
   * each file name becomes relative to rootDirectory before the list is stored on the node.
   */
  public Node getMatchesV2022_2_1(
      LoadFileInputUnion inputUnionNode,
      ParameterScope parameterScope,
      Map<String, String> connectionAttributes,
      FlowEditSession flowEditSession)
      throws LoomException {
    String rootDirectory = getSourceDirectory(parameterScope, connectionAttributes);
    invokeInputUnionMethod(
        (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) inputUnionNode,
        "setMatchedInputs",
        new ArrayList<com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel>());

    // In the case of enumeration failing, just return the empty input union
    try {
      List<InputUnionInputPresModel> matchedFiles =
          enumerateMatchedInputFiles(inputUnionNode, parameterScope, connectionAttributes);
      matchedFiles.forEach(
          presModel ->
              presModel.setFileName(
                  DefaultLoaderUtils.getFileRelativePath(rootDirectory, presModel.getFileName())));

      invokeInputUnionMethod(
          (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) inputUnionNode,
          "setMatchedInputs",
          matchedFiles);
    } catch (NoFileMatchedException e) {
      // return empty
    }
    return inputUnionNode;
  }

  /**
   * Synchronized on this loader instance, so two fills through the same instance run one after the
   * other. Any node that is not the newer shape goes to the V1 path, which casts it to
   * LoadStatInputUnion.
   */
  @Override
  protected synchronized LoadInputUnion fillOutDefaultsImpl(
      LoadInputUnion inputUnionNode,
      ParameterScope parameterScope,
      Map<String, String> connectionAttributes,
      FlowEditSession flowEditSession)
      throws LoomException {
    if (inputUnionNode instanceof LoadFileInputUnion) {
      return fillOutDefaultsImplV2022_2_1(
          (LoadFileInputUnion) inputUnionNode, parameterScope, connectionAttributes, flowEditSession);
    } else {
      return fillOutDefaultsImplV1(
          inputUnionNode, parameterScope, connectionAttributes, flowEditSession);
    }
  }

  /**
   * The stripped map, not connectionAttributes, is what the cache lookup, source directory,
   * getMatches and workers all receive in this path.
   */
  protected synchronized LoadInputUnion fillOutDefaultsImplV2022_2_1(
      LoadFileInputUnion inputUnionNode,
      ParameterScope parameterScope,
      Map<String, String> connectionAttributes,
      FlowEditSession flowEditSession)
      throws LoomException {
    // Remove the local flow file path attribute
    Map<String, String> attrsFromConnection =
        DefaultLoaderUtils.stripLocalFlowFilePathAttribute(connectionAttributes);

    LoadFileInputUnion statInputUnion = inputUnionNode;
    LoadFileInputUnion cached =
        (LoadFileInputUnion)
            InputNodeCacheService.getLoadedInputNode(
                (InputNode) statInputUnion, attrsFromConnection, flowEditSession, parameterScope);
    // A cache entry counts only when it has at least one field. Fields, generated inputs, errors,
    // path field, matched inputs and filters are copied onto the node. Unlike the V1 path, loading
    // still continues below, so files are re-read and the copied values are replaced by fresh
    // results.
    if (cached != null && cached.getFields() != null && !cached.getFields().isEmpty()) {
      m_logger.info("Found and used the cached StatInputUnion in building the union node.");
      statInputUnion.setFields(cached.getFields());
      statInputUnion.setGeneratedInputs(cached.getGeneratedInputs());
      statInputUnion.setErrorOnLoadFiles(cached.getErrorOnLoadFiles());
      statInputUnion.setPathNameField(cached.getPathNameField());
      invokeInputUnionMethod((com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) statInputUnion, "setMatchedInputs",
          invokeInputUnionMethod((com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) cached, "getMatchedInputs"));
      invokeInputUnionMethod((com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) statInputUnion, "setInputFileFilters",
          invokeInputUnionMethod((com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) cached, "getInputFileFilters"));
      // Re-cache the node when its file creation time was updated.
      boolean didFileCreationTimeUpdate = updateFileCreationTimeForInputUnion(
          (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) statInputUnion,
          (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) cached);
      // When updateFileCreationTimeForInputUnion reports a change, the node is cached at once; it
      // is cached again at the end after reloading.
      if (didFileCreationTimeUpdate) {
        cacheLoadInputUnion((LoadInputUnion) statInputUnion, parameterScope, attrsFromConnection, flowEditSession);
      }
    }

    String rootDirectory = getSourceDirectory(parameterScope, attrsFromConnection);
    List<InputUnionInputPresModel> matchedFiles = (List<InputUnionInputPresModel>) invokeInputUnionMethod(
        (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) statInputUnion, "getMatchedInputs");
    // Only a missing or empty match list triggers enumeration, so matches copied from the cache or
    // already on the node are reused as they stand.
    if (matchedFiles == null || matchedFiles.isEmpty()) {
      statInputUnion = (LoadFileInputUnion) getMatches(statInputUnion, parameterScope, attrsFromConnection, flowEditSession);
      matchedFiles = (List<InputUnionInputPresModel>) invokeInputUnionMethod(
          (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) statInputUnion, "getMatchedInputs");
    }
    int numMatchedFile = matchedFiles.size();
    m_logger.info(String.format("LoadStatInputUnionDefaultLoader starts to load fields for %d files.", numMatchedFile));
    // Every worker gets the same queue, which is why it is a thread-safe ConcurrentLinkedQueue.
    // The thread count comes from getNumOfThreads based on the number of matched files.
    int numUsedThreads = getNumOfThreads(numMatchedFile);
    // Collecting the ordered parallel stream with toCollection keeps the queue in matched-file
    // order.
    ConcurrentLinkedQueue<String> clqFiles = matchedFiles.parallelStream()
        .map(InputUnionInputPresModel::getFileName)
        .collect(Collectors.toCollection(ConcurrentLinkedQueue::new));
    List<StatFileFieldsLoader> threads = new ArrayList<StatFileFieldsLoader>();
    for (int i = 0; i < numUsedThreads; ++i) {
      StatFileFieldsLoader loader = new StatFileFieldsLoader(clqFiles, attrsFromConnection,
          rootDirectory, flowEditSession, inputUnionNode.getConnectionId());
      loader.setName(String.format("TextFileFieldsLoader thread index: %d", i));
      threads.add(loader);
      loader.start();
    }
    // Every worker is joined before its maps are read, and join gives the happens-before ordering
    // that the merge below depends on.
    for (Thread t : threads) {
      try {
        t.join();
      } catch (InterruptedException e) {
        throw new LoadInputUnionInterruptedException(
            new ServerStatusInfo(
                new TableauErrorCode(-893519507),
                TableauErrorSource.System,
                TableauStatusCode.ABORTED),
            inputUnionNode.getName());
      }
    }

    Map<String, FileInputUnionInput> loadFileInputUnionInputs = new HashMap<String, FileInputUnionInput>();
    Map<String, String> errorOnLoadFiles = new HashMap<String, String>();
    // Results are merged by file name. If two workers reported the same file, the worker later in
    // the list wins through putAll.
    for (StatFileFieldsLoader thread : threads) {
      loadFileInputUnionInputs.putAll(thread.getStatInputUnionInputs());
      errorOnLoadFiles.putAll(thread.getErrorOnLoadFiles());
    }

    List<InputUnionInputPresModel> usedRelativeFiles = new ArrayList<>(matchedFiles.size());
    List<InputUnionInput> statinputUnionInputs = new ArrayList<>(matchedFiles.size());

    // Walking matchedFiles in order keeps the two lists aligned by index and in match order. Files
    // without a loaded result are dropped. For matches [a, b, c] where only a and c loaded,
    // usedRelativeFiles is [a, c] and the inputs list holds their two inputs in that order.
    matchedFiles.stream()
        .filter(pres -> loadFileInputUnionInputs.containsKey(pres.getFileName()))
        .forEach((pres) -> {
          usedRelativeFiles.add(pres);
          statinputUnionInputs.add((InputUnionInput) loadFileInputUnionInputs.get(pres.getFileName()));
        });

    m_logger.info("LoadStatInputUnionDefaultLoader end to load fields");
    resetInputUnion(
        statInputUnion, usedRelativeFiles, statinputUnionInputs, errorOnLoadFiles, parameterScope);

    // Cache the final result
    cacheLoadInputUnion((LoadInputUnion) statInputUnion, parameterScope, attrsFromConnection, flowEditSession);
    return (LoadInputUnion) statInputUnion;
  }

  /**
   * Same flow as the newer variant, but for LoadStatInputUnion with a list of file-name strings as
   * its matches.
   */
  protected synchronized LoadInputUnion fillOutDefaultsImplV1(
      LoadInputUnion inputUnionNode,
      ParameterScope parameterScope,
      Map<String, String> connectionAttributes,
      FlowEditSession flowEditSession)
      throws LoomException {
    // A node that is not a LoadStatInputUnion fails here with ClassCastException.
    LoadStatInputUnion statInputUnion = (LoadStatInputUnion) inputUnionNode;

    // Remove the local flow file path attribute
    Map<String, String> attrsFromConnection =
        DefaultLoaderUtils.stripLocalFlowFilePathAttribute(connectionAttributes);

    LoadStatInputUnion cached =
        (LoadStatInputUnion)
            InputNodeCacheService.getLoadedInputNode(
                (InputNode) statInputUnion, attrsFromConnection, flowEditSession, parameterScope);
    // A cache entry with at least one field returns the node at once, with no enumeration, reload
    // or re-caching.
    if (null != cached && (cached.getFields() != null) && !cached.getFields().isEmpty()) {
      m_logger.info("Found and used the cached stat input union in building the union node.");
      statInputUnion.setFields(cached.getFields());
      statInputUnion.setGeneratedInputs(cached.getGeneratedInputs());
      statInputUnion.setMatchedFiles(cached.getMatchedFiles());
      statInputUnion.setErrorOnLoadFiles(cached.getErrorOnLoadFiles());
      statInputUnion.setPathNameField(cached.getPathNameField());
      return (LoadInputUnion) statInputUnion;
    }

    // use getMatches for the case of refresh, otherwise use matchedFiles
    if (statInputUnion.getMatchedFiles() == null || statInputUnion.getMatchedFiles().isEmpty()) {
      // apply filters and setMatchedFiles
      statInputUnion = (LoadStatInputUnion) getMatches(statInputUnion, parameterScope, connectionAttributes, flowEditSession);
    }
    List<String> matchedFiles = statInputUnion.getMatchedFiles();
    int numMatchedFile = matchedFiles.size();
    int numUsedThreads = getNumOfThreads(numMatchedFile);

    m_logger.info(String.format("LoadStatInputUnionDefaultLoader starts to load fields for %d files.", numMatchedFile));
    // Prepare for the multithreads
    ConcurrentLinkedQueue<String> clqFiles = new ConcurrentLinkedQueue<String>();
    // The queue is filled in matchedFiles order, and all workers created below share it.
    clqFiles.addAll(matchedFiles);

    String rootDirectory = getSourceDirectory(parameterScope, attrsFromConnection);
    List<StatFileFieldsLoader> threads = new ArrayList<StatFileFieldsLoader>();
    for (int i = 0; i < numUsedThreads; ++i) {
      StatFileFieldsLoader loader = new StatFileFieldsLoader(clqFiles, attrsFromConnection,
          rootDirectory, flowEditSession, inputUnionNode.getConnectionId());
      threads.add(loader);
      loader.start();
    }
    // All workers must finish before their result maps are merged; an interrupt aborts with
    // LoadInputUnionInterruptedException.
    for (Thread t : threads) {
      try {
        t.join();
      } catch (InterruptedException e) {
        throw new LoadInputUnionInterruptedException(
            new ServerStatusInfo(
                new TableauErrorCode(-829445720),
                TableauErrorSource.System,
                TableauStatusCode.ABORTED),
            inputUnionNode.getName());
      }
    }

    Map<String, FileInputUnionInput> statInputUnionInputs = new HashMap<String, FileInputUnionInput>();
    Map<String, String> errorOnLoadFiles = new HashMap<String, String>();
    for (StatFileFieldsLoader thread : threads) {
      statInputUnionInputs.putAll(thread.getStatInputUnionInputs());
      errorOnLoadFiles.putAll(thread.getErrorOnLoadFiles());
    }

    List<String> usedRelativeFiles = new ArrayList<String>();
    List<InputUnionInput> statInputs = new ArrayList<InputUnionInput>();
    // Keeps only files that produced an input, preserving match order so statInputs and
    // usedRelativeFiles stay index-aligned; for example, [x, y] with only y loaded gives [y] in
    // both lists.
    for (int i = 0; i < matchedFiles.size(); ++i) {
      String relativeFilename = matchedFiles.get(i);
      if (statInputUnionInputs.containsKey(relativeFilename)) {
        statInputs.add((InputUnionInput) statInputUnionInputs.get(relativeFilename));
        usedRelativeFiles.add(relativeFilename);
      }
    }

    m_logger.info("LoadStatInputUnionDefaultLoader ends to load fields");
    // Rebuild the input union
    List<FieldParameter> inputUnionFields = buildInputUnionFields(statInputs);
    // Keep only the matched files that were loaded
    statInputUnion.setMatchedFiles(usedRelativeFiles);
    statInputUnion.setFields(inputUnionFields);
    statInputUnion.setGeneratedInputs(statInputs);
    statInputUnion.setErrorOnLoadFiles(errorOnLoadFiles);
    // Called after setFields, which would otherwise replace the table-name and path fields it
    // adds.
    addTableNameAndPathFields((LoadInputUnion) statInputUnion);

    // Cache the final result
    cacheLoadInputUnion((LoadInputUnion) statInputUnion, parameterScope, attrsFromConnection, flowEditSession);
    return (LoadInputUnion) statInputUnion;
  }
}
