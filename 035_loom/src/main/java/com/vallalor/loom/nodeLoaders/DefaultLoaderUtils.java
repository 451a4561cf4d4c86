package com.vallalor.loom.nodeLoaders;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.vallalor.loom.common.OsUtils;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadRelational;
import com.vallalor.loom.doc.fileformat.v1.LoadSql;
import com.vallalor.loom.doc.fileformat.v1.Relation;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.utils.ColumnNameUtils;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.utils.NetworkPathHelper;
import com.vallalor.minerva.utils.Table;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for input loaders: field reconciliation after sampling, source path resolution,
 * table name matching and node construction.
 */
public class DefaultLoaderUtils {

    private static Logger s_logger = LoggerFactory.getLogger(DefaultLoaderUtils.class);
    /**
     * findTableName checks these case-sensitively, so "CSV" is not treated as a text extension.
     */
    public static final Set<String> textFileExtensions = Sets.newHashSet("txt", "csv", "tab", "tsv");

    /**
     * Compare existing input union node fields with new union node fields got from sampling.
     * If a field with the same name exists and has an original data type, use the existing field,
     * else use newly sampled field.
     *
     * @param inputUnionNode An input union node with new sampled fields.
     * @param parameters Map of the parameter scopes
     * @param oldInputUnionFields field list of existing input union node.
     */
    public static void reserveChangedFields(InputNode inputUnionNode,
                                            ParameterScope parameters,
                                            List<FieldParameter> oldInputUnionFields)
    {
        // Old fields are keyed by resolved name. If two old fields share a name, the later one
        // wins.
        Map<String, FieldParameter> oldInputUnionFieldMap = new HashMap<>();
        // Null field lists on either side are treated as empty.
        List<FieldParameter> inputUnionFields = (inputUnionNode.getFields() != null) ? inputUnionNode.getFields() : new ArrayList<>();
        for (FieldParameter fieldParameter : (oldInputUnionFields != null) ? oldInputUnionFields : new ArrayList<FieldParameter>()) {
            oldInputUnionFieldMap.put(fieldParameter.getName().getValue(parameters), fieldParameter);
        }

        List<FieldParameter> finalInputUnionFields = new ArrayList<>();
        for (int i = 0; i < inputUnionFields.size(); i++) {
            // todo use id and name for comparison
            String fieldName =  inputUnionFields.get(i).getName().getValue(parameters);
            FieldParameter oldFieldParameter = oldInputUnionFieldMap.get(fieldName);

            // The newly sampled field is not compared with the existing field; the existing field type is kept.
            if (oldFieldParameter != null
                    && inputUnionNode.getOriginalDataTypes() != null
                    && inputUnionNode.getOriginalDataTypes().get(fieldName) != null)
            {
                // The old field is kept only when it exists and the node has a non-null original
                // data type under that name.
                finalInputUnionFields.add(oldFieldParameter);
            } else {
                finalInputUnionFields.add(inputUnionFields.get(i));
            }
        }
        // When no newly sampled fields are available, keep the existing fields
        // that still have an original data type
        if (inputUnionFields.size() == 0
                && oldInputUnionFields != null
                && inputUnionNode.getOriginalDataTypes() != null
        )
        {
            // Old field order is kept. With null original data types this block is skipped and the
            // node ends up with no fields.
            for (FieldParameter oldField : oldInputUnionFields) {
                if (inputUnionNode.getOriginalDataTypes().get(oldField.getName().getValue(parameters)) != null) {
                    finalInputUnionFields.add(oldField);
                }
            }
        }

        // Fields are always replaced, with an empty list when nothing qualifies.
        inputUnionNode.setFields(finalInputUnionFields);
    }

    // Returns the absolute path to the directory to be used during document execution.
    // i.e., the connection used by LRO after translating the connection attrs with
    // the user-specified connection attributes
    public static String getSourceDirectoryAbsolutePathStringFromAttrs(Map<String, String> connectionAttributes)
            throws LangUserException {
        // Missing keys give null, which getSourceAbsolutePathString returns unchanged.
        String flowFilePath = connectionAttributes.get(LoomFileUtils.LOCAL_FLOW_FILE_PATH_ATTR);
        String sourceDirectoryName = connectionAttributes.get("directory");
        return getSourceAbsolutePathString(flowFilePath, sourceDirectoryName);
    }

