/*
 * Defines the parameter names used as keys in telemetry event payloads, grouped into nested
 * classes named after events. The key sent is the string value, not the constant name, so renaming
 * a constant leaves the recorded key alone, while editing a string changes what is recorded.
 * Several groups reuse the same key text, such as flowId and documentId, and nothing here ties a
 * group to an event type.
 */
package com.vallalor.loom.common.telemetry;

public class LtEventParam {
    /**
     * Keys for startup facts; the string values differ from the constant names in places, so
     * TotalMemory sends jvmTotalMemory.
     */
    public class ApplicationStart {
        public static final String AvailableProcessors = "availableProcessors";
        public static final String Country = "country";
        public static final String Language = "language";
        public static final String OsName = "osName";
        public static final String OsVersion = "osVersion";
        public static final String TotalMemory = "jvmTotalMemory";
        public static final String BuildVersion = "buildVersion";
    }

    /**
     * Single key for the class of an added data source; the group name echoes the dataSourceAdded
     * text that LtEventType.InputNodeAdded records.
     */
    public class DataSourceAdded {
        public static final String ClassName = "dataSourceClass";
    }

    /**
     * Document shape statistics; NodeTypeBreakdown shares its key text with the FlowStarted group.
     */
    public class DocumentUpdated {
        public static final String EmptyContainerCount = "emptyContainerCount";
        public static final String IsSuccessfullyCompiled = "isSuccessfullyCompiled";
        public static final String MaxContainerSize = "maxContainerSize";
        public static final String MedianContainerSize = "medianContainerSize";
        public static final String NodeTypeBreakdown = "nodeTypeBreakdown";
        public static final String NonAnnotationNodeCount = "nonAnnotationNodeCount";
        public static final String TotalNodes = "totalNodes";
    }

    /**
     * ErrorText here sends flowExecutionErrorInfo, while the FlowStarted group's ErrorText sends
     * compilationErrorInfo, so one constant name maps to two different keys; TotalRows sends
     * totalRow.
     */
    public class FlowCompleted {
        public static final String ErrorText = "flowExecutionErrorInfo";
        public static final String FlowCompletionState = "flowCompletionState";
        public static final String FlowId = "flowId";
        public static final String IsSampled = "isSampled";
        public static final String TotalRows = "totalRow";
    }

    /**
     * The largest group; FlowId and DocumentId share their key text with several other groups, so
     * payloads from different events can carry the same keys.
     */
    public class FlowStarted {
        public static final String ColumnCount = "columnCount";
        public static final String CompilationMode = "compilationMode";
        public static final String FlowId = "flowId";
        public static final String DocumentId = "documentId";
        public static final String NodeTypeBreakdown = "nodeTypeBreakdown";
        public static final String InputNodeTypes = "inputNodeTypes";
        public static final String OutputNodeTypes = "outputNodeTypes";
        public static final String FlowNodeTypes = "flowNodeTypes";
        public static final String InputNodeNumCols = "inputNodeNumCols";
        public static final String Connections = "connections";
        public static final String ErrorText = "compilationErrorInfo";
        public static final String OutputsRun = "outputsRun";
        public static final String IncrementalOutputsRun = "incrementalOutputsRun";
        public static final String ParameterCount = "parameterCount";
        public static final String TimestampParameterCount = "timestampParameterCount";
    }

    /**
     * Per-node keys for input union nodes; FlowId, DocumentId and NodeId reuse the same text as
     * other groups.
     */
    public class FlowStartedInputUnionNodeDetails {
        public static final String FlowId = "flowId";
        public static final String DocumentId = "documentId";
        public static final String NodeId = "nodeId";
        public static final String ConnectorClass = "connectorClass";
        public static final String NumberOfMatchedInputs = "numberOfMatchedInputs";
        public static final String SingleStringRepresentation = "singleStringRepresentation";
    }

