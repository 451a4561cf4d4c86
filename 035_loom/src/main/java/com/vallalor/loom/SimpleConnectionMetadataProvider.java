/*
 * Looks up connection attributes, opens connections through the native data service, and turns
 * what that service returns into flow-document field, key and table types. Attributes for a
 * connection id come first from the map given to the attribute constructor and otherwise from the
 * document's connections; an id found in neither raises InvalidConnectionReferenceException. For
 * an input node, the node's own attributes are overlaid with the connection's attributes. Every
 * connect or clone stores its non-null result in connectResults, keyed by connection id.
 * isConnected, getListTables and cloneConnection use that map to skip connecting a second time.
 * Text file metadata is read by scanning the file named by the merged "filename" attribute.
 */
package com.vallalor.loom;

import com.elverel.server.status.reporting.TableauErrorCode;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.exceptions.GetTextFileMetadataException;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadRelational;
import com.vallalor.loom.doc.fileformat.v1.Relation;
import com.vallalor.loom.doc.fileformat.v2019_1_3.ForeignKeyPerField;
import com.vallalor.loom.doc.fileformat.v2019_1_3.ForeignKeyPerNode;
import com.vallalor.loom.doc.fileformat.v2019_1_3.PrimaryKey;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.exceptions.InvalidConnectionReferenceException;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.nativeApi.INativeApi;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.vallalor.loom.utils.FieldUtils;
import com.vallalor.minerva.utils.ColumnMetadata;
import com.vallalor.minerva.utils.Constraint;
import com.vallalor.minerva.utils.Table;
import com.vallalor.minerva.utils.TableField;
import com.vallalor.minerva.utils.TextScanColumnMetadata;
import com.vallalor.minerva.utils.TextScanMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reads input metadata (fields, keys, tables, text file layout) through the native data service for
 * the connections of one flow document, or for a single connection given by its attributes.
 * Connections are opened on first use and their connect results kept.
 */
public class SimpleConnectionMetadataProvider implements ConnectionMetadataProvider {
    /** Node property keys: the per-node property map is keyed by the property's class name. */
    public static final String primaryKeyType = PrimaryKey.class.getName();
    /**
     * The key types are class names, so the property map can be looked up by the class of the key
     * property.
     */
    public static final String foreignKeyPerFieldType = ForeignKeyPerField.class.getName();
    public static final String foreignKeyPerNodeType = ForeignKeyPerNode.class.getName();
    /**
     * All three key kinds are listed here, but getFieldsAndKeys fills only the primary key entry.
     */
    public static final List<String> keysTypes =
            ImmutableList.of(primaryKeyType, foreignKeyPerFieldType, foreignKeyPerNodeType);

    /**
     * The document's connections, or an empty map for the attribute constructor, in which case
     * only givenAttributes can resolve an id.
     */
    private final Map<String, DataConnection> connections;
    /**
     * Written only by the attribute constructor, so it holds at most one entry. attributesOf
     * checks it before the document's connections.
     */
    private final Map<String, Map<String, String>> givenAttributes = new HashMap<>();
    /**
     * A concurrent map, written by connect and cloneConnection. It keeps results that carry an
     * error, and a later connect for the same id replaces the stored entry.
     */
    private final Map<String, ConnectToServerResultPresModel> connectResults = new ConcurrentHashMap<>();

    public SimpleConnectionMetadataProvider(LoomDoc loomDoc) {
        // A document without connections gets an empty map, so an unknown id ends in
        // InvalidConnectionReferenceException rather than a NullPointerException.
        this.connections = loomDoc.getConnections() != null ? loomDoc.getConnections() : new HashMap<>();
    }

    public SimpleConnectionMetadataProvider(String connectionId, Map<String, String> connectionAttributes) {
        this.connections = new HashMap<>();
        // The caller's map is stored as it is, and attributesOf returns this same object for the
        // id, so changes to it on either side are seen by both.
        this.givenAttributes.put(connectionId, connectionAttributes);
    }

    /** Closes a connection opened in the native data service for the session. */
    public static void closeConnection(String connectionId, FlowEditSession flowEditSession) {
        // Being static, this leaves every provider's connectResults as it was.
        nativeApi().removeConnection(flowEditSession, connectionId);
    }

    private static INativeApi nativeApi() {
        return NativeApiSingleton.getInstance();
    }