    public static String getSourceFileAbsolutePathStringFromAttrs(Map<String, String> existingAttrs)
            throws LangUserException {
        String flowFilePath = existingAttrs.get(LoomFileUtils.LOCAL_FLOW_FILE_PATH_ATTR);
        String dataSourceFileName = existingAttrs.get("filename");
        return getSourceAbsolutePathString(flowFilePath, dataSourceFileName);
    }

    /**
     * The second argument may be a directory or a file name.
     */
    private static String getSourceAbsolutePathString(String flowFilePath, String sourceDirectoryName)
            throws LangUserException {
        // When either value is null or empty, the name comes back untouched, even if it is null or
        // relative.
        if (StringUtils.isEmpty(flowFilePath) || StringUtils.isEmpty(sourceDirectoryName)) {
            return sourceDirectoryName;
        }
        // Absolute path directly return
        if (new File(sourceDirectoryName).isAbsolute()) {
            return sourceDirectoryName;
        } else {
            // Combine flow path and source directory if is relative path.
            if (StringUtils.isBlank(flowFilePath)) {
                String errorMsg = "Flow file path attr not specified but source directory is using relative path";
                ServerStatusInfo serverStatusInfo = new ServerStatusInfo(
                        new TableauErrorCode(-416204271),
                        TableauErrorSource.Client,
                        TableauStatusCode.INVALID_ARGUMENT);
                s_logger.error("{} ({})", errorMsg, serverStatusInfo);
                throw new LangUserException(serverStatusInfo, errorMsg);
            }
            // Relative to the flow file's directory. Flow /data/flows/a.tfl and source "in" give
            // /data/flows/in.
            String flowFileDirectory = new File(flowFilePath).getAbsoluteFile().getParent();
            s_logger.info(String.format(
                    "Getting absolute path of source directory by combining paths of tfl file directory %s and source directory %s",
                    flowFileDirectory,
                    sourceDirectoryName));
            // toAbsolutePath does not normalize, so ".." segments stay in the result.
            return Paths.get(flowFileDirectory, sourceDirectoryName).toAbsolutePath().toString();
        }
    }

    /**
     * Get the source file representation and table name that are used in LOD optimizer for that file.
     *
     * @param sourceFile input source file
     */
    public static String findTableName(File sourceFile) {
        String sanitizedFileName = sourceFile.getName();
        // Only the last dot counts as the extension. "sales.csv" gives "[sales#csv]", and
        // "q]x.xlsx" gives "[q]]x.xlsx]".
        int ind = sanitizedFileName.lastIndexOf('.');
        if (ind >= 0) {
            String extension = sanitizedFileName.substring(ind + 1);
            if (textFileExtensions.contains(extension)) {
                // Text files
                sanitizedFileName = new StringBuilder(sanitizedFileName).replace(ind, ind + 1, "#").toString();
            }
        }
        // Escape ']' for table name
        sanitizedFileName = sanitizedFileName.replace("]", "]]");
        return "[" + sanitizedFileName + "]";
    }

    public static Map<String, String> deepCopyConnectionAttributes(Map<String, String> connectionAttrs) {
        // Collectors.toMap throws NullPointerException on a null value. Keys and string values are
        // shared with the source map.
        return connectionAttrs.entrySet().stream().collect(
                Collectors.toMap(x -> x.getKey(), x -> x.getValue())
        );
    }

    /**
     * Copy the connection attributes without the local flow file path attribute.
     * The given map must not be null or empty.
     * @param existingAttrs existing connection attributes
     * @return a new map without the local flow file path attribute
     */
    public static Map<String, String> stripLocalFlowFilePathAttribute(Map<String, String> existingAttrs) {
        Preconditions.checkNotNull(existingAttrs, "Connection Attributes must not be null");
        Preconditions.checkArgument(!existingAttrs.isEmpty(), "Connection Attributes must not be empty");
        // The copy leaves the caller's map unchanged.
        Map<String, String> connectionAttributes = new HashMap<>(existingAttrs);
        connectionAttributes.remove(LoomFileUtils.LOCAL_FLOW_FILE_PATH_ATTR);
        return connectionAttributes;
    }

