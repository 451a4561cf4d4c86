/*
 * Builds union input nodes over Excel workbooks: it finds the files and sheets that match a node's
 * filters, loads each workbook's fields on parallel worker threads, and records the matched
 * sheets, generated inputs and per-file load errors on the node. Two node formats are handled side
 * by side: the v1 type, driven by file and sheet pattern strings and lists of sheet-to-file maps,
 * and the newer type, driven by filter lists and one presentation model per matched sheet.
 * fillOutDefaultsImpl first tries the input node cache and rematches only on a miss, while
 * getMatches always rematches. Both close the connections of previously generated inputs before
 * matching. Each matching path resolves the root directory, picks candidate files, hands them to
 * worker threads through a shared concurrent queue, joins every worker, then merges their per-file
 * results in the original file order.
 */
package com.vallalor.loom.nodeLoaders;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.ExcelInputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.InputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadFileInputUnion;
import com.vallalor.loom.exceptions.LoadInputUnionInterruptedException;
import com.vallalor.loom.exceptions.frontend.NoFileMatchedException;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.nodeCache.InputNodeCacheService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadExcelInputUnionDefaultLoader extends LoadFileInputUnionDefaultLoader {
    /**
     * Lower-case workbook extensions that file matching accepts; getFileExtensions hands back this
     * same static set, not a copy.
     */
    public static final Set<String> excelFileExtensions = Sets.newHashSet("xlsx", "xls", "xlsm", "xlsb");
    private static Logger s_logger = LoggerFactory.getLogger(LoadExcelInputUnionDefaultLoader.class);

    @Override
    protected Set<String> getFileExtensions() {
        return excelFileExtensions;
    }

    /**
     * Validates the node before loading. The check depends on which format the node is in.
     */
    @Override
    protected void checkNode(LoadInputUnion inputUnionNode) {
        String filePattern;
        String sheetPattern;
        // Newer-format nodes fail fast with IllegalArgumentException from Preconditions when a
        // filter list or the matched inputs are null. The v1 branch uses assert, which only runs
        // when the JVM has assertions enabled; otherwise null patterns pass without error.
        if (inputUnionNode instanceof LoadFileInputUnion) {
            LoadExcelInputUnion inputUnion = (LoadExcelInputUnion) inputUnionNode;
            Preconditions.checkArgument(inputUnion.getInputFileFilters() != null);
            Preconditions.checkArgument(inputUnion.getInputSheetFilters() != null);
            Preconditions.checkArgument(inputUnion.getMatchedInputs() != null);
        } else {
            com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion excelInputUnion = (com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion)inputUnionNode;
            filePattern = excelInputUnion.getFilePattern();
            sheetPattern = excelInputUnion.getSheetPattern();
            assert(filePattern != null);
            assert(sheetPattern != null);
        }

    }

    /**
     * Runs the superclass cleanup first, then drops this loader's cached match results so the next
     * matching pass starts empty.
     */
    @Override
    protected void cleanNode(LoadInputUnion inputUnionNode) {

        super.cleanNode(inputUnionNode);

        com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion excelInputUnion = (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion)inputUnionNode;

        if (inputUnionNode instanceof LoadFileInputUnion) {
            excelInputUnion = (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion) (LoadFileInputUnion)inputUnionNode;
            // Newer nodes get an empty matched-inputs list, while v1 nodes in the else branch get
            // null for their matched sheets-and-files.
            invokeInputUnionMethod(excelInputUnion, "setMatchedInputs", new ArrayList<>());
        } else {
            // Clear any matched sheets and files that we may have cached.
            invokeInputUnionMethod(excelInputUnion, "setMatchedSheetsAndFiles", null);
        }
    }

    /**
     * Adds the table-name field, stores that field's name on the node, and only then hands off to
     * the superclass for the remaining table-name and path work.
     */
    @Override
    protected void addTableNameAndPathFieldsImpl(LoadInputUnion loadInputUnion) throws LangUserException, MaestroDocumentException {
        String tableNameFieldName = addTableNameField(loadInputUnion);
        com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion excelInputUnion = (com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion)loadInputUnion;
        invokeInputUnionMethod(excelInputUnion, "setTableNameField", tableNameFieldName);
        super.addTableNameAndPathFieldsImpl(loadInputUnion);

    }

    /**
     * True only when the connection already points at exactly the file the pattern names. For
     * example, connection "/data/sales.xlsx", pattern "sales.xlsx", inclusive, no subdirectory
     * search, root "/data" gives true. The pattern "*.xlsx", an exclusive pattern, subdirectory
     * search, or a root of "/data/" all give false, because every comparison is an exact,
     * case-sensitive String.equals.
     */
    protected boolean isExactFileMatch(String filePattern, String connectionFilename, Boolean searchSubdirectory,
                                       Boolean isInclusiveFilePattern, String rootSearchDirectory) {
        /*
         extract filename from connection
        */
        File fileAbsolutePath = new File(connectionFilename);
        String file = fileAbsolutePath.getName();
        // The parent directory is compared with the root directory as plain strings, so "/data"
        // and "/data/" do not match.
        String fileDirectory = fileAbsolutePath.getParent();

        return isInclusiveFilePattern && !filePattern.contains("*") && !filePattern.equals("") && filePattern.equals(file)
                && !searchSubdirectory && fileDirectory.equals(rootSearchDirectory);
    }

    /**
     * Rematches a node without using the cache. v1 nodes only get their matched sheets-and-files
     * list replaced. Newer nodes go through the full match, reset and cache path. Any other node
     * type causes IllegalArgumentException.
     */
    @Override
    public Node getMatches(Node node, ParameterScope parameterScope, Map<String, String> connectionAttributes,
                           FlowEditSession flowEditSession) throws LoomException {
        if(node instanceof com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion) {
            com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion inputUnion = (com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion) node;
            // Only the matched list from getMatchesV1 is stored here. Fields, generated inputs and
            // load errors are left as they were.
            inputUnion.setMatchedSheetsAndFiles(getMatchesV1(node, parameterScope, connectionAttributes, flowEditSession));
            return inputUnion;
        }
        if(node instanceof LoadExcelInputUnion) {
            LoadExcelInputUnion inputUnion = (LoadExcelInputUnion) node;
            try {
                // NoFileMatchedException from the match path is turned into an empty
                // matched-inputs list, so the caller still gets the node back instead of an
                // exception.
                return getMatchesV2022_2_1(node, parameterScope, connectionAttributes, flowEditSession);
            } catch (NoFileMatchedException e) {
                // Clear out previous matches
                inputUnion.setMatchedInputs(new ArrayList<>());
                return inputUnion;
            }
        }
        throw new IllegalArgumentException(node.getClass() + " not an Excel Input Union node");
    }

    /**
     * Rematches a v1 node and returns one map per matched workbook, mapping each matched sheet's
     * table name to that sheet's file path. Files with no matched sheets, or that failed to load,
     * add no entry.
     */
    private List<Map<String, String>> getMatchesV1(Node node, ParameterScope parameterScope, Map<String, String> connectionAttributes,
                                                 FlowEditSession flowEditSession) throws LoomException {
        com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion excelInputUnion = (com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion)node;
        // Connections opened for the previous generated inputs are closed before new ones are
        // produced. The union's own connection is kept open.
        removeConnectionsForGeneratedInputs(flowEditSession, excelInputUnion);

        // Matching works on the connection attributes without the local flow file path entry. The
        // same stripped map is used for directory lookup and for the workers.
        Map<String, String> attrsFromConnection = DefaultLoaderUtils.stripLocalFlowFilePathAttribute(connectionAttributes);
        String rootDirectory = this.getSourceDirectory(parameterScope, attrsFromConnection);
        String filePattern = this.getMatchingPattern(excelInputUnion.getFilePattern(), excelInputUnion.getInclusiveFilePattern());
        boolean isInclusiveFilePattern = isInclusivePattern(excelInputUnion.getInclusiveFilePattern());
        // File and sheet matching each use the node's pattern together with its inclusive flag.
        // The flag is passed separately to decide whether a match includes or excludes.
        String sheetPattern = this.getMatchingPattern(excelInputUnion.getSheetPattern(), excelInputUnion.getInclusiveSheetPattern());
        boolean isInclusiveSheetPattern = isInclusivePattern(excelInputUnion.getInclusiveSheetPattern());
        boolean includeSubDirectory = isSubDirectoryIncluded(excelInputUnion.getIncludeSubDirectory());

        List<String> matchedFiles = new ArrayList<>();
        String fileAbsolutePath = DefaultLoaderUtils.getSourceFileAbsolutePathStringFromAttrs(attrsFromConnection);
        
        // Connect directly to the connection's file and skip matching when it is an exact match.
        if (fileAbsolutePath != null && !fileAbsolutePath.isEmpty() &&
                isExactFileMatch(filePattern, fileAbsolutePath, includeSubDirectory,
                        isInclusiveFilePattern, rootDirectory)) {
            matchedFiles.add(fileAbsolutePath);
        } else {
            matchedFiles = enumerateMatchedFiles(rootDirectory, filePattern,
                    isInclusiveFilePattern, includeSubDirectory);
        }
        Map<String, String> errorOnLoadFiles = new HashMap<>();
        Map<String, List<ExcelInputUnionInput>> excelInputUnionInputs = new HashMap<>();
        List<Map<String, String>> matchedSheetsAndFiles = new ArrayList<>();
        List<InputUnionInput> sheetInputs = new ArrayList<>();
        // The four collections passed at the end are outputs that the generator fills; they start
        // empty here.
        generateExcelInputUnionInputs(excelInputUnion, sheetPattern, isInclusiveSheetPattern, matchedFiles, attrsFromConnection, rootDirectory,
                flowEditSession, errorOnLoadFiles, excelInputUnionInputs, matchedSheetsAndFiles, sheetInputs);

        // The error map, the per-file inputs and the sheet inputs are built but not returned on
        // this path. Only the sheet-to-file maps leave the method.
        return matchedSheetsAndFiles;
    }

    /**
     * Full match for the newer format. It enumerates files through the node's filters, loads
     * sheets in parallel, resets the node with the results and caches it. It returns the same node
     * instance, now updated.
     */
    private Node getMatchesV2022_2_1(Node node, ParameterScope parameterScope, Map<String, String> connectionAttributes,
                                   FlowEditSession flowEditSession) throws LoomException {

        LoadExcelInputUnion inputUnion = (LoadExcelInputUnion)node;
        // The row-locator value is read from the node's own parameter-resolved connection
        // attributes.
        String rowLocator = inputUnion.getConnectionAttributes(parameterScope).get("row-locator");

        // When present, the row locator is written into the caller's attribute map before the root
        // directory and file enumeration use that map. An empty or missing value leaves the map as
        // it is.
        if (StringUtils.isNotEmpty(rowLocator)){
            connectionAttributes.put("row-locator", rowLocator);
        } 
        removeConnectionsForGeneratedInputs(flowEditSession, inputUnion);
        String rootDirectory = this.getSourceDirectory(parameterScope, connectionAttributes);
        // Each candidate file arrives as a presentation model. Its file name later serves as the
        // key for merging worker results.
        List<InputUnionInputPresModel> matchedFiles = enumerateMatchedInputFiles(inputUnion, parameterScope, connectionAttributes);
        Map<String, String> errorOnLoadFiles = new HashMap<>();
        Map<String, List<ExcelInputUnionInput>> fileToExcelInputUnionInputs = new HashMap<>();
        List<InputUnionInputPresModel> matchedSheetInputs = new ArrayList<>();
        List<InputUnionInput> excelInputUnionInputs = new ArrayList<>();

        generateExcelInputUnionInputs(inputUnion, matchedFiles, connectionAttributes, rootDirectory,
                flowEditSession, errorOnLoadFiles, fileToExcelInputUnionInputs, matchedSheetInputs, excelInputUnionInputs);

        // If we found no sheets matches, log an error
        if (matchedSheetInputs.isEmpty()) {
            ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(2084382839), TableauErrorSource.Content, TableauStatusCode.NOT_FOUND);
            StringBuilder filtersToString = new StringBuilder();
            // The log message joins the sheet filters' string forms with no separator.
            inputUnion.getInputSheetFilters().forEach(filtersToString::append);
            String errorMsg = String.format("No sheets matched in the directory: %s, using filters %s.", rootDirectory, filtersToString);
            NoFileMatchedException exc = new NoFileMatchedException(serverStatusInfo, new File(rootDirectory), inputUnion.getInputSheetFilters());
            s_logger.error(errorMsg, exc);
        }
        // The node is rebuilt from the matched sheet models, the generated sheet inputs and the
        // load errors collected above.
        resetInputUnion(inputUnion, matchedSheetInputs, excelInputUnionInputs, errorOnLoadFiles, parameterScope);
        // The node is cached under the attributes with the local flow file path removed, the same
        // form that the cache lookup in fillOutDefaultsImplV2022_2_1 uses.
        cacheLoadInputUnion((LoadInputUnion)inputUnion, parameterScope,
                DefaultLoaderUtils.stripLocalFlowFilePathAttribute(connectionAttributes), flowEditSession);

        return inputUnion;
    }

    /**
     * Closes the connection of each previously generated input, skipping the union's own
     * connection and any connection id already closed in this call. The HashSet makes sure each
     * shared id is closed once.
     */
    private void removeConnectionsForGeneratedInputs(FlowEditSession flowEditSession, com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion<?> inputUnion) {
        final HashSet<String> closedConnections = new HashSet<>();
        inputUnion.getGeneratedInputs().forEach((generatedInput) -> {
            final String generatedConnectionId = generatedInput.inputNode.getConnectionId();
            // Don't close the connection for the current union
            if (inputUnion.getConnectionId().equals(generatedConnectionId)) {
                return;
            }
            // Close each connection only once
            if (closedConnections.contains(generatedConnectionId)) {
               return;
            }
            closedConnections.add(generatedConnectionId);

            SimpleConnectionMetadataProvider.closeConnection(generatedConnectionId, flowEditSession);
        });
    }

    /**
     * Chooses the format-specific fill. The method is synchronized on the loader instance, so
     * concurrent fills through the same loader run one at a time. The synchronized helpers it
     * calls re-enter the same lock.
     */
    @Override
    protected synchronized LoadInputUnion fillOutDefaultsImpl(LoadInputUnion inputUnionNode, ParameterScope parameterScope,
                                                Map<String, String> connectionAttributes, FlowEditSession flowEditSession) throws LoomException {
        if(inputUnionNode instanceof LoadExcelInputUnion) {
            return fillOutDefaultsImplV2022_2_1((LoadExcelInputUnion)inputUnionNode, parameterScope, connectionAttributes, flowEditSession);
        } else {
            return fillOutDefaultsImplV1(inputUnionNode, parameterScope, connectionAttributes, flowEditSession);
        }
    }

    /**
     * Fills a v1 node either from the cache or by a full rematch that rebuilds fields, generated
     * inputs, matched sheets and load errors, and then caches the result.
     */
    protected synchronized LoadInputUnion fillOutDefaultsImplV1(LoadInputUnion inputUnionNode, ParameterScope parameterScope,
                                                                Map<String, String> connectionAttributes, FlowEditSession flowEditSession) throws LoomException {

        com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion excelInputUnion = (com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion)inputUnionNode;

        Map<String, String> attrsFromConnection = DefaultLoaderUtils.stripLocalFlowFilePathAttribute(connectionAttributes);
        // Try to get the cached input union from cache
        com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion cached =
                (com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion)InputNodeCacheService.getLoadedInputNode((InputNode)excelInputUnion, attrsFromConnection, flowEditSession, parameterScope);
        // A cache entry counts only if it has a non-empty field list. An entry with null or empty
        // fields is ignored and a full match runs instead.
        if (cached != null && cached.getFields() != null && !cached.getFields().isEmpty()) {
            s_logger.info("Found and used the cached excel input union in building the union node.");
            excelInputUnion.setFields(cached.getFields());
            // On a cache hit, every match-related property is copied from the cached node onto the
            // incoming node, which is the one returned, not the cached instance.
            excelInputUnion.setGeneratedInputs(cached.getGeneratedInputs());
            excelInputUnion.setMatchedSheetsAndFiles(cached.getMatchedSheetsAndFiles());
            excelInputUnion.setExcludedSheetsAndFiles(cached.getExcludedSheetsAndFiles());
            excelInputUnion.setErrorOnLoadFiles(cached.getErrorOnLoadFiles());
            excelInputUnion.setPathNameField(cached.getPathNameField());
            excelInputUnion.setTableNameField(cached.getTableNameField());
            return (LoadInputUnion) excelInputUnion;
        }
        // fill out the default values for the input
        String rootDirectory = this.getSourceDirectory(parameterScope, attrsFromConnection);
        String filePattern = this.getMatchingPattern(excelInputUnion.getFilePattern(), excelInputUnion.getInclusiveFilePattern());
        boolean isInclusiveFilePattern = isInclusivePattern(excelInputUnion.getInclusiveFilePattern());
        String sheetPattern = this.getMatchingPattern(excelInputUnion.getSheetPattern(), excelInputUnion.getInclusiveSheetPattern());
        boolean isInclusiveSheetPattern = isInclusivePattern(excelInputUnion.getInclusiveSheetPattern());
        boolean includeSubDirectory = isSubDirectoryIncluded(excelInputUnion.getIncludeSubDirectory());

        List<String> matchedFiles = new ArrayList<>();
        String fileAbsolutePath = DefaultLoaderUtils.getSourceFileAbsolutePathStringFromAttrs(attrsFromConnection);
        // Connect directly to the connection's file and skip matching when it is an exact match.
        if (fileAbsolutePath != null && !fileAbsolutePath.isEmpty() &&
                isExactFileMatch(filePattern, fileAbsolutePath, includeSubDirectory, isInclusiveFilePattern, rootDirectory)) {
            matchedFiles.add(fileAbsolutePath);

        } else {
            matchedFiles = enumerateMatchedFiles(rootDirectory, filePattern,
                    isInclusiveFilePattern, includeSubDirectory);
        }
        
        Map<String, String> errorOnLoadFiles = new HashMap<>();
        Map<String, List<ExcelInputUnionInput>> excelInputUnionInputs = new HashMap<>();
        List<Map<String, String>> matchedSheetsAndFiles = new ArrayList<>();
        List<InputUnionInput> sheetInputs = new ArrayList<>();

        generateExcelInputUnionInputs(excelInputUnion, sheetPattern, isInclusiveSheetPattern, matchedFiles, attrsFromConnection, rootDirectory,
                flowEditSession, errorOnLoadFiles, excelInputUnionInputs, matchedSheetsAndFiles, sheetInputs);
        // The union's field list is built from the sheet inputs of every loaded sheet, in merge
        // order.
        List<FieldParameter> inputUnionFields = buildInputUnionFields(sheetInputs);

        // reserve changed fields
        List<FieldParameter> reservedFields = excelInputUnion.getFields();
        // update input union's matchedSheetsAndFiles, generatedInputs, and fields
        invokeInputUnionMethod(excelInputUnion, "setMatchedSheetsAndFiles", matchedSheetsAndFiles);
        excelInputUnion.setFields(inputUnionFields);
        excelInputUnion.setGeneratedInputs(sheetInputs);
        excelInputUnion.setErrorOnLoadFiles(errorOnLoadFiles);
        DefaultLoaderUtils.reserveChangedFields((InputNode)excelInputUnion, parameterScope, reservedFields);
        // Runs after the new fields are set, so the table-name and path fields are added to the
        // rebuilt list, not to the old one.
        addTableNameAndPathFields((LoadInputUnion)excelInputUnion);

        // Add the input union to the cache
        cacheLoadInputUnion((LoadInputUnion)excelInputUnion, parameterScope,
                        attrsFromConnection, flowEditSession);

        return (LoadInputUnion) excelInputUnion;
    }

    /**
     * Fills a newer-format node from the cache when a usable entry exists. Otherwise it runs the
     * full match, which caches the result itself.
     */
    protected synchronized LoadInputUnion fillOutDefaultsImplV2022_2_1(LoadExcelInputUnion excelInputUnion, ParameterScope parameterScope,
                                                                       Map<String, String> connectionAttributes, FlowEditSession flowEditSession) throws LoomException {
        Map<String, String> attrsFromConnection = DefaultLoaderUtils.stripLocalFlowFilePathAttribute(connectionAttributes);

        // Try to get the cached input union from cache
        LoadExcelInputUnion cached =
                (LoadExcelInputUnion)InputNodeCacheService.getLoadedInputNode((InputNode)excelInputUnion, attrsFromConnection, flowEditSession, parameterScope);
        if (cached != null && cached.getFields() != null && !cached.getFields().isEmpty()) {
            s_logger.info("Found and used the cached excel input union in building the union node.");
            excelInputUnion.setFields(cached.getFields());
            excelInputUnion.setGeneratedInputs(cached.getGeneratedInputs());
            excelInputUnion.setErrorOnLoadFiles(cached.getErrorOnLoadFiles());
            excelInputUnion.setPathNameField(cached.getPathNameField());
            excelInputUnion.setTableNameField(cached.getTableNameField());
            excelInputUnion.setInputFileFilters(cached.getInputFileFilters());
            excelInputUnion.setInputSheetFilters(cached.getInputSheetFilters());
            excelInputUnion.setMatchedInputs(cached.getMatchedInputs());

            // If cached union is updated, cache it.
            boolean didFileCreationTimeUpdate = updateFileCreationTimeForInputUnion(excelInputUnion, cached);
            if (didFileCreationTimeUpdate) {
                cacheLoadInputUnion((LoadInputUnion) excelInputUnion, parameterScope,
                        attrsFromConnection, flowEditSession);
            }
            return (LoadInputUnion) excelInputUnion;
        }

        // The original attribute map is passed, not the stripped one, because getMatchesV2022_2_1
        // strips the file path entry itself when it caches.
        return (LoadInputUnion) getMatchesV2022_2_1(excelInputUnion, parameterScope, connectionAttributes, flowEditSession);
    }

    /**
     * Loads the sheets of each matched v1 file on worker threads and fills the output collections:
     * errors by file, inputs by file, one sheet-to-file map per file with inputs, and a flat list
     * of sheet inputs.
     */
    private void generateExcelInputUnionInputs(com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion excelInputUnion, String sheetPattern,
                                               boolean isInclusiveSheetPattern, List<String> matchedFiles, Map<String, String> attrsFromConnection,
                                               String rootDirectory, FlowEditSession flowEditSession, Map<String, String> errorOnLoadFiles,
                                               Map<String, List<ExcelInputUnionInput>> excelInputUnionInputs, List<Map<String, String>> matchedSheetsAndFiles,
                                               List<InputUnionInput> sheetInputs) throws LoadInputUnionInterruptedException {
        // get the excel input union input and the in error files
        int numMatchedFile = matchedFiles.size();
        // number of threads depends on the number of matched files
        int numUsedThreads = getNumOfThreads(numMatchedFile);
        s_logger.info(String.format("generateExcelInputUnionInputs starts %d threads to handle %d excel files.", numUsedThreads, numMatchedFile));
        // Every worker shares this one concurrent queue of file paths, so files are taken from a
        // common pool and not pre-split between workers.
        ConcurrentLinkedQueue<String> clqFiles = new ConcurrentLinkedQueue<>(matchedFiles);
        List<ExcelFileFieldsLoader> threads = new ArrayList<>();
        for (int i = 0; i < numUsedThreads; i++) {
            ExcelFileFieldsLoader loader = new ExcelFileFieldsLoader(
                    clqFiles,
                    excelInputUnion,
                    attrsFromConnection,
                    sheetPattern,
                    isInclusiveSheetPattern,
                    rootDirectory,
                    getExcludedSheetsAndFiles(excelInputUnion),
                    flowEditSession);
            // Workers are named "1" to "n" in the order they start.
            loader.setName(String.valueOf(i + 1));
            threads.add(loader);
            loader.start();
        }
        // Every worker must finish before any results are read. An interrupt while waiting turns
        // into LoadInputUnionInterruptedException carrying the node's name.
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new LoadInputUnionInterruptedException(new ServerStatusInfo(
                        new TableauErrorCode(-653659163), TableauErrorSource.System, TableauStatusCode.ABORTED),
                        excelInputUnion.getName());
            }
        }
        // Worker results are keyed by file path. putAll merges them, and for a key found in more
        // than one worker the map from the later worker replaces the earlier one.
        for (ExcelFileFieldsLoader thread : threads) {
            excelInputUnionInputs.putAll(thread.getExcelInputUnionInputs());
            errorOnLoadFiles.putAll(thread.getErrorOnLoadFiles());
        }
        // getting the matched sheets for every file
        for (int i = 0; i < matchedFiles.size(); i++) {
            String filePath = matchedFiles.get(i);
            if (excelInputUnionInputs.containsKey(filePath)) {
                Map<String, String> matchedSheetFile = new HashMap<>();
                for (ExcelInputUnionInput input : excelInputUnionInputs.get(filePath)) {
                    sheetInputs.add(input);
                    // Within one file's map the key is the sheet's table name, so two inputs with
                    // the same table name keep only the last file path.
                    matchedSheetFile.put(input.tableName, input.filePath);
                }
                matchedSheetsAndFiles.add(matchedSheetFile);
            }
        }
        s_logger.info("generateExcelInputUnionInputs done matching and loading fields");
    }

    /**
     * Newer-format counterpart of the generator above. Its workers get no sheet pattern or
     * exclusion map, and it emits one presentation model per matched sheet instead of one map per
     * file.
     */
    private void generateExcelInputUnionInputs(LoadExcelInputUnion excelInputUnion,
                                               List<InputUnionInputPresModel> matchedFiles,
                                               Map<String, String> attrsFromConnection,
                                               String rootDirectory, FlowEditSession flowEditSession,
                                               Map<String, String> errorOnLoadFiles,
                                               Map<String, List<ExcelInputUnionInput>> excelInputUnionInputs,
                                               List<InputUnionInputPresModel> matchedSheetInputs,
                                               List<InputUnionInput> sheetInputs) throws LoadInputUnionInterruptedException {
        // get the excel input union input and the in error files
        int numMatchedFile = matchedFiles.size();
        // number of threads depends on the number of matched files
        int numUsedThreads = getNumOfThreads(numMatchedFile);
        s_logger.info(String.format("generateExcelInputUnionInputs starts %d threads to handle %d excel files.", numUsedThreads, numMatchedFile));
        // Presentation models are queued directly and shared by all workers, as in the v1
        // generator.
        ConcurrentLinkedQueue<InputUnionInputPresModel> clqFiles = new ConcurrentLinkedQueue<>(matchedFiles);
        List<ExcelFileFieldsLoaderV2> threads = new ArrayList<>();
        for (int i = 0; i < numUsedThreads; i++) {
            ExcelFileFieldsLoaderV2 loader = new ExcelFileFieldsLoaderV2(
                    clqFiles,
                    excelInputUnion,
                    attrsFromConnection,
                    rootDirectory,
                    flowEditSession);
            loader.setName(String.valueOf(i + 1));
            threads.add(loader);
            loader.start();
        }
        // The join and interrupt handling match the v1 generator, with its own error code.
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new LoadInputUnionInterruptedException(new ServerStatusInfo(
                        new TableauErrorCode(-502807774), TableauErrorSource.System, TableauStatusCode.ABORTED),
                        excelInputUnion.getName());
            }
        }
        for (ExcelFileFieldsLoaderV2 thread : threads) {
            excelInputUnionInputs.putAll(thread.getExcelInputUnionInputs());
            errorOnLoadFiles.putAll(thread.getErrorOnLoadFiles());
        }
        // getting the matched sheets for every file
        for (InputUnionInputPresModel filePres : matchedFiles) {
            String filePath = filePres.getFileName();
            if (excelInputUnionInputs.containsKey(filePath)) {
                for (ExcelInputUnionInput input : excelInputUnionInputs.get(filePath)) {
                    sheetInputs.add(input);
                    // A new model is copied from the file's model for each sheet, so setting the
                    // sheet name never changes the shared file model.
                    matchedSheetInputs.add(new InputUnionInputPresModel(filePres).setSheetName(input.tableName));
                }
            }
        }
        s_logger.info("generateExcelInputUnionInputs done matching and loading fields");
    }

    /**
     * Turns the node's list of sheet-to-file maps into a map from file to the set of its excluded
     * sheet names. For example, [{S1: a.xlsx}, {S2: a.xlsx}, {S1: b.xlsx}] becomes {a.xlsx: {S1,
     * S2}, b.xlsx: {S1}}. A null list gives an empty map.
     */
    private Map<String, Set<String>> getExcludedSheetsAndFiles(com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion excelInputUnion) {
        Map<String, Set<String>> excludedSheetsAndFiles = new HashMap<>();
        List<Map<String, String>> excludedSheetsAndFilesList =
                (List<Map<String, String>>) invokeInputUnionMethod(excelInputUnion, "getExcludedSheetsAndFiles");
        if (excludedSheetsAndFilesList != null) {
            for (Map<String, String> sheetFilesMap : excludedSheetsAndFilesList) {

                for (Map.Entry<String, String> sheetFile : sheetFilesMap.entrySet()) {
                    String fileName = sheetFile.getValue();
                    String sheetName = sheetFile.getKey();
                    // The first sheet seen for a file creates that file's set. Later sheets are
                    // added to it, and a repeated sheet name is absorbed by the set.
                    if (excludedSheetsAndFiles.containsKey(fileName)) {
                        excludedSheetsAndFiles.get(fileName).add(sheetName);
                    } else {
                        Set<String> sheetSet = new HashSet<>();
                        sheetSet.add(sheetName);
                        excludedSheetsAndFiles.put(fileName, sheetSet);
                    }
                }
            }
        }
        return excludedSheetsAndFiles;
    }
}
