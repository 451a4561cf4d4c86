/*
 * Fills out a union input node over text files: it finds the files the node matches, reads each
 * file's fields on worker threads, and writes the combined result back onto the node. Two node
 * formats are handled side by side. The 2022_2_1 LoadFileInputUnion keeps matched inputs as
 * InputUnionInputPresModel entries, and the v1 LoadFileInputUnion keeps them as path strings.
 * fillOutDefaultsImpl copies settings from a cached node when one has fields, searches for matches
 * only when none are present, and lets TextFileFieldsLoader threads drain one shared
 * ConcurrentLinkedQueue of file names. It then keeps the loaded files in matched order, reconciles
 * the CSV text settings and caches the node; the static helpers build per-file LoadCsv nodes and
 * normalise text settings.
 */
package com.vallalor.loom.nodeLoaders;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.FileInputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.InputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.exceptions.LoadInputUnionInterruptedException;
import com.vallalor.loom.exceptions.frontend.NoFileMatchedException;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.nodeCache.InputNodeCacheService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the DefaultLoader for LoadCsvInputUnion node.
 */
public class LoadCsvInputUnionDefaultLoader extends LoadFileInputUnionDefaultLoader {
    private static Logger s_logger = LoggerFactory.getLogger(LoadCsvInputUnionDefaultLoader.class);

    // Number of files per loader thread before another thread is added
    private static final int minTextFilesPerThread = 100;

    /**
     * Supplies DefaultLoaderUtils.textFileExtensions as this loader's file extension set.
     */
    @Override
    protected Set<String> getFileExtensions() {
        return DefaultLoaderUtils.textFileExtensions;
    }

    /**
     * Checks preconditions per format. A 2022_2_1 node must have non-null filters and matched
     * inputs, or Guava throws IllegalArgumentException. Any other node is cast to
     * LoadCsvInputUnion, so a different type fails with ClassCastException, and its file pattern
     * is checked only by an assert, which does nothing unless assertions are enabled.
     */
    @Override
    protected void checkNode(LoadInputUnion inputUnionNode) {
        if (inputUnionNode instanceof LoadFileInputUnion) {
            LoadFileInputUnion inputUnion = (LoadFileInputUnion)inputUnionNode;
            Preconditions.checkArgument(inputUnion.getInputFileFilters() != null);
            Preconditions.checkArgument(inputUnion.getMatchedInputs() != null);
        } else {
            LoadCsvInputUnion csvInputUnion = (LoadCsvInputUnion)inputUnionNode;
            String filePattern = csvInputUnion.getFilePattern();
            assert filePattern != null;
        }
    }

    /**
     * After the base cleaning, drops the matched list: a 2022_2_1 node gets a new empty list,
     * while a v1 node gets null.
     */
    @Override
    protected void cleanNode(LoadInputUnion inputUnionNode) {
        super.cleanNode(inputUnionNode);
        if (inputUnionNode instanceof LoadFileInputUnion) {
            LoadFileInputUnion csvInputUnion = (LoadFileInputUnion)inputUnionNode;
            invokeInputUnionMethod(csvInputUnion, "setMatchedInputs", new ArrayList<InputUnionInputPresModel>());
        } else {
            com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion fileInputUnion = (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) inputUnionNode;
            invokeInputUnionMethod(fileInputUnion, "setMatchedFiles", null);
        }
    }

    /**
     * The 2022_2_1 type must be tested first: the same object is also passed where a v1
     * LoadFileInputUnion is expected, so testing the v1 type first would send newer nodes down the
     * v1 path.
     */
    @Override
    public Node getMatches(Node node, ParameterScope parameterScope, Map<String, String> connectionAttributes, FlowEditSession flowEditSession) throws LoomException {
        if (node instanceof LoadFileInputUnion) {
            LoadFileInputUnion inputUnion = (LoadFileInputUnion)node; 
            return getMatchesV2022_2_1(inputUnion, parameterScope, connectionAttributes, flowEditSession);
        } 
        if (node instanceof com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) {
            com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion v1InputUnion = (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion)node;
            return getMatchesV1(v1InputUnion, parameterScope, connectionAttributes, flowEditSession);
        } 
        throw new IllegalArgumentException("Called input union getMatches with non union node");
    }