    /**
     * Check if path1 normalized starts with path2 normalized
     */
    private static boolean normalizedPathStartsWith(String path1, String path2) {
        // NFC makes a precomposed accented letter and its base-plus-combining form compare equal.
        // The check is a plain string prefix, not a path-segment comparison.
        String normalizedPath1 = Normalizer.normalize(path1, Normalizer.Form.NFC);
        String normalizedPath2 = Normalizer.normalize(path2, Normalizer.Form.NFC);
        return normalizedPath1.startsWith(normalizedPath2);
    }

    /**
     * Starts from a copy of the global attributes. The union node's directory replaces "directory"
     * only when the global directory starts with it. Global /data/sales/jan and union /data/sales
     * give /data/sales.
     */
    public static Map<String, String> getCombinedConnectionAttributes(Map<String, String> globalConnectionAttrs, LoadInputUnion inputUnion, ParameterScope parameterScope) {
        Map<String, String> copiedAttrs = DefaultLoaderUtils.deepCopyConnectionAttributes(globalConnectionAttrs);
        String directoryFromUnionNode = DefaultLoaderUtils.getDirectoryFromConnectionAttributes(inputUnion.getConnectionAttributes(parameterScope));
        String directoryFromGlobalConnection = DefaultLoaderUtils.getDirectoryFromConnectionAttributes(globalConnectionAttrs);
        if (StringUtils.isNotEmpty(directoryFromGlobalConnection) &&
                StringUtils.isNotEmpty(directoryFromUnionNode) &&
                normalizedPathStartsWith(directoryFromGlobalConnection, directoryFromUnionNode)) {
            copiedAttrs.put("directory", directoryFromUnionNode);
        }
        return copiedAttrs;
    }

    /**
     * Get the absolute 'directory', or the parent directory of an absolute 'filename'
     */
    private static String getDirectoryFromConnectionAttributes(Map<String, String> connectionAttrs) {
            // Linux network paths are translated first, so the absolute-path checks apply to the
            // translated form.
            Map<String, String> translatedConnectionAttrs = NetworkPathHelper.translateLinuxNetworkPaths(connectionAttrs);
            String directory = null;

            // Handle directory (with direct file attribute fallback)
            if (translatedConnectionAttrs.containsKey("directory")  &&
                    Paths.get(translatedConnectionAttrs.get("directory")).isAbsolute()) {
                directory = translatedConnectionAttrs.get("directory");
            } else if (translatedConnectionAttrs.containsKey("filename")) {
                // Fallback to handle when file is specified directly in the filename attribute
                // we want to explore the parent folder here
                String fileName = translatedConnectionAttrs.get("filename");
                if (Paths.get(fileName).isAbsolute()) {
                    directory = Paths.get(fileName)
                            .getParent()
                            .toString();
                }
            }

        // Null when neither attribute yields an absolute path.
        return directory;
    }

    public static List<String> getMatchedTableNames(List<Table> tables, String tablePattern,
                                                    boolean isInclusivePattern, boolean useCaption,
                                                    Map<String, String> nameCaptionMap) {
        // Case-insensitive, and matches() requires the whole name to match, not a substring.
        Pattern compiledPattern = PatternUtils.buildCaseInsensitivePattern(tablePattern);
        List<String> matchedTables = new ArrayList<>();
        for (Table table : tables) {
            String fullTableName = table.getName();
            // Uses the last bracketed part: "[dbo].[Orders]" gives "Orders".
            String matchingName = getTableName(fullTableName);
            // Named ranges and found tables are skipped in both inclusive and exclusive modes.
            if (Table.TablePillIcon.NamedRange.equals(table.getIcon()) ||
                    Table.TablePillIcon.FoundTable.equals(table.getIcon())) {
                continue;
            }
            if (useCaption) {
                matchingName = table.getCaption();
            }
            Matcher matcher = compiledPattern.matcher(matchingName);
            // In exclusive mode, tables whose name does not match are kept.
            boolean matched = isInclusivePattern ? matcher.matches() : !matcher.matches();
            if (matched) {
                // nameCaptionMap must be mutable. It maps each kept full name to the name or
                // caption it was matched on.
                nameCaptionMap.put(fullTableName, matchingName);
                matchedTables.add(fullTableName);
            }
        }
        return matchedTables;
    }

    /**
     * Retrieve table name from full table name.
     * The table name will be inside the last surrounding square brackets.
     */
    private static String getTableName(String fullTableName) {
        int st = fullTableName.lastIndexOf('[');
        int ed = fullTableName.lastIndexOf(']');
        // Without brackets, or with ']' before the last '[', the result is "".
        return (st < ed) ? fullTableName.substring(st + 1, ed) : "";
    }

