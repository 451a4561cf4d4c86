/*
 * Names the groups that registered document features belong to, and DocumentFeatureManager maps
 * each feature id to one of these constants. The constants fall into three bands: operations and
 * nodes, node properties, and document-level groups.
 */
package com.vallalor.loom.doc.versioning;

/**
 * The full set of Document Features
 */
public enum  DocumentFeatureGroup {
    AddColumn,
    Aggregate,
    BulkRenameColumns,
    ChangeColumnType,
    ChangeSemanticRole,
    ConditionalRemap,
    Container,
    CreateUniqueKey,
    CustomFiscalYearCalcColumn,
    Dummy,
    DuplicateColumn,
    ExtensibilityNode,
    FilterOperation,
    FindAndReplaceValues,
    Group,
    KeepOnlyColumns,
    LoadCsv,
    LoadCsvInputUnion,
    LoadExcel,
    LoadExcelInputUnion,
    LoadSql,
    LoadSqlInputUnion,
    LoadSqlProxy,
    LoadSqlWithVariables,
    LoadStatInputUnion,
    MergeColumns,
    ModifyColumn,
    MultiRowCalc,
    NewRows,
    Pivot,
    Prediction,
    PublishDataRole,
    PublishExtract,
    QuickCalcColumn,
    QuickDateCalcColumn,
    QuickDateNameCalcColumn,
    RangeFilter,
    Remap,
    RemoveColumn,
    RemoveColumns,
    RemoveUniqueKey,
    RenameColumn,
    RichDiscreteValueFilter,
    RichNullFilter,
    RichRangeFilter,
    RichRelativeDateFilter,
    RichWildcardFilter,
    SimpleJoin,
    SimpleUnion,
    SortOperation,
    SuperAggregate,
    SuperExtensibility,
    SuperJoin,
    SuperNewRows,
    SuperPivot,
    SuperPrediction,
    SuperTransform,
    SuperUnion,
    SuperUnpivot,
    Unpivot,
    UniquenessFilter,
    ValueFilter,
    WriteToCsv,
    WriteToHyper,
    WriteToJson,
    WriteToCrmAnalytics,
    WriteToDataCloud,
    WriteToTde,
    WriteToDatabase,
    /**
     * This is the last operation-level group; the entries below are node properties and then
     * document-level groups.
     */
    WriteToExcel,

    // Node PROPERTIES
    PrimaryKey,
    ForeignKeyPerField,
    ForeignKeyPerNode,
    RefreshByOutput,
    OutputRefreshOptions,
    OutputFieldMapping,
    FederationStrategy,

    // Maestro Document Feature Groups
    SqlConnection,
    /**
     * DisplaySettings, Metadata and Flow are the groups named as examples when
     * getMaestroDocDocumentFeature rejects a group that is not document-level.
     */
    DisplaySettings,
    Metadata,
    Flow
}