    @Override
    public Map<String, ConnectToServerResultPresModel> getConnectResults() {
        // Returns the live map, so callers see later connects and clones.
        return connectResults;
    }

    @Override
    public Pair<List<FieldParameter>, Map<String, NodeProperty>> getFieldsAndKeys(
            InputNode inputNode, ParameterScope parameterScope, FlowEditSession flowEditSession)
            throws InvalidConnectionReferenceException {
        String connectionId = inputNode.getConnectionId();
        // Throws InvalidConnectionReferenceException when the node's connection id is unknown.
        Map<String, String> attributes = combineAndPreferAttributesFromConnection(inputNode, parameterScope);
        String table = null;
        String customSql = null;
        // Only a relational node with a relation supplies a table name or custom SQL; any other
        // node lists fields with both set to null.
        if (inputNode instanceof LoadRelational && ((LoadRelational) inputNode).getRelation() != null) {
            Relation relation = ((LoadRelational) inputNode).getRelation();
            table = relation.getTable() != null ? relation.getTable().getValue(parameterScope) : null;
            customSql = relation.getQuery() != null ? relation.getQuery().getValue(parameterScope) : null;
        }
        List<FieldParameter> fields = new ArrayList<>();
        // A null list means no fields, and table fields that convert to null are dropped.
        List<TableField> tableFields =
                nativeApi().listTableFields(connectionId, table, customSql, attributes, flowEditSession, null);
        if (tableFields != null) {
            for (TableField tableField : tableFields) {
                FieldParameter field = FieldUtils.convertTableFieldToFieldParameter(inputNode.getId(), tableField);
                if (field != null) {
                    fields.add(field);
                }
            }
        }
        Map<String, NodeProperty> keys = new HashMap<>();
        // Constraints are looked up only when a table name is known, so a relation with only
        // custom SQL yields no keys. The database name comes from the merged "dbname" attribute.
        Constraint constraint = table == null ? null
                : nativeApi().listConstraints(flowEditSession, connectionId, attributes.get("dbname"), table, customSql, null);
        // Only primary keys are recorded; the key names are copied into a new LinkedList.
        if (constraint != null && !constraint.primaryKeys.isEmpty()) {
            keys.put(primaryKeyType, new PrimaryKey().setFieldNames(new LinkedList<>(constraint.primaryKeys)));
        }
        return Pair.of(fields, keys);
    }

    @Override
    public List<FieldParameter> getFields(LoadCsv builderLoadInput,
                                          Map<StringParameter, StringParameter> parameterBindings,
                                          FlowEditSession flowEditSession,
                                          ParameterScope parameterScope)
            throws InvalidConnectionReferenceException, GetTextFileMetadataException {
        // The parameter bindings are not used; this delegates to the three-argument overload.
        return getFields(builderLoadInput, flowEditSession, parameterScope);
    }

    /** The fields of the text file at filePath, read with the CSV node's text settings. */
    public static List<FieldParameter> getTextFileFields(LoadCsv csvNode, String filePath,
                                                         FlowEditSession flowEditSession)
            throws InvalidConnectionReferenceException, GetTextFileMetadataException {
        // The node's attributes are copied so that setting "filename" does not change the node.
        // The temporary provider then resolves the node's connection id to this map, which
        // overrides the node's own attributes when they are merged, so the scan reads filePath.
        Map<String, String> attributes = new HashMap<>(csvNode.getConnectionAttributes(ParameterScope.EMPTY));
        attributes.put("filename", filePath);
        return new SimpleConnectionMetadataProvider(csvNode.getConnectionId(), attributes)
                .getFields(csvNode, flowEditSession, ParameterScope.EMPTY);
    }

    /** The fields of a text file, with the types the native data service guessed from its content. */
    public List<FieldParameter> getFields(LoadCsv loadCsv, FlowEditSession flowEditSession,
                                          ParameterScope parameterScope)
            throws InvalidConnectionReferenceException, GetTextFileMetadataException {
        TextScanMetadata metadata = scanTextFile(loadCsv, flowEditSession, parameterScope);
        List<FieldParameter> fields = new ArrayList<>();
        // A missing scan or a scan without columns gives an empty list, and hidden columns are
        // skipped.
        if (metadata != null && metadata.getColumns() != null) {
            for (TextScanColumnMetadata column : metadata.getColumns()) {
                if (!column.getIsHidden()) {
                    fields.add(toFieldParameter(column));
                }
            }
        }
        return fields;
    }

