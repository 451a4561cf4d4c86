/*
 * Takes excel file paths from a queue shared with other loader threads. For each file it connects,
 * lists the sheets, keeps the sheets that match the sheet pattern and are not excluded, and loads
 * each kept sheet's fields into a new LoadExcel node. Each thread keeps its results in two maps:
 * built union inputs keyed by absolute path, and load errors keyed by the path relative to the
 * root directory. A file whose path equals the connection's filename attribute reuses the union's
 * connection; any other file gets a fresh connection id and attributes, and that per-file
 * connection is closed when the file ends with no loaded sheet. A failure on one file or sheet is
 * logged and skipped, so the loop goes on to the next path.
 */
package com.vallalor.loom.nodeLoaders;

import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.security.SecurityAwareThread;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.ExcelInputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v1.Relation;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.utils.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Thread that takes excel files from a shared queue and loads the fields of their matching sheets.
 * The existing connection is reused when a file is the one the connection points to;
 * otherwise a new excel connection is opened for the file.
 */
public class ExcelFileFieldsLoader extends SecurityAwareThread {

    private static Logger s_logger = LoggerFactory.getLogger(ExcelFileFieldsLoader.class);
    private static final String EXCEL_CONNECTION_CLASS = "excel-direct";

    /**
     * Shared with other threads; poll removes each path, so only one thread handles it, and the
     * loop ends once the queue is empty.
     */
    private final ConcurrentLinkedQueue<String> clqFiles;
    private final LoadFileInputUnion excelInputUnion;
    /**
     * Base attributes, copied for every file; their filename entry decides which file may reuse
     * the existing connection.
     */
    private final Map<String, String> attrsFromConnection;
    private final String sheetPattern;
    private final boolean isInclusiveSheetPattern;
    private final String rootDirectory;
    // Map relative path to set of excluded sheet names
    private final Map<String, Set<String>> excludedSheetsAndFiles;
    /**
     * Built sheets per file, keyed by absolute path. A file whose matched sheets were all excluded
     * or all failed still gets an entry with an empty list, while files skipped earlier get none.
     */
    private Map<String, List<ExcelInputUnionInput>> excelInputUnionInputs = new HashMap<>();
    /**
     * Relative path to message, filled for connect or list failures and for empty files only; a
     * file with no matching sheet is not recorded here.
     */
    private Map<String, String> errorOnLoadFiles = new HashMap<>();

    private final FlowEditSession flowEditSession;

    private final Map<String, String> contextMap;

    public ExcelFileFieldsLoader(
        ConcurrentLinkedQueue<String> clqFiles,
        LoadFileInputUnion excelInputUnion,
        Map<String, String> attrsFromConnection,
        String sheetPattern,
        boolean isInclusiveSheetPattern,
        String rootDirectory,
        Map<String, Set<String>> excludedSheetsAndFiles,
        FlowEditSession flowEditSession) {

        this.clqFiles = clqFiles;
        this.excelInputUnion = excelInputUnion;
        this.attrsFromConnection = attrsFromConnection;
        this.sheetPattern = sheetPattern;
        this.isInclusiveSheetPattern = isInclusiveSheetPattern;
        this.rootDirectory = rootDirectory;
        this.excludedSheetsAndFiles = excludedSheetsAndFiles;
        this.flowEditSession = flowEditSession;

        // Obtain a copy of the current diagnostic context map (i.e. MDCAdapter) and
        // bind it to the Runnable's thread such that the log message will use the correct MDC variables.
        contextMap = MDC.getCopyOfContextMap();
    }