    public static LoadExcel createLoadExcelNode(String nodeId, String connectionId,
                                                Map<String, String> connectionAttributes,
                                                Relation relation) {
        LoadRelational relationalNode = createLoadRelationalNode(nodeId, connectionId, connectionAttributes, relation, true);
        return new LoadExcel(relationalNode);
    }

    public static LoadSql createLoadSqlNode(String nodeId, String connectionId,
                                            Map<String, String> connectionAttributes,
                                            Relation relation) {
        LoadRelational relationalNode = createLoadRelationalNode(nodeId, connectionId, connectionAttributes, relation, false);
        return new LoadSql(relationalNode);
    }

    private static LoadRelational createLoadRelationalNode(String nodeId, String connectionId,
                                                           Map<String, String> connectionAttributes,
                                                           Relation relation, boolean isExcel) {
        // TODO: This should be independent of plugin so remove UI values like below
        String nodeName = UUID.randomUUID().toString();
        Node node;
        if (isExcel) {
            node = new LoadExcel()
                .setId(nodeId)
                .setName(nodeName)
                .setBaseType(NodeBaseType.input);
        } else {
            node = new LoadSql()
                .setId(nodeId)
                .setName(nodeName)
                .setBaseType(NodeBaseType.input);
        }
        // The casts rely on LoadExcel and LoadSql being both InputNode and LoadRelational. The
        // setters return base types, so each result is cast back.
        InputNode inputNode = (InputNode) node;
        inputNode = (InputNode) inputNode.setConnectionId(connectionId);
        inputNode = (InputNode) inputNode.setConnectionAttributes(connectionAttributes);
        LoadRelational relationalNode = (LoadRelational) inputNode;
        relationalNode = relationalNode.setRelation(relation);
        return relationalNode;
    }

    /**
     * Given an input node, record any fields with restricted names.
     * The key is the field name, and the value the uniquified replacement name.
     */
    public static InputNode addRestrictedFields(Node node) throws MaestroDocumentException {
        // Throws ClassCastException if the node is not an InputNode.
        InputNode inputNode = (InputNode) node;

        List<FieldParameter> fields = inputNode.getFields();
        // Null or empty fields return early, leaving any existing restricted fields unchanged.
        if (fields == null || fields.isEmpty())
        {
            return inputNode;
        }
        Map<String, String> restrictedFields = new HashMap<>();

        // Get a list of reserved field names to pass to a uniquifier function so
        // that we don't duplicate field names
        Set<String> reservedFieldNames = new HashSet<>();
        // All current names are collected before any replacement is generated, so a replacement is
        // chosen against every existing field name.
        for (FieldParameter fieldParam : fields)
        {
            // Names are resolved with ParameterScope.EMPTY, without any parameter values.
            String fieldName =  fieldParam.getName().getValue(ParameterScope.EMPTY);
            reservedFieldNames.add(fieldName);

        }

        for (FieldParameter fieldParam : fields)
        {
            // Restricted field names are mapped to a unique replacement name
            String fieldName =  fieldParam.getName().getValue(ParameterScope.EMPTY);
            if (RestrictedFieldNames.isRestrictedFieldName(fieldName)) {
                String unrestrictedFieldName = ColumnNameUtils.uniquifyColumnName(fieldName, reservedFieldNames);
                restrictedFields.put(fieldName, unrestrictedFieldName);
            }
        }
        // Replaces any previous map, with an empty one when no name is restricted.
        inputNode.setRestrictedFields(restrictedFields);
        return inputNode;
    }

    public static String getFileRelativePath(String root, String absolutePath) {
        // Only root is checked. A null absolutePath fails in Paths.get.
        Preconditions.checkArgument(root != null);
        Preconditions.checkArgument(!root.isEmpty());

        Path rootPath = Paths.get(root);
        Path fileAbstracPath = Paths.get(absolutePath);
        // Both paths must be absolute or both relative, or relativize throws
        // IllegalArgumentException. Root /data and /data/in/a.csv give in/a.csv.
        String relativePath = rootPath.relativize(fileAbstracPath).toFile().getPath();
        relativePath = OsUtils.makeSlashesUnique(relativePath);

        return relativePath;
    }
}