    @Override
    public ColumnMetadata getColumnMetadata(String connectionName, String columnName, FieldType fieldType,
                                            FlowEditSession flowEditSession, ParameterScope parameterScope)
            throws InvalidConnectionReferenceException {
        // The table comes from the connection's "table" attribute, not from any node.
        Map<String, String> attributes = attributesOf(connectionName, parameterScope);
        return nativeApi().getColumnMetadata(flowEditSession, connectionName, attributes, attributes.get("table"),
                columnName);
    }

    @Override
    public CharParameter getDetectedSeparator(LoadCsv info, FlowEditSession flowEditSession,
                                              ParameterScope parameterScope) throws InvalidConnectionReferenceException {
        TextScanMetadata metadata = scanTextFile(info, flowEditSession, parameterScope);
        // Returns null when the scan returned nothing or detected no column delimiter.
        return metadata == null || metadata.getColumnDelimiter() == null
                ? null : new CharParameter(metadata.getColumnDelimiter());
    }

    @Override
    public List<Table> getListTables(LoadInputUnion loadExcelInput, FlowEditSession flowEditSession,
                                     ParameterScope parameterScope) throws InvalidConnectionReferenceException {
        String connectionId = loadExcelInput.getConnectionId();
        // Connects only when no error-free result is stored for this id. Tables are then listed
        // with every filter argument null.
        if (!isConnected(connectionId, flowEditSession)) {
            establishConnection(connectionId, loadExcelInput, flowEditSession, parameterScope);
        }
        return nativeApi().listTables(flowEditSession, connectionId, null, null, null, null);
    }

    @Override
    public ConnectToServerResultPresModel getConnectToServerResult(LoadExcelInputUnion loadInput,
                                                                   Map<String, String> bindings,
                                                                   FlowEditSession flowEditSession,
                                                                   ParameterScope parameterScope) {
        // The node's attributes are copied, then overridden by the bindings. This always connects
        // again, even if a result for the id is already stored.
        Map<String, String> attributes = new HashMap<>(loadInput.getConnectionAttributes(parameterScope));
        if (bindings != null) {
            attributes.putAll(bindings);
        }
        return connect(loadInput.getConnectionId(), attributes, flowEditSession);
    }

    @Override
    public boolean isConnected(String connectionName, FlowEditSession flowEditSession) {
        ConnectToServerResultPresModel result = connectResults.get(connectionName);
        // A stored result without an error counts as connected; the session argument is not used.
        return result != null && result.error == null;
    }

    @Override
    public Map<String, String> getAttributesFromConnection(String connectionName)
            throws InvalidConnectionReferenceException {
        // Attributes are resolved with an empty parameter scope.
        return attributesOf(connectionName, ParameterScope.EMPTY);
    }

    @Override
    public Map<String, String> getAttributesFromMinerva(FlowEditSession flowEditSession, String connectionName,
                                                        String schema, String catalog, String tableName) {
        // tableName is not passed on, and catalog is passed before schema.
        return nativeApi().getConnectionAttributes(flowEditSession, connectionName, null, catalog, schema);
    }

    /** The node's own attributes, overridden by those of the connection it names. */
    @Override
    public Map<String, String> combineAndPreferAttributesFromConnection(InputNode inputNode,
                                                                        ParameterScope parameterScope)
            throws InvalidConnectionReferenceException {
        // For example, node attributes {dbname: a, table: t} and connection attributes {dbname: b}
        // combine to {dbname: b, table: t}. The result is a new map, so changing it leaves both
        // sources as they were.
        Map<String, String> combined = new HashMap<>();
        Map<String, String> nodeAttributes = inputNode.getConnectionAttributes(parameterScope);
        if (nodeAttributes != null) {
            combined.putAll(nodeAttributes);
        }
        combined.putAll(attributesOf(inputNode.getConnectionId(), parameterScope));
        return combined;
    }

    @Override
    public void establishConnection(String id, FlowEditSession flowEditSession, ParameterScope parameterScope)
            throws InvalidConnectionReferenceException {
        // Connects with the connection's attributes alone, without any node attributes.
        connect(id, attributesOf(id, parameterScope), flowEditSession);
    }