    /**
     * Per-filter keys for input union nodes, with Index telling filters of one node apart;
     * Inclusivity sends isInclusive.
     */
    public class FlowStartedInputUnionNodeFilterDetails {
        public static final String FlowId = "flowId";
        public static final String DocumentId = "documentId";
        public static final String NodeId = "nodeId";
        public static final String Index = "index";
        public static final String Inclusivity = "isInclusive";
        public static final String Attribute = "attribute";
        public static final String Type = "type";
        public static final String Condition = "condition";
        public static final String ParameterCount = "parameterCount";
    }

    /**
     * Keys for each output node whose run starts; the group name uses Nodes while the matching
     * LtEventType constant uses Node.
     */
    public class OutputNodesRunStarted {
        public static final String DBClass = "dbClass";
        public static final String DocumentId = "documentId";
        public static final String FlowId = "flowId";
        public static final String IncrementalOutputOperationType = "incrementalOutputOperationType";
        public static final String IsIncrementalDefault = "isIncrementalDefault";
        public static final String NodeId = "nodeId";
        public static final String NodeType = "nodeType";
        public static final String OutputOperationType = "outputOperationType";
        public static final String IncomingFlowFields = "incomingFlowFields";
        public static final String FieldsBeingWritten = "fieldsBeingWritten";
        /**
         * A format pattern rather than a final key: String.format with a type name fills the
         * placeholder, so integer gives integerFieldsBeingWritten.
         */
        public static final String DatatypeFieldsBeingWritten = "%sFieldsBeingWritten";
        public static final String Authentication = "authentication";

    }

    /**
     * Keys reported when an output node finishes; NodeStatus sends the bare key status.
     */
    public class OutputNodesRunCompleted {
        public static final String DurationMilliseconds = "durationMilliseconds";
        public static final String FlowId = "flowId";
        public static final String NodeId = "nodeId";
        public static final String RowCount = "rowCount";
        public static final String NodeStatus = "status";
    }

    /**
     * Uses the same key text, tableClass and fieldsCount, as ForeignKeysFound; these constants use
     * lower camel names, unlike the earlier groups.
     */
    public class PrimaryKeyFound {
        public final static String tableClass = "tableClass";
        public final static String fieldsCount = "fieldsCount";
    }

    /**
     * Adds tablesCount to the two keys shared with PrimaryKeyFound.
     */
    public class ForeignKeysFound {
        public final static String tableClass = "tableClass";
        public final static String fieldsCount = "fieldsCount";
        public final static String tablesCount = "tablesCount";
    }

    /**
     * Keys describing a published flow and the server it was published to.
     */
    public class PublishFlow {
        public final static String packagedInputs = "packagedInputs";
        public final static String builderVersion = "builderVersion";
        public final static String docMinSoftwareVersion = "docMinSoftwareVersion";
        public final static String serverVersion = "serverVersion";
        public final static String serverDocVersion = "serverDocVersion";
        public final static String serverEnvironment = "serverEnvironment";
        public final static String serverPlatform = "serverPlatform";
        public final static String role = "role";
        public final static String vizportalDocumentVersion = "vizportalDocumentVersion";
        public final static String connectionAuthInfo = "connectionAuthInfo" ;
    }

    /**
     * Keys for details of a constructed exception, one per detail.
     */
    public class PrepExceptionConstructed {
        public final static String exceptionName = "exceptionName";
        public final static String tableauErrorCode = "tableauErrorCode";
        public final static String tableauErrorSource = "tableauErrorSource";
        public final static String tableauStatusCode = "tableauStatusCode";
    }

    /**
     * Keys for a unit-test event, one for each value type an LtEventPayloadEntry constructor
     * accepts: int, long, double, boolean, UUID, enum and approved string.
     */
    public class UnitTestEvents {
        public static final String testParamInt = "testParamInt";
        public static final String testParamLong = "testParamLong";
        public static final String testParamDouble = "testParamDouble";
        public static final String testParamBool = "testParamBool";
        public static final String testParamUuid = "testParamUuid";
        public static final String testParamEnum = "testParamEnum";
        public static final String testParamApprovedString = "testParamApprovedString";
    }
}