    @Override
    public void runInSecurityContext() {
        // We must bind the correct diagnostic context map to this thread so that diagnostics messages have the
        // correct MDC variables.
        MDC.setContextMap(contextMap);

        // A null queue means there is nothing to load, so the thread returns at once.
        if (clqFiles == null) {
            return;
        }
        // With no filename attribute, the empty default only equals an empty queued path, so in
        // practice every file opens its own connection.
        String fileInConn = attrsFromConnection.getOrDefault("filename", "");
        String absolutePath;
        while ((absolutePath = clqFiles.poll()) != null) {
            String fileRelativePath = DefaultLoaderUtils.getFileRelativePath(rootDirectory, absolutePath);
            s_logger.info(
                String.format("Thread %s handles excel file: %s", this.getName(), absolutePath));
            // Copied per file so that the class and filename overrides below never change
            // attrsFromConnection or carry over to the next file.
            Map<String, String> excelFileConnectionAttrs = new HashMap<>(attrsFromConnection);
            String excelFileConnectionId = excelInputUnion.getConnectionId();

            // Example: with filename /data/a.xlsx in the connection, polling /data/a.xlsx reuses
            // the union's connection id, while /data/b.xlsx gets a random UUID, class excel-direct
            // and filename /data/b.xlsx.
            boolean reuseConn = fileInConn.equals(absolutePath);
            if (!reuseConn) {
                excelFileConnectionId = UUID.randomUUID().toString();
                excelFileConnectionAttrs.put("class", EXCEL_CONNECTION_CLASS);
                excelFileConnectionAttrs.put("filename", absolutePath);
            }

            SimpleConnectionMetadataProvider metadataProvider = new SimpleConnectionMetadataProvider(excelFileConnectionId,
                excelFileConnectionAttrs);

            ConnectToServerResultPresModel presModel = null;
            List<Table> tables;
            try {
                // A temporary union that carries only the chosen connection id is passed to both
                // provider calls.
                LoadExcelInputUnion tmpUnion = new LoadExcelInputUnion().setConnectionId(excelFileConnectionId);
                // Connecting comes before listing, and presModel is assigned only if this call
                // returns, which the catch block uses to tell whether a connection was opened.
                presModel = metadataProvider.getConnectToServerResult(tmpUnion, excelFileConnectionAttrs,
                    flowEditSession, ParameterScope.EMPTY);
                tables = metadataProvider.getListTables(tmpUnion, flowEditSession, ParameterScope.EMPTY);
            } catch (LoomException | MinervaRuntimeException e) {
                // log error & skip the excel file, the goal is to avoid having everything failing due to an excel file failing.
                String errorMsg = String.format("Error for loading tableInfos from excel file: %s.\n Error msg: \n %s", absolutePath, e.getMessage());
                s_logger.info(errorMsg);
                errorOnLoadFiles.put(fileRelativePath, e.getMessage());
                // presModel is still null when the connect call itself threw, so there is nothing
                // to close; the union's own reused connection is never closed here.
                if (!reuseConn && presModel != null) {
                    SimpleConnectionMetadataProvider.closeConnection(excelFileConnectionId, flowEditSession);
                }
                continue;
            }

            // A null result or a file with zero sheets is recorded as an empty file instead of
            // being thrown.
            if (presModel == null || tables == null || tables.size() == 0) {
                String msg = String.format("Can't load the excel file: %s. The file is empty.", absolutePath);
                s_logger.info(msg);
                errorOnLoadFiles.put(fileRelativePath, msg);
                if (!reuseConn) {
                    SimpleConnectionMetadataProvider.closeConnection(excelFileConnectionId, flowEditSession);
                }
                continue;
            }
            Map<String, String> matchedSheetNameCaptionMap = new HashMap<>();
            // Returns the sheet names accepted by the pattern and the inclusive flag, and fills
            // matchedSheetNameCaptionMap from each name to its caption, which the exclusion check
            // and the result both use.
            List<String> matchedSheets = DefaultLoaderUtils.getMatchedTableNames(tables, sheetPattern, isInclusiveSheetPattern,
                true, matchedSheetNameCaptionMap);
            // No matching sheet is only logged; it is not added to errorOnLoadFiles.
            if (matchedSheets.size() == 0) {
                String msg = String.format("No sheet matched in excel file: %s,\nusing sheet pattern: %s", absolutePath, sheetPattern);
                s_logger.info(msg);
                if (!reuseConn) {
                    SimpleConnectionMetadataProvider.closeConnection(excelFileConnectionId, flowEditSession);
                }
                continue;
            }
            List<ExcelInputUnionInput> unionInputs = new ArrayList<>();
            for (String sheetName : matchedSheets) {
                String sheetNameCaption = matchedSheetNameCaptionMap.get(sheetName);
                // Exclusions are looked up by relative path and compared with the sheet caption,
                // not the internal sheet name.
                if (excludedSheetsAndFiles.containsKey(fileRelativePath) && excludedSheetsAndFiles.get(fileRelativePath).contains(sheetNameCaption)) {
                    continue;
                }
                Relation relation = new Relation();
                relation.setType(Relation.Type.Table);
                relation.setTable(new StringParameter(sheetName));
                // Each kept sheet becomes its own LoadExcel node under the union's id, using the
                // connection attributes returned by the connect step.
                LoadExcel excelNode = DefaultLoaderUtils.createLoadExcelNode(excelInputUnion.getId(),
                    excelFileConnectionId, presModel.connectionAttributes, relation);
                // Each node gets a fresh random id, so no two sheets or files share one.
                excelNode.setId(UUID.randomUUID().toString());
                try {
                    // Only the field list, the left side of the pair, is kept; the keys are
                    // dropped.
                    List<FieldParameter> fields = metadataProvider.getFieldsAndKeys(
                            excelNode, ParameterScope.EMPTY, flowEditSession).getLeft();
                    excelNode.setFields(fields);
                    ExcelInputUnionInput unionInput = new ExcelInputUnionInput(excelNode, fileRelativePath, sheetNameCaption);
                    unionInputs.add(unionInput);
                } catch (Exception e) {
                    s_logger.info(String.format("Skip the sheet: %s from excel file: %s. Error msg: %s.",
                        sheetName, absolutePath, e.getMessage()));
                }
            }
            excelInputUnionInputs.put(absolutePath, unionInputs);
            // With no loaded sheet, nothing refers to a per-file connection any more.
            if (unionInputs.size() == 0 && !reuseConn) {
                // No sheet of this file was loaded, so close its per-file connection here
                SimpleConnectionMetadataProvider.closeConnection(excelFileConnectionId, flowEditSession);
            }
        }
    }

    /**
     * Returns the map itself, not a copy; entries are added as each file finishes.
     */
    public Map<String, List<ExcelInputUnionInput>> getExcelInputUnionInputs() {
        return excelInputUnionInputs;
    }

    /**
     * Returns the map itself, not a copy, keyed by relative path.
     */
    public Map<String, String> getErrorOnLoadFiles() {
        return errorOnLoadFiles;
    }
}