    @Override
    public void establishConnection(String id, InputNode inputNode, FlowEditSession flowEditSession,
                                    ParameterScope parameterScope) throws InvalidConnectionReferenceException {
        // Connects with the node's attributes overlaid by the connection's attributes.
        connect(id, combineAndPreferAttributesFromConnection(inputNode, parameterScope), flowEditSession);
    }

    @Override
    public void establishConnectionWithAttributes(String connectionId, Map<String, String> attributes,
                                                  FlowEditSession flowEditSession) {
        connect(connectionId, attributes, flowEditSession);
    }

    /** Opens a copy of the connection under a new id, so that its settings can change independently. */
    @Override
    public ConnectToServerResultPresModel cloneConnection(String id, FlowEditSession flowEditSession,
                                                          ParameterScope parameterScope)
            throws InvalidConnectionReferenceException {
        // The source connection must be open before it can be cloned, so it is connected first if
        // needed.
        if (!isConnected(id, flowEditSession)) {
            establishConnection(id, flowEditSession, parameterScope);
        }
        // The clone gets an id made of the source id, a hyphen and a random UUID, so repeated
        // clones of one id do not collide.
        String cloneId = id + "-" + UUID.randomUUID();
        ConnectToServerResultPresModel result =
                nativeApi().cloneConnection(flowEditSession, id, cloneId, attributesOf(id, parameterScope));
        // Only a non-null clone result is stored, under the clone's id; the source's entry is left
        // as it was.
        if (result != null) {
            connectResults.put(cloneId, result);
        }
        return result;
    }

    private ConnectToServerResultPresModel connect(String connectionId, Map<String, String> attributes,
                                                   FlowEditSession flowEditSession) {
        // Any non-null result is stored, even one with an error, because isConnected tells the two
        // apart. A null result leaves the previous entry in place.
        ConnectToServerResultPresModel result = nativeApi().connectToServer(flowEditSession, connectionId, attributes);
        if (result != null) {
            connectResults.put(connectionId, result);
        }
        return result;
    }

    private TextScanMetadata scanTextFile(LoadCsv loadCsv, FlowEditSession flowEditSession,
                                          ParameterScope parameterScope) throws InvalidConnectionReferenceException {
        Map<String, String> attributes = combineAndPreferAttributesFromConnection(loadCsv, parameterScope);
        // A merged attribute set without "filename" passes null as the file path.
        return nativeApi().getTextFileMetadata(loadCsv, attributes.get("filename"), flowEditSession);
    }

    private Map<String, String> attributesOf(String connectionId, ParameterScope parameterScope)
            throws InvalidConnectionReferenceException {
        // Given attributes win over the document's connections and are returned without a copy.
        Map<String, String> given = givenAttributes.get(connectionId);
        if (given != null) {
            return given;
        }
        DataConnection connection = connections.get(connectionId);
        if (connection == null) {
            // An id found in neither source is rejected with a fixed error code.
            throw new InvalidConnectionReferenceException(new TableauErrorCode(-1843094170), connectionId);
        }
        // A connection without attributes yields a new empty map, so callers never get null.
        return Objects.requireNonNullElseGet(connection.getConnectionAttributes(parameterScope), HashMap::new);
    }

    private static FieldParameter toFieldParameter(TextScanColumnMetadata column) {
        BasicType type = toBasicType(column.getDataType());
        // Only string columns get a collation, and a null or empty scanned collation becomes
        // "UNKNOWN".
        StringParameter collation = type == BasicType.Str
                ? new StringParameter(column.getCollation() == null || column.getCollation().isEmpty()
                        ? "UNKNOWN" : column.getCollation())
                : null;
        // The field's position is the column's ordinal position from the scan, and its type name
        // comes from the mapped BasicType.
        return new FieldParameter(new StringParameter(column.getName()), new StringParameter(type.loomTypeStr),
                collation, null, new IntParameter(column.getOrdinalPosition()), false);
    }

    private static BasicType toBasicType(TextScanColumnMetadata.DataType dataType) {
        // A column with no detected type is treated as a string, and so is any type the switch
        // does not list.
        if (dataType == null) {
            return BasicType.Str;
        }
        switch (dataType) {
            case Integer:
                return BasicType.Int;
            case Real:
                return BasicType.Real;
            case DateTime:
                return BasicType.Datetime;
            case Boolean:
                return BasicType.Bool;
            case Date:
                return BasicType.Date;
            case Spatial:
                return BasicType.Spatial;
            default:
                return BasicType.Str;
        }
    }
}
