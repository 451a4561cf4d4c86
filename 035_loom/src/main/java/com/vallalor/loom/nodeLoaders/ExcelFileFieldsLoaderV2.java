/*
 * Takes per-file input descriptors from a shared queue. For each one it connects to the excel
 * file, turns each plain sheet into a sheet descriptor named by its caption, applies the union's
 * sheet filters, and loads the fields of each remaining sheet into a new LoadExcel node. Before
 * anything else, the descriptor's file name is rewritten to the path relative to the root
 * directory, and that relative path keys both result maps. Only a file equal to the connection's
 * filename attribute reuses the union's connection id; every other file gets a random id with
 * excel-direct attributes. A failure on one file or sheet is logged and skipped, so the rest of
 * the queue is still processed.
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
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v1.Relation;
import com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.loom.unionFilter.FileFilterUtils;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.utils.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class ExcelFileFieldsLoaderV2 extends SecurityAwareThread {
    private static Logger s_logger = LoggerFactory.getLogger(ExcelFileFieldsLoaderV2.class);
    private static final String EXCEL_CONNECTION_CLASS = "excel-direct";

    /**
     * Shared between threads; poll hands each descriptor to only one thread. Its file name is
     * absolute when queued and is overwritten with the relative path.
     */
    private final ConcurrentLinkedQueue<InputUnionInputPresModel> clqInputFiles;
    private final LoadExcelInputUnion inputUnion;
    private final Map<String, String> attrsFromConnection;
    private final String rootDirectory;
    /**
     * Keyed by relative path. Files skipped before the sheet loop get no entry, while a file whose
     * sheets all failed gets an empty list.
     */
    private final Map<String, List<ExcelInputUnionInput>> excelInputUnionInputs = new HashMap<>();
    /**
     * Relative path to message, filled for connect or list failures and empty files only.
     */
    private final Map<String, String> errorOnLoadFiles = new HashMap<>();

    private final FlowEditSession flowEditSession;
    private final Map<String, String> contextMap;

    public ExcelFileFieldsLoaderV2(
        ConcurrentLinkedQueue<InputUnionInputPresModel> clqInputFiles,
        LoadExcelInputUnion inputUnion,
        Map<String, String> attrsFromConnection,
        String rootDirectory,
        FlowEditSession flowEditSession) {

        this.clqInputFiles = clqInputFiles;
        this.inputUnion = inputUnion;
        this.attrsFromConnection = attrsFromConnection;
        this.rootDirectory = rootDirectory;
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
        if (clqInputFiles == null) {
            return;
        }
        // With no filename attribute, the empty default only equals an empty queued path, so in
        // practice each file opens its own connection.
        String fileInConn = attrsFromConnection.getOrDefault("filename", "");
        InputUnionInputPresModel inputFile;
        while ((inputFile = clqInputFiles.poll()) != null) {

            String absolutePath = inputFile.getFileName();
            String fileRelativePath = DefaultLoaderUtils.getFileRelativePath(rootDirectory, absolutePath);
            // Mutates the queued descriptor itself, so from here on it holds the relative path,
            // while absolutePath is still used for the connection and the logs.
            inputFile.setFileName(fileRelativePath);

            s_logger.info(
                String.format("Thread %s handles excel file: %s", this.getName(), absolutePath));
            // Copied per file so that the class and filename overrides never change
            // attrsFromConnection or carry over to the next file.
            Map<String, String> excelFileConnectionAttrs = new HashMap<>(attrsFromConnection);

            String excelFileConnectionId = inputUnion.getConnectionId();
            // Example: with filename /data/a.xlsx in the connection, /data/a.xlsx reuses the
            // union's id, while /data/b.xlsx gets a random UUID, class excel-direct and filename
            // /data/b.xlsx.
            boolean reuseConn = fileInConn.equals(absolutePath);

            if (!reuseConn) {
                excelFileConnectionId = UUID.randomUUID().toString();
                excelFileConnectionAttrs.put("class", EXCEL_CONNECTION_CLASS);
                excelFileConnectionAttrs.put("filename", absolutePath);
            }

            SimpleConnectionMetadataProvider metadataProvider = new SimpleConnectionMetadataProvider(excelFileConnectionId,
                excelFileConnectionAttrs);

            ConnectToServerResultPresModel presModel;
            List<Table> tables;
            try {
                // Both provider calls receive a temporary union of the v1 type that holds only the
                // chosen connection id, not inputUnion itself.
                com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion tmpUnion = new com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion().setConnectionId(excelFileConnectionId);
                presModel = metadataProvider.getConnectToServerResult(tmpUnion, excelFileConnectionAttrs,
                    flowEditSession, ParameterScope.EMPTY);
                tables = metadataProvider.getListTables(tmpUnion, flowEditSession, ParameterScope.EMPTY);
            } catch (LoomException | MinervaRuntimeException e) {
                // log error & skip the excel file, the goal is to avoid having everything failing due to an excel file failing.
                String errorMsg = String.format("Error for loading tableInfos from excel file: %s.\n Error msg: \n %s", absolutePath, e.getMessage());
                s_logger.info(errorMsg);
                errorOnLoadFiles.put(fileRelativePath, e.getMessage());
                // The file is skipped with its message recorded, and the loop moves on to the next
                // descriptor.
                continue;
            }

            // A null result or zero sheets is recorded as an empty file instead of being thrown.
            if (presModel == null || tables == null || tables.size() == 0) {
                String msg = String.format("Can't load the excel file: %s. The file is empty.", absolutePath);
                s_logger.info(msg);
                errorOnLoadFiles.put(fileRelativePath, msg);
                continue;
            }

            int size = tables.size();
            // Sheet descriptors carry captions, which is what the filters see, while the relation
            // needs the full table name; this map turns a caption back into that name.
            Map<String, String> captionNameMap = new HashMap<>(size);
            List<InputUnionInputPresModel> sheetInputs = new ArrayList<>(size);
            for(Table table : tables) {
                var fullTableName = table.getName();
                var matchingName = table.getCaption();
                // Each sheet descriptor is a copy of the file's descriptor with the table caption
                // set as its sheet name.
                var sheet = new InputUnionInputPresModel(inputFile).setSheetName(matchingName);
                // Skip NamedRange and FoundTable entries.
                if(Table.TablePillIcon.NamedRange.equals(table.getIcon())
                    || Table.TablePillIcon.FoundTable.equals(table.getIcon())) {}
                else {
                    // Only tables that are neither named ranges nor found tables reach this
                    // branch, so only those are offered to the filters.
                    captionNameMap.put(matchingName, fullTableName);
                    sheetInputs.add(sheet);
                }
            }
            // Applies the union's sheet filters to the caption-named descriptors; whatever remains
            // in sheetInputs afterwards is what gets loaded.
            FileFilterUtils.filterInputs(sheetInputs, inputUnion.getInputSheetFilters());

            // No remaining sheet is not an error: it is only logged, and the per-file connection is
            // closed; the union's own connection, when reused, stays open.
            if (sheetInputs.size() == 0) {
                // The filters are joined by their string form, only for the log message.
                var filtersToString = new StringBuilder();
                inputUnion.getInputSheetFilters().forEach(filtersToString::append);
                String msg = String.format("No sheet matched in excel file: %s,\nusing sheet filters: %s", absolutePath, filtersToString);
                s_logger.info(msg);
                if (!reuseConn) {
                    SimpleConnectionMetadataProvider.closeConnection(excelFileConnectionId, flowEditSession);
                }
                continue;
            }

            List<ExcelInputUnionInput> unionInputs = new ArrayList<>();
            for (InputUnionInputPresModel sheet : sheetInputs) {
                String sheetNameCaption = sheet.getSheetName();
                // The caption that survived filtering is mapped back to the full table name for
                // the relation.
                String sheetName = captionNameMap.get(sheetNameCaption);
                Relation relation = new Relation();
                relation.setType(Relation.Type.Table);
                relation.setTable(new StringParameter(sheetName));
                // Each sheet becomes its own LoadExcel node under the union's id, using the
                // connection attributes returned by the connect step.
                LoadExcel excelNode = DefaultLoaderUtils.createLoadExcelNode(inputUnion.getId(),
                    excelFileConnectionId, presModel.connectionAttributes, relation);
                // A fresh random id per node keeps sheets from different files distinct.
                excelNode.setId(UUID.randomUUID().toString());
                try {
                    // Only the field list, the left side of the pair, is kept.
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
            // Stored under the relative path even when the list is empty because every sheet
            // failed.
            excelInputUnionInputs.put(fileRelativePath, unionInputs);
        }
    }

    /**
     * Returns the map itself, not a copy.
     */
    public Map<String, List<ExcelInputUnionInput>> getExcelInputUnionInputs() {
        return excelInputUnionInputs;
    }

    /**
     * Returns the map itself, not a copy.
     */
    public Map<String, String> getErrorOnLoadFiles() {
        return errorOnLoadFiles;
    }
}