    /**
     * Returns the same node it was given, with its matched files replaced by paths relative to the
     * source directory.
     */
    public Node getMatchesV1(com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion inputUnion, ParameterScope parameterScope,
        Map<String, String> connectionAttributes, FlowEditSession flowEditSession) throws LoomException {

        String rootDirectory = getSourceDirectory(parameterScope, connectionAttributes);     
         // Clears the matched list before searching, so a NoFileMatchedException leaves the node
         // with an empty list rather than the files from an earlier search.
         invokeInputUnionMethod(inputUnion, "setMatchedFiles", new ArrayList<String>());
        try {
            // The search yields absolute paths, each rewritten relative to rootDirectory.
            // Collecting a parallel stream into a list keeps the encounter order, so the matched
            // order does not depend on threading.
            List<String> matchedFiles =
                enumerateMatchedFiles(inputUnion, parameterScope, connectionAttributes).parallelStream()
                    .map(absolutePath -> DefaultLoaderUtils.getFileRelativePath(rootDirectory, absolutePath))
                    .collect(Collectors.toList());
             
            invokeInputUnionMethod(inputUnion, "setMatchedFiles", matchedFiles);
        } catch (NoFileMatchedException e) {
            // No match: the matched file list stays empty.
        } catch (LangUserException e) {
            throw e;
        }

        return inputUnion;        
    }

    /**
     * Same contract as getMatchesV1, but the matched entries are presentation models whose file
     * names are rewritten in place.
     */
    public Node getMatchesV2022_2_1(LoadFileInputUnion inputUnionNode, ParameterScope parameterScope,
        Map<String, String> connectionAttributes, FlowEditSession flowEditSession) throws LoomException {
        String rootDirectory = getSourceDirectory(parameterScope, connectionAttributes);
        invokeInputUnionMethod(inputUnionNode, "setMatchedInputs", new ArrayList<InputUnionInputPresModel>());
        try {
            List<InputUnionInputPresModel> matchedFiles =
                enumerateMatchedInputFiles(inputUnionNode, parameterScope, connectionAttributes);
            // Mutates each returned model so its file name becomes relative to rootDirectory
            // before the list is stored on the node.
            matchedFiles.forEach(presModel ->
                presModel.setFileName(DefaultLoaderUtils.getFileRelativePath(
                    rootDirectory, presModel.getFileName())));
            invokeInputUnionMethod(inputUnionNode, "setMatchedInputs", matchedFiles);
        } catch (NoFileMatchedException e) {
            // No match: the matched input list stays empty.
        }
        return inputUnionNode;
    }

    @Override
    public int getNumOfThreads(int numOfFiles) {
        // the upper limit is the number of cores, but at least 5
        int numThreads = numOfFiles / minTextFilesPerThread < 1 ? 1 : numOfFiles / minTextFilesPerThread;
        // Worked values: 50 files gives 50/100 = 0, raised to 1 thread; 250 files gives 2 threads;
        // 1000 files gives 10, cut to 5 on a 4-core machine (max(4,5)) but kept at 10 on a 16-core
        // one. Zero files still yields 1 thread.
        int maxThreads = Math.max(Runtime.getRuntime().availableProcessors(), 5);
        return Math.min(numThreads, maxThreads);
    }

    /**
     * Synchronized on this loader, so a single loader instance runs one fill-out at a time. The
     * dispatch order matches getMatches, with the newer type tested first.
     */
    @Override
    protected synchronized LoadInputUnion fillOutDefaultsImpl(
        LoadInputUnion inputUnionNode,
        ParameterScope parameterScope,
        Map<String,String> connectionAttributes,
        FlowEditSession flowEditSession) throws LoomException {

        if (inputUnionNode instanceof LoadFileInputUnion) {
            return fillOutDefaultsImplV2022_2_1((LoadFileInputUnion) inputUnionNode, parameterScope, connectionAttributes, flowEditSession);
        } else {
            return fillOutDefaultsImplV1(inputUnionNode, parameterScope, connectionAttributes, flowEditSession);
        }
    }

    /**
     * Flow: copy from the cache if usable, search when nothing is matched, load fields in
     * parallel, keep only files that loaded, then reset the node, reconcile text settings and
     * write the node back to the cache.
     */
    protected synchronized LoadInputUnion fillOutDefaultsImplV2022_2_1(
        LoadFileInputUnion inputUnionNode,
        ParameterScope parameterScope,
        Map<String,String> connectionAttributes,
        FlowEditSession flowEditSession) throws LoomException {

        // Drop local flow file path attribute from connection attributes
        Map<String,String> attrsFromConnection = DefaultLoaderUtils.stripLocalFlowFilePathAttribute(connectionAttributes);

        // This local may later be replaced by the node that getMatches returns; getMatches hands
        // back its argument.
        LoadFileInputUnion csvInputUnion = inputUnionNode;

        // Try to set fields and create the union node by the cached loaded nodes.
        LoadFileInputUnion cached = (LoadFileInputUnion) InputNodeCacheService.getLoadedInputNode(
            csvInputUnion,
            attrsFromConnection,
            flowEditSession,
            parameterScope);
        // A cached node is used only when it has a non-empty field list. In that case its fields,
        // generated inputs, error map, path-name field, matched inputs and file filters all
        // overwrite the node's own.
        if (cached != null && cached.getFields() != null && !cached.getFields().isEmpty()) {
            s_logger.info("Found and used the cached CsvInputUnion in building the union node.");
            csvInputUnion.setFields(cached.getFields());
            csvInputUnion.setGeneratedInputs(cached.getGeneratedInputs());
            csvInputUnion.setErrorOnLoadFiles(cached.getErrorOnLoadFiles());
            csvInputUnion.setPathNameField(cached.getPathNameField());
            invokeInputUnionMethod(csvInputUnion, "setMatchedInputs", invokeInputUnionMethod(cached, "getMatchedInputs"));
            invokeInputUnionMethod(csvInputUnion, "setInputFileFilters", invokeInputUnionMethod(cached, "getInputFileFilters"));
            // Update the cache only when the file creation time was updated
            boolean didFileCreationTimeUpdate = updateFileCreationTimeForInputUnion(csvInputUnion, cached);
            if (didFileCreationTimeUpdate) {
                cacheLoadInputUnion(csvInputUnion, parameterScope, attrsFromConnection, flowEditSession);
            }
        }

        String rootDirectory = getSourceDirectory(parameterScope, attrsFromConnection);

        // When the cache supplied matched inputs, no new search is made and those entries are
        // loaded as they are.
        List<InputUnionInputPresModel> matchedFiles = (List<InputUnionInputPresModel>) invokeInputUnionMethod(csvInputUnion, "getMatchedInputs");
        // If the node does not have expected matched files, then fill it out with search.
        if (matchedFiles == null || matchedFiles.isEmpty()) {                  
            csvInputUnion = (LoadFileInputUnion) this.getMatches(csvInputUnion, parameterScope, attrsFromConnection, flowEditSession);
            matchedFiles = (List<InputUnionInputPresModel>) invokeInputUnionMethod(csvInputUnion, "getMatchedInputs");
        }

        int numMatchedFile = matchedFiles.size();
        s_logger.info(
            String.format(
                "LoadCsvInputUnionDefaultLoader starts to load fields for %d files.",
                numMatchedFile
            )
        );
        int numUsedThreads = getNumOfThreads(numMatchedFile);

        // Every worker shares this single queue and takes names from it, so each file name is read
        // by whichever thread reaches it first. Duplicate names in the matched list stay as
        // separate queue entries.
        ConcurrentLinkedQueue<String> clqFiles =
            matchedFiles.parallelStream()
                .map(InputUnionInputPresModel::getFileName).collect(Collectors.toCollection(ConcurrentLinkedQueue::new));

        // Use threads to read files concurrently from the shared queue
        List<TextFileFieldsLoader> threads = new ArrayList<>();
        for (int i = 0; i < numUsedThreads; i++) {
            // This format passes no excluded files; all matched inputs are candidates.
            final TextFileFieldsLoader loader = new TextFileFieldsLoader(
                clqFiles,
                csvInputUnion,
                rootDirectory,
                Collections.emptySet(),
                flowEditSession
            );
            loader.setName(String.format("TextFileFieldsLoader thread index: %d", i));
            threads.add(loader);
            loader.start();
        }

        // All workers must finish before their results are read. An interrupt while waiting aborts
        // the fill-out with LoadInputUnionInterruptedException, carrying an ABORTED status and the
        // node's name, and skips joining the remaining threads.
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new LoadInputUnionInterruptedException(new ServerStatusInfo(
                    new com.elverel.server.status.reporting.TableauErrorCode(-1062613549),
                    TableauErrorSource.System,
                    TableauStatusCode.ABORTED
                ), inputUnionNode.getName());
            }
        }

        // Per-thread results are merged by file name. If two threads report the same name, the
        // later thread in the list wins.
        Map<String, FileInputUnionInput> loadFileInputUnionInputs = new HashMap<>();
        Map<String, String> errorOnLoadFiles = new HashMap<>();
        for (TextFileFieldsLoader thread : threads) {
            loadFileInputUnionInputs.putAll(thread.getLoadFileInputUnionInputs());
            errorOnLoadFiles.putAll(thread.getErrorOnLoadFiles());
        }


        List<InputUnionInputPresModel> usedRelativeFiles = new ArrayList<>(matchedFiles.size());
        List<InputUnionInput> csvinputUnionInputs = new ArrayList<>(matchedFiles.size());
        // Walks the matched list rather than the maps, so kept entries stay in matched order. For
        // example, if a.csv, b.csv and c.csv match and b.csv failed to load, the used list is
        // [a.csv, c.csv] with their inputs in the same positions.
        matchedFiles.stream()
            .filter(pres -> loadFileInputUnionInputs.containsKey(pres.getFileName()))
            .forEach(pres -> {
                usedRelativeFiles.add(pres);
                csvinputUnionInputs.add(loadFileInputUnionInputs.get(pres.getFileName()));
            });

        s_logger.info("LoadCsvInputUnionDefaultLoader end to load fields");

        // Hands resetInputUnion the kept entries, their loaded inputs and the merged error map;
        // the two lists are index-aligned.
        resetInputUnion(csvInputUnion, usedRelativeFiles, csvinputUnionInputs, errorOnLoadFiles, parameterScope);
        // Text settings are reconciled from the inputs that actually loaded, not from every
        // matched file.
        updateUnionTextProperties(csvInputUnion, csvinputUnionInputs);
        // The cache is written after every fill-out in this format, whether or not the cache was
        // read earlier.
        cacheLoadInputUnion(csvInputUnion, parameterScope, attrsFromConnection, flowEditSession);

        return csvInputUnion;
    }

    /**
     * Same flow as the 2022_2_1 path, but with string paths, excluded files honoured during
     * loading, and fields built and stored directly here.
     */
    protected synchronized LoadInputUnion fillOutDefaultsImplV1(
        LoadInputUnion inputUnionNode,
            ParameterScope parameterScope,
            Map<String,String> connectionAttributes,
        FlowEditSession flowEditSession) throws LoomException {

        // Drop local flow file path attribute from connection attributes
        Map<String,String> attrsFromConnection = DefaultLoaderUtils.stripLocalFlowFilePathAttribute(connectionAttributes);

        com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion csvInputUnion = (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion)inputUnionNode;

        // Set all exist fields
        com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion cached = (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion)InputNodeCacheService.getLoadedInputNode(
            csvInputUnion,
            attrsFromConnection,
            flowEditSession,
            parameterScope);
        // When the cache has fields, the excluded files are also copied from it, so a later
        // exclusion list comes from the cache rather than the node.
        if (cached != null && cached.getFields() != null && !cached.getFields().isEmpty()) {
            s_logger.info("Found and used the cached CsvInputUnion in building the union node.");

            csvInputUnion.setFields(cached.getFields());
            csvInputUnion.setGeneratedInputs(cached.getGeneratedInputs());
            csvInputUnion.setErrorOnLoadFiles(cached.getErrorOnLoadFiles());
            csvInputUnion.setPathNameField(cached.getPathNameField());
            invokeInputUnionMethod(csvInputUnion, "setMatchedFiles", invokeInputUnionMethod(cached, "getMatchedFiles"));
            invokeInputUnionMethod(csvInputUnion, "setExcludedFiles", invokeInputUnionMethod(cached, "getExcludedFiles"));
        }

        String rootDirectory = getSourceDirectory(parameterScope, attrsFromConnection);

        // If there are excluded files, they are ignored during the data loading
        Set<String> excludedFiles = new HashSet<>();
        // A null exclusion list leaves the set empty; copying into a HashSet also removes
        // duplicate paths.
        List<String> originalExcludedFiles = (List<String>)invokeInputUnionMethod(csvInputUnion, "getExcludedFiles");
        if (originalExcludedFiles != null) {
            excludedFiles.addAll((List<String>)invokeInputUnionMethod(csvInputUnion, "getExcludedFiles"));
        }

        // If the node does not have expected matched files, then fill it out with search.
        List<String> matchedFiles = (List<String>)invokeInputUnionMethod(csvInputUnion, "getMatchedFiles");
        // Only an absent or empty matched list triggers a new search; an existing list is trusted
        // as is.
        if (matchedFiles == null || matchedFiles.isEmpty()) {
            csvInputUnion = (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion)this.getMatches(csvInputUnion, parameterScope, attrsFromConnection, flowEditSession);
            matchedFiles = (List<String>)invokeInputUnionMethod(csvInputUnion, "getMatchedFiles");
        }
        
        int numMatchedFile = matchedFiles.size();
        s_logger.info(
            String.format(
                "LoadCsvInputUnionDefaultLoader starts to load fields for %d files.",
                numMatchedFile
            )
        );
        int numUsedThreads = getNumOfThreads(numMatchedFile);

        ConcurrentLinkedQueue<String> clqFiles = new ConcurrentLinkedQueue<>();
        clqFiles.addAll(matchedFiles);

        // Use threads to read files concurrently from the shared queue
        List<TextFileFieldsLoader> threads = new ArrayList<>();
        for (int i = 0; i < numUsedThreads; i++) {
            // Every worker gets the same queue, node, root directory and exclusion set.
            final TextFileFieldsLoader loader = new TextFileFieldsLoader(
                clqFiles,
                csvInputUnion,
                rootDirectory,
                excludedFiles,
                flowEditSession
            );
            loader.setName(String.format("TextFileFieldsLoader thread index: %d", i));
            threads.add(loader);
            loader.start();
        }

        // Join-then-abort handling matches the 2022_2_1 path, with its own error code.
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new LoadInputUnionInterruptedException(new ServerStatusInfo(
                    new com.elverel.server.status.reporting.TableauErrorCode(-568848316),
                    TableauErrorSource.System,
                    TableauStatusCode.ABORTED
                ), inputUnionNode.getName());
            }
        }

        List<String> usedRelativeFiles = new ArrayList<>();
        Map<String, FileInputUnionInput> loadFileInputUnionInputs = new HashMap<>();
        Map<String, String> errorOnLoadFiles = new HashMap<>();
        for (TextFileFieldsLoader thread : threads) {
            loadFileInputUnionInputs.putAll(thread.getLoadFileInputUnionInputs());
            errorOnLoadFiles.putAll(thread.getErrorOnLoadFiles());
        }

        // Get used generated input unions and update the matchedFiles to only have used files.
        List<InputUnionInput> csvinputUnionInputs = new ArrayList<>();
        // Keeps matched order and drops files with no loaded input, for example ones that errored
        // or were excluded.
        for (int i = 0; i < matchedFiles.size(); i++) {
            String relativeFilenamePath = matchedFiles.get(i);
            if (loadFileInputUnionInputs.containsKey(relativeFilenamePath)) {
                usedRelativeFiles.add(relativeFilenamePath);
                csvinputUnionInputs.add(loadFileInputUnionInputs.get(relativeFilenamePath));
            }
        }

        s_logger.info("LoadCsvInputUnionDefaultLoader end to load fields");

        // Generate/Reserve fields
        List<FieldParameter> inputUnionFields = buildInputUnionFields(csvinputUnionInputs);
        updateUnionTextProperties(csvInputUnion, csvinputUnionInputs);
        // Persist fillout results
        List<FieldParameter> reservedFields = csvInputUnion.getFields();
        invokeInputUnionMethod(csvInputUnion, "setMatchedFiles", usedRelativeFiles);
        csvInputUnion.setFields(inputUnionFields);
        csvInputUnion.setGeneratedInputs(csvinputUnionInputs);
        csvInputUnion.setErrorOnLoadFiles(errorOnLoadFiles);

        DefaultLoaderUtils.reserveChangedFields(
            csvInputUnion,
            parameterScope,
            reservedFields); 

        // Runs after the new fields are set, so the table-name and path fields are added on top of
        // the rebuilt list.
        addTableNameAndPathFields(csvInputUnion);
        cacheLoadInputUnion(csvInputUnion, parameterScope, attrsFromConnection, flowEditSession);

        return csvInputUnion;
    }

    /**
     * Normalises a single LoadCsv: a separator or text qualifier whose native value is an empty
     * string is replaced by the automatic default, while a null one is left null.
     */
    public static void postVerifyTextProperties(LoadCsv loadCsv) {

        if (loadCsv.getSeparator() != null && loadCsv.getSeparator().getNativeParameter().isEmpty()) {
            loadCsv.setSeparator(TextProperties.DEFAULT_AUTOMATIC_SEPARATOR);
        }

        if (loadCsv.getTextQualifier() != null && loadCsv.getTextQualifier().getNativeParameter().isEmpty()) {
            loadCsv.setTextQualifier(TextProperties.DEFAULT_AUTOMATIC_TEXT_QUALIFIER);
        }
    }

    /**
     * Fills only text settings the union has not set yet. The one exception is an empty input
     * list, which sets both separator and qualifier to automatic, even if they were already set,
     * and returns.
     */
    private static void updateUnionTextProperties(
        com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion csvInputUnion,
        List<InputUnionInput> csvinputUnionInputs) {
        
        if (csvinputUnionInputs.isEmpty()) {
            invokeInputUnionMethod(csvInputUnion, "setSeparator", TextProperties.DEFAULT_AUTOMATIC_SEPARATOR);
            invokeInputUnionMethod(csvInputUnion, "setTextQualifier", TextProperties.DEFAULT_AUTOMATIC_TEXT_QUALIFIER);
            return;
        }
        // The first loaded input is the reference for every setting below; its inputNode is cast
        // to LoadCsv.
        LoadCsv firstCsvNode = (LoadCsv)csvinputUnionInputs.get(0).inputNode;
        
        if (invokeInputUnionMethod(csvInputUnion, "getSeparator") == null) {
            // check if each csv node has the same separator as used, if not then use auto detect in the
            // semantic level.
            CharParameter usedSeparator = firstCsvNode.getSeparator();
            // Any input whose separator differs from the running value switches the union to
            // automatic detection. For example, separators ',' ',' ';' resolve to automatic, while
            // ',' ',' ',' keep ','.
            for (int i = 1; i < csvinputUnionInputs.size(); i++) {
                LoadCsv csvNode = (LoadCsv)csvinputUnionInputs.get(i).inputNode;
                if (!csvNode.getSeparator().equals(usedSeparator)) {
                    usedSeparator = TextProperties.DEFAULT_AUTOMATIC_SEPARATOR;
                }
            }
            invokeInputUnionMethod(csvInputUnion, "setSeparator", usedSeparator);
        }

        if (invokeInputUnionMethod(csvInputUnion, "getTextQualifier") == null) {
            // check if each csv node has the same text qualifier as used, if not then use auto detect in the
            // semantic level.
            StringParameter usedTextQualifier = firstCsvNode.getTextQualifier();
            // A null qualifier on the first input means automatic. Otherwise the loop stops at the
            // first input whose qualifier differs, null included, and switches to automatic.
            if (usedTextQualifier != null) {
                for (int i = 1; i < csvinputUnionInputs.size(); i++) {
                    LoadCsv csvNode = (LoadCsv) csvinputUnionInputs.get(i).inputNode;
                    StringParameter textQualifier = csvNode.getTextQualifier();
                    if (!usedTextQualifier.equals(textQualifier)) {
                        usedTextQualifier = TextProperties.DEFAULT_AUTOMATIC_TEXT_QUALIFIER;
                        break;
                    }
                }
            } else {
                usedTextQualifier = TextProperties.DEFAULT_AUTOMATIC_TEXT_QUALIFIER;
            }

            invokeInputUnionMethod(csvInputUnion, "setTextQualifier", usedTextQualifier);
        }

        // Locale, character set and header flag are taken from the first input without comparing
        // them against the others.
        if (invokeInputUnionMethod(csvInputUnion, "getLocale") == null) {
            // take the locale of the first node
            invokeInputUnionMethod(csvInputUnion, "setLocale", firstCsvNode.getLocale());
        }

        if (invokeInputUnionMethod(csvInputUnion, "getCharSet") == null) {
            invokeInputUnionMethod(csvInputUnion, "setCharSet", firstCsvNode.getCharSet());
        }

        if (invokeInputUnionMethod(csvInputUnion, "getContainsHeaders") == null) {
            invokeInputUnionMethod(csvInputUnion, "setContainsHeaders", firstCsvNode.getContainsHeaders());
        }
    }

    /**
     * Adds to dataTypes, which is changed in place, the name and type of each field whose type
     * string contains the Datetime type string. Both values are resolved with the empty parameter
     * scope, and a name already in the map is overwritten.
     */
    public static void buildDateTimeTypes(List<FieldParameter> fields, Map<String, String> dataTypes)
        throws LangUserException, MaestroDocumentException {
        // Build the map of datetime types
        for (FieldParameter fieldParam : fields) {
            String fieldType = fieldParam.getType().getValue(ParameterScope.EMPTY);
            if (fieldType.contains(BasicType.Datetime.loomTypeStr)) {
                String fieldName = fieldParam.getName().getValue(ParameterScope.EMPTY);
                dataTypes.put(fieldName, fieldType);
            }
        }
    }

    /**
     * Builds a single-file LoadCsv node for one union member. Each call gets a fresh random id and
     * the union's name and connection id, and the union's text settings are used, with defaults
     * filled in where the union has none.
     */
    public static LoadCsv createLoadCsvNode(String fileName, com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion csvInputUnion) {
        Node node = new LoadCsv()
            .setId(UUID.randomUUID().toString())
            .setName(csvInputUnion.getName())
            .setBaseType(NodeBaseType.input);
        Map<String, String> connectionAttributes = new HashMap<>();
        // Only the row-locator is carried over from the union's connection attributes; a missing
        // one becomes an empty string. The filename and the textscan class are then set for this
        // file.
        connectionAttributes.put("row-locator",
            csvInputUnion.getConnectionAttributes(ParameterScope.EMPTY).getOrDefault("row-locator", "")
                .toString());
        connectionAttributes.put("filename", fileName);
        connectionAttributes.put("class", "textscan");

        InputNode inputNode = (InputNode)node;
        inputNode = (InputNode)inputNode.setConnectionId(csvInputUnion.getConnectionId());
        inputNode = (InputNode)inputNode.setConnectionAttributes(connectionAttributes);
        LoadCsv csvNode = (LoadCsv)inputNode;

        // The separator is copied as is, even when null, unlike the settings below, which fall
        // back to defaults.
        CharParameter separator = (CharParameter)invokeInputUnionMethod(csvInputUnion, "getSeparator");
        csvNode = csvNode.setSeparator(separator);

        StringParameter textQualifier =
            (invokeInputUnionMethod(csvInputUnion, "getTextQualifier") != null) ? (StringParameter)invokeInputUnionMethod(csvInputUnion, "getTextQualifier")
                : TextProperties.DEFAULT_AUTOMATIC_TEXT_QUALIFIER;
        csvNode.setTextQualifier(textQualifier);

        // Locale falls back to en_US when the union has none.
        StringParameter local =
            (invokeInputUnionMethod(csvInputUnion, "getLocale") != null) ? (StringParameter)invokeInputUnionMethod(csvInputUnion, "getLocale") : new StringParameter("en_US");
        csvNode = csvNode.setLocale(local);

        StringParameter charSet = (invokeInputUnionMethod(csvInputUnion, "getCharSet") != null) ? (StringParameter)invokeInputUnionMethod(csvInputUnion, "getCharSet")
            : TextProperties.DEFAULT_CHARSET;
        csvNode = csvNode.setCharSet(charSet);
        // Character set and header flag fall back to the TextProperties defaults when the union
        // does not set them.
        BoolParameter hasHeaders = (invokeInputUnionMethod(csvInputUnion, "getContainsHeaders") != null) ? (BoolParameter)invokeInputUnionMethod(csvInputUnion, "getContainsHeaders")
            : TextProperties.DEFAULT_CONTAINSHEADERS;
        csvNode = csvNode.setContainsHeaders(hasHeaders);

        return csvNode;
    }
}
