package com.vallalor.formats.tds;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import java.util.List;

import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _Datasource_QNAME = new QName("", "datasource");
    private final static QName _Relation_QNAME = new QName("", "relation");
    private final static QName _Variables_QNAME = new QName("", "variables");
    private final static QName _SetFunctionPerspectiveCTStart_QNAME = new QName("", "start");
    private final static QName _SetFunctionPerspectiveCTEnd_QNAME = new QName("", "end");
    private final static QName _DataConnectionConnectionCTVariablesVariableDefaultValue_QNAME = new QName("", "default-value");
    private final static QName _DataConnectionConnectionCTVariablesVariableOverrideDescription_QNAME = new QName("", "override-description");
    private final static QName _DataConnectionConnectionCTVariablesVariablePromptEditOptions_QNAME = new QName("", "prompt-edit-options");
    private final static QName _DataConnectionConnectionCTVariablesVariableDefaultHighValue_QNAME = new QName("", "default-high-value");
    private final static QName _DataConnectionConnectionCTVariablesVariableAttr_QNAME = new QName("", "attr");
    /**
     * This is another ("", "value") name, here for the Variable content with a
     * DatabaseVariableValuesCT payload. Because QName equality ignores which constant a name came
     * from, only the scope separates this from the List<String> "value" declarations.
     */
    private final static QName _DataConnectionConnectionCTVariablesVariableValue_QNAME = new QName("", "value");
    private final static QName _DataConnectionConnectionCTVariablesVariableSelectionItems_QNAME = new QName("", "selection-items");
    private final static QName _TupleListCTTupleValue_QNAME = new QName("", "value");
    private final static QName _DataConnectionConnectionCTRelationClause_QNAME = new QName("", "clause");
    private final static QName _DataConnectionConnectionCTRelationSubquery_QNAME = new QName("", "subquery");
    private final static QName _DataConnectionConnectionCTRelationColumns_QNAME = new QName("", "columns");
    private final static QName _DataConnectionConnectionCTRelationBindings_QNAME = new QName("", "bindings");
    private final static QName _DataConnectionConnectionCTRelationActualParameters_QNAME = new QName("", "actual-parameters");
    private final static QName _DataConnectionConnectionCTRelationDatabaseFilter_QNAME = new QName("", "database-filter");
    private final static QName _DataConnectionConnectionCTRelationGroups_QNAME = new QName("", "groups");
    private final static QName _DataConnectionConnectionCTRelationTag_QNAME = new QName("", "tag");
    private final static QName _DataConnectionConnectionCTRelationTableFilter_QNAME = new QName("", "table-filter");
    /**
     * This is the same name as _Relation_QNAME. It is used by the Relation-scoped declaration,
     * while _Relation_QNAME serves the global one.
     */
    private final static QName _DataConnectionConnectionCTRelationRelation_QNAME = new QName("", "relation");
    private final static QName _BucketListCTBucket_QNAME = new QName("", "bucket");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordRemoteName_QNAME = new QName("", "remote-name");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordHidden_QNAME = new QName("", "hidden");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordPrecision_QNAME = new QName("", "precision");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordCaption_QNAME = new QName("", "caption");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordScale_QNAME = new QName("", "scale");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordAggregation_QNAME = new QName("", "aggregation");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordAutoHidden_QNAME = new QName("", "auto-hidden");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordLayered_QNAME = new QName("", "layered");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordAssociatedUserGeom_QNAME = new QName("", "associated-user-geom");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordRemoteType_QNAME = new QName("", "remote-type");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordDefault_QNAME = new QName("", "default");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordContainsNull_QNAME = new QName("", "contains-null");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordCollation_QNAME = new QName("", "collation");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordLocalName_QNAME = new QName("", "local-name");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordLayerNumber_QNAME = new QName("", "layer-number");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordApproxCount_QNAME = new QName("", "approx-count");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordCastToLocalType_QNAME = new QName("", "cast-to-local-type");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordLevelNumber_QNAME = new QName("", "level-number");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordLocalType_QNAME = new QName("", "local-type");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordPaddedSemantics_QNAME = new QName("", "padded-semantics");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordParentName_QNAME = new QName("", "parent-name");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordRemoteAlias_QNAME = new QName("", "remote-alias");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordUserGeomAlias_QNAME = new QName("", "user-geom-alias");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordWidth_QNAME = new QName("", "width");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordAttributes_QNAME = new QName("", "attributes");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordFamily_QNAME = new QName("", "family");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordSemanticRole_QNAME = new QName("", "semantic-role");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordOrdinal_QNAME = new QName("", "ordinal");
    private final static QName _DataConnectionConnectionCTMetadataRecordsMetadataRecordStatistics_QNAME = new QName("", "statistics");
    private final static QName _DataSourceCTColumnInstanceAliases_QNAME = new QName("", "aliases");
    private final static QName _DataSourceCTColumnInstanceTableCalc_QNAME = new QName("", "table-calc");
    private final static QName _DataSourceCTColumnInstanceUtilityMembers_QNAME = new QName("", "utility-members");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.vallalor.formats.tds
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT }
     *
     */
    public DataConnectionConnectionCT createDataConnectionConnectionCT() {
        // Each create method returns a new, empty instance and keeps no reference to it, so a
        // caller can populate and attach the object freely.
        return new DataConnectionConnectionCT();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Cols }
     *
     */
    public DataConnectionConnectionCT.Cols createDataConnectionConnectionCTCols() {
        // Cols is nested inside DataConnectionConnectionCT. Another Cols exists under
        // Relation.ActualParameters, so the method name carries the full path to tell the two
        // apart.
        return new DataConnectionConnectionCT.Cols();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation }
     *
     */
    public DataConnectionConnectionCT.Relation createDataConnectionConnectionCTRelation() {
        return new DataConnectionConnectionCT.Relation();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Bindings }
     *
     */
    public DataConnectionConnectionCT.Relation.Bindings createDataConnectionConnectionCTRelationBindings() {
        return new DataConnectionConnectionCT.Relation.Bindings();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Groups }
     *
     */
    public DataConnectionConnectionCT.Relation.Groups createDataConnectionConnectionCTRelationGroups() {
        return new DataConnectionConnectionCT.Relation.Groups();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Groups.Group }
     *
     */
    public DataConnectionConnectionCT.Relation.Groups.Group createDataConnectionConnectionCTRelationGroupsGroup() {
        return new DataConnectionConnectionCT.Relation.Groups.Group();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Tag }
     *
     */
    public DataConnectionConnectionCT.Relation.Tag createDataConnectionConnectionCTRelationTag() {
        return new DataConnectionConnectionCT.Relation.Tag();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.ActualParameters }
     *
     */
    public DataConnectionConnectionCT.Relation.ActualParameters createDataConnectionConnectionCTRelationActualParameters() {
        return new DataConnectionConnectionCT.Relation.ActualParameters();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Subquery }
     *
     */
    public DataConnectionConnectionCT.Relation.Subquery createDataConnectionConnectionCTRelationSubquery() {
        return new DataConnectionConnectionCT.Relation.Subquery();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Subquery.Clause }
     *
     */
    public DataConnectionConnectionCT.Relation.Subquery.Clause createDataConnectionConnectionCTRelationSubqueryClause() {
        return new DataConnectionConnectionCT.Relation.Subquery.Clause();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Subquery.Clause.Expression }
     *
     */
    public DataConnectionConnectionCT.Relation.Subquery.Clause.Expression createDataConnectionConnectionCTRelationSubqueryClauseExpression() {
        return new DataConnectionConnectionCT.Relation.Subquery.Clause.Expression();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Columns }
     *
     */
    public DataConnectionConnectionCT.Relation.Columns createDataConnectionConnectionCTRelationColumns() {
        return new DataConnectionConnectionCT.Relation.Columns();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Variables }
     *
     */
    public DataConnectionConnectionCT.Variables createDataConnectionConnectionCTVariables() {
        return new DataConnectionConnectionCT.Variables();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Variables.Variable }
     *
     */
    public DataConnectionConnectionCT.Variables.Variable createDataConnectionConnectionCTVariablesVariable() {
        return new DataConnectionConnectionCT.Variables.Variable();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.MetadataRecords }
     *
     */
    public DataConnectionConnectionCT.MetadataRecords createDataConnectionConnectionCTMetadataRecords() {
        return new DataConnectionConnectionCT.MetadataRecords();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.MetadataRecords.MetadataRecord }
     *
     */
    public DataConnectionConnectionCT.MetadataRecords.MetadataRecord createDataConnectionConnectionCTMetadataRecordsMetadataRecord() {
        return new DataConnectionConnectionCT.MetadataRecords.MetadataRecord();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.ConnectionCustomization }
     *
     */
    public DataConnectionConnectionCT.ConnectionCustomization createDataConnectionConnectionCTConnectionCustomization() {
        return new DataConnectionConnectionCT.ConnectionCustomization();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.ConnectionCustomization.Customizations }
     *
     */
    public DataConnectionConnectionCT.ConnectionCustomization.Customizations createDataConnectionConnectionCTConnectionCustomizationCustomizations() {
        return new DataConnectionConnectionCT.ConnectionCustomization.Customizations();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.NamedConnections }
     *
     */
    public DataConnectionConnectionCT.NamedConnections createDataConnectionConnectionCTNamedConnections() {
        return new DataConnectionConnectionCT.NamedConnections();
    }

    /**
     * Create an instance of {@link ColumnInstanceMemberPropertiesCT }
     *
     */
    public ColumnInstanceMemberPropertiesCT createColumnInstanceMemberPropertiesCT() {
        return new ColumnInstanceMemberPropertiesCT();
    }

    /**
     * Create an instance of {@link TupleListCT }
     *
     */
    public TupleListCT createTupleListCT() {
        return new TupleListCT();
    }

    /**
     * Create an instance of {@link DimensionalityCT }
     *
     */
    public DimensionalityCT createDimensionalityCT() {
        return new DimensionalityCT();
    }

    /**
     * Create an instance of {@link ColumnInstanceUtilityMembersCT }
     *
     */
    public ColumnInstanceUtilityMembersCT createColumnInstanceUtilityMembersCT() {
        return new ColumnInstanceUtilityMembersCT();
    }

    /**
     * Create an instance of {@link SetFunctionNameBindingsCT }
     *
     */
    public SetFunctionNameBindingsCT createSetFunctionNameBindingsCT() {
        return new SetFunctionNameBindingsCT();
    }

    /**
     * Create an instance of {@link FieldsCT }
     *
     */
    public FieldsCT createFieldsCT() {
        return new FieldsCT();
    }

    /**
     * Create an instance of {@link DataSourceCT }
     *
     */
    public DataSourceCT createDataSourceCT() {
        return new DataSourceCT();
    }

    /**
     * Create an instance of {@link DataSourceCT.Filter }
     *
     */
    public DataSourceCT.Filter createDataSourceCTFilter() {
        return new DataSourceCT.Filter();
    }

    /**
     * Create an instance of {@link DataSourceCT.FieldSortInfo }
     *
     */
    public DataSourceCT.FieldSortInfo createDataSourceCTFieldSortInfo() {
        return new DataSourceCT.FieldSortInfo();
    }

    /**
     * Create an instance of {@link DataSourceCT.DefaultSorts }
     *
     */
    public DataSourceCT.DefaultSorts createDataSourceCTDefaultSorts() {
        return new DataSourceCT.DefaultSorts();
    }

    /**
     * Create an instance of {@link DataSourceCT.SemanticValues }
     *
     */
    public DataSourceCT.SemanticValues createDataSourceCTSemanticValues() {
        return new DataSourceCT.SemanticValues();
    }

    /**
     * Create an instance of {@link DataSourceCT.Style }
     *
     */
    public DataSourceCT.Style createDataSourceCTStyle() {
        return new DataSourceCT.Style();
    }

    /**
     * Create an instance of {@link DataSourceCT.Style.StyleRule }
     *
     */
    public DataSourceCT.Style.StyleRule createDataSourceCTStyleStyleRule() {
        return new DataSourceCT.Style.StyleRule();
    }

    /**
     * Create an instance of {@link DataSourceCT.Style.StyleRule.Encoding }
     *
     */
    public DataSourceCT.Style.StyleRule.Encoding createDataSourceCTStyleStyleRuleEncoding() {
        return new DataSourceCT.Style.StyleRule.Encoding();
    }

    /**
     * Create an instance of {@link DataSourceCT.Style.StyleRule.Format }
     *
     */
    public DataSourceCT.Style.StyleRule.Format createDataSourceCTStyleStyleRuleFormat() {
        return new DataSourceCT.Style.StyleRule.Format();
    }

    /**
     * Create an instance of {@link DataSourceCT.Style.StyleRule.Format.FormattedText }
     *
     */
    public DataSourceCT.Style.StyleRule.Format.FormattedText createDataSourceCTStyleStyleRuleFormatFormattedText() {
        return new DataSourceCT.Style.StyleRule.Format.FormattedText();
    }

    /**
     * Create an instance of {@link DataSourceCT.Extract }
     *
     */
    public DataSourceCT.Extract createDataSourceCTExtract() {
        return new DataSourceCT.Extract();
    }

    /**
     * Create an instance of {@link DataSourceCT.CalculatedMembers }
     *
     */
    public DataSourceCT.CalculatedMembers createDataSourceCTCalculatedMembers() {
        return new DataSourceCT.CalculatedMembers();
    }

    /**
     * Create an instance of {@link DataSourceCT.Actions }
     *
     */
    public DataSourceCT.Actions createDataSourceCTActions() {
        return new DataSourceCT.Actions();
    }

    /**
     * Create an instance of {@link DataSourceCT.Folder }
     *
     */
    public DataSourceCT.Folder createDataSourceCTFolder() {
        return new DataSourceCT.Folder();
    }

    /**
     * Create an instance of {@link DataSourceCT.DrillPaths }
     *
     */
    public DataSourceCT.DrillPaths createDataSourceCTDrillPaths() {
        return new DataSourceCT.DrillPaths();
    }

    /**
     * Create an instance of {@link DataSourceCT.DrillPaths.DrillPath }
     *
     */
    public DataSourceCT.DrillPaths.DrillPath createDataSourceCTDrillPathsDrillPath() {
        return new DataSourceCT.DrillPaths.DrillPath();
    }

    /**
     * Create an instance of {@link DataSourceCT.MappedImages }
     *
     */
    public DataSourceCT.MappedImages createDataSourceCTMappedImages() {
        return new DataSourceCT.MappedImages();
    }

    /**
     * Create an instance of {@link DataSourceCT.MappedImages.MappedImage }
     *
     */
    public DataSourceCT.MappedImages.MappedImage createDataSourceCTMappedImagesMappedImage() {
        return new DataSourceCT.MappedImages.MappedImage();
    }

    /**
     * Create an instance of {@link DataSourceCT.Group }
     *
     */
    public DataSourceCT.Group createDataSourceCTGroup() {
        return new DataSourceCT.Group();
    }

    /**
     * Create an instance of {@link DataSourceCT.ColumnInstance }
     *
     */
    public DataSourceCT.ColumnInstance createDataSourceCTColumnInstance() {
        return new DataSourceCT.ColumnInstance();
    }

    /**
     * Create an instance of {@link DataSourceCT.ColumnInstance.TableCalc }
     *
     */
    public DataSourceCT.ColumnInstance.TableCalc createDataSourceCTColumnInstanceTableCalc() {
        return new DataSourceCT.ColumnInstance.TableCalc();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column }
     *
     */
    public DataSourceCT.Column createDataSourceCTColumn() {
        return new DataSourceCT.Column();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.Members }
     *
     */
    public DataSourceCT.Column.Members createDataSourceCTColumnMembers() {
        return new DataSourceCT.Column.Members();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.StatisticalModel }
     *
     */
    public DataSourceCT.Column.StatisticalModel createDataSourceCTColumnStatisticalModel() {
        return new DataSourceCT.Column.StatisticalModel();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.StatisticalModel.ModelSummary }
     *
     */
    public DataSourceCT.Column.StatisticalModel.ModelSummary createDataSourceCTColumnStatisticalModelModelSummary() {
        return new DataSourceCT.Column.StatisticalModel.ModelSummary();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.StatisticalModel.ModelSummary.Anova }
     *
     */
    public DataSourceCT.Column.StatisticalModel.ModelSummary.Anova createDataSourceCTColumnStatisticalModelModelSummaryAnova() {
        return new DataSourceCT.Column.StatisticalModel.ModelSummary.Anova();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters }
     *
     */
    public DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters createDataSourceCTColumnStatisticalModelModelSummaryClusters() {
        return new DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters.Cluster }
     *
     */
    public DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters.Cluster createDataSourceCTColumnStatisticalModelModelSummaryClustersCluster() {
        return new DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters.Cluster();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.UtilityMembers }
     *
     */
    public DataSourceCT.Column.UtilityMembers createDataSourceCTColumnUtilityMembers() {
        return new DataSourceCT.Column.UtilityMembers();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.Calculation }
     *
     */
    public DataSourceCT.Column.Calculation createDataSourceCTColumnCalculation() {
        return new DataSourceCT.Column.Calculation();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.ServerCaptions }
     *
     */
    public DataSourceCT.Column.ServerCaptions createDataSourceCTColumnServerCaptions() {
        return new DataSourceCT.Column.ServerCaptions();
    }

    /**
     * Create an instance of {@link DataSourceCT.Dimension }
     *
     */
    public DataSourceCT.Dimension createDataSourceCTDimension() {
        return new DataSourceCT.Dimension();
    }

    /**
     * Create an instance of {@link DataSourceCT.Dimension.Hierarchy }
     *
     */
    public DataSourceCT.Dimension.Hierarchy createDataSourceCTDimensionHierarchy() {
        return new DataSourceCT.Dimension.Hierarchy();
    }

    /**
     * Create an instance of {@link DataSourceCT.UtilityDimensions }
     *
     */
    public DataSourceCT.UtilityDimensions createDataSourceCTUtilityDimensions() {
        return new DataSourceCT.UtilityDimensions();
    }

    /**
     * Create an instance of {@link MemberPropertyWithStringValueCT }
     *
     */
    public MemberPropertyWithStringValueCT createMemberPropertyWithStringValueCT() {
        return new MemberPropertyWithStringValueCT();
    }

    /**
     * Create an instance of {@link SetFunctionBoundsTupleCT }
     *
     */
    public SetFunctionBoundsTupleCT createSetFunctionBoundsTupleCT() {
        return new SetFunctionBoundsTupleCT();
    }

    /**
     * Create an instance of {@link DataConnectionRefreshEventCT }
     *
     */
    public DataConnectionRefreshEventCT createDataConnectionRefreshEventCT() {
        return new DataConnectionRefreshEventCT();
    }

    /**
     * Create an instance of {@link AttributeCT }
     *
     */
    public AttributeCT createAttributeCT() {
        return new AttributeCT();
    }

    /**
     * Create an instance of {@link MemberPropertyCT }
     *
     */
    public MemberPropertyCT createMemberPropertyCT() {
        return new MemberPropertyCT();
    }

    /**
     * Create an instance of {@link StatisticCT }
     *
     */
    public StatisticCT createStatisticCT() {
        return new StatisticCT();
    }

    /**
     * Create an instance of {@link BucketListCT }
     *
     */
    public BucketListCT createBucketListCT() {
        // BucketListCT contains the bucket element that is declared with BucketListCT.class as its
        // scope.
        return new BucketListCT();
    }

    /**
     * Create an instance of {@link PromptEditOptionsCT }
     *
     */
    public PromptEditOptionsCT createPromptEditOptionsCT() {
        return new PromptEditOptionsCT();
    }

    /**
     * Create an instance of {@link DatabaseVariableValuesCT }
     *
     */
    public DatabaseVariableValuesCT createDatabaseVariableValuesCT() {
        return new DatabaseVariableValuesCT();
    }

    /**
     * Create an instance of {@link AttrCT }
     *
     */
    public AttrCT createAttrCT() {
        return new AttrCT();
    }

    /**
     * Create an instance of {@link SetFunctionPerspectiveCT }
     *
     */
    public SetFunctionPerspectiveCT createSetFunctionPerspectiveCT() {
        // SetFunctionPerspectiveCT is the scope for the start and end declarations.
        return new SetFunctionPerspectiveCT();
    }

    /**
     * Create an instance of {@link AliasedDataValueCT }
     *
     */
    public AliasedDataValueCT createAliasedDataValueCT() {
        return new AliasedDataValueCT();
    }

    /**
     * Create an instance of {@link DataConnectionMaterializedCalcCT }
     *
     */
    public DataConnectionMaterializedCalcCT createDataConnectionMaterializedCalcCT() {
        return new DataConnectionMaterializedCalcCT();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.SmartSlice }
     *
     */
    public DataConnectionConnectionCT.SmartSlice createDataConnectionConnectionCTSmartSlice() {
        return new DataConnectionConnectionCT.SmartSlice();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Calculations }
     *
     */
    public DataConnectionConnectionCT.Calculations createDataConnectionConnectionCTCalculations() {
        return new DataConnectionConnectionCT.Calculations();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Refresh }
     *
     */
    public DataConnectionConnectionCT.Refresh createDataConnectionConnectionCTRefresh() {
        return new DataConnectionConnectionCT.Refresh();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.NontransactedState }
     *
     */
    public DataConnectionConnectionCT.NontransactedState createDataConnectionConnectionCTNontransactedState() {
        return new DataConnectionConnectionCT.NontransactedState();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Cols.Map }
     *
     */
    public DataConnectionConnectionCT.Cols.Map createDataConnectionConnectionCTColsMap() {
        // Cols.Map is a different class from SetFunctionNameBindingsCT.Map and from Encoding.Map.
        // The method name's prefix selects which one is built.
        return new DataConnectionConnectionCT.Cols.Map();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.DatabaseFilter }
     *
     */
    public DataConnectionConnectionCT.Relation.DatabaseFilter createDataConnectionConnectionCTRelationDatabaseFilter() {
        return new DataConnectionConnectionCT.Relation.DatabaseFilter();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.TableFilter }
     *
     */
    public DataConnectionConnectionCT.Relation.TableFilter createDataConnectionConnectionCTRelationTableFilter() {
        return new DataConnectionConnectionCT.Relation.TableFilter();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Clause }
     *
     */
    public DataConnectionConnectionCT.Relation.Clause createDataConnectionConnectionCTRelationClause() {
        // Relation.Clause is distinct from Relation.Subquery.Clause at line 156. The
        // Relation-scoped clause element at line 1322 carries this class.
        return new DataConnectionConnectionCT.Relation.Clause();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Bindings.Binding }
     *
     */
    public DataConnectionConnectionCT.Relation.Bindings.Binding createDataConnectionConnectionCTRelationBindingsBinding() {
        return new DataConnectionConnectionCT.Relation.Bindings.Binding();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Groups.Group.Field }
     *
     */
    public DataConnectionConnectionCT.Relation.Groups.Group.Field createDataConnectionConnectionCTRelationGroupsGroupField() {
        return new DataConnectionConnectionCT.Relation.Groups.Group.Field();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Tag.Value }
     *
     */
    public DataConnectionConnectionCT.Relation.Tag.Value createDataConnectionConnectionCTRelationTagValue() {
        return new DataConnectionConnectionCT.Relation.Tag.Value();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.ActualParameters.Cols }
     *
     */
    public DataConnectionConnectionCT.Relation.ActualParameters.Cols createDataConnectionConnectionCTRelationActualParametersCols() {
        // This Cols is the one under ActualParameters. It is a different class from
        // DataConnectionConnectionCT.Cols despite the shared simple name.
        return new DataConnectionConnectionCT.Relation.ActualParameters.Cols();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Subquery.Clause.Sort }
     *
     */
    public DataConnectionConnectionCT.Relation.Subquery.Clause.Sort createDataConnectionConnectionCTRelationSubqueryClauseSort() {
        // This is the Subquery.Clause variant of Sort.
        return new DataConnectionConnectionCT.Relation.Subquery.Clause.Sort();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Subquery.Clause.Expression }
     *
     */
    public DataConnectionConnectionCT.Relation.Subquery.Clause.Expression createDataConnectionConnectionCTRelationSubqueryClauseExpressionExpression() {
        return new DataConnectionConnectionCT.Relation.Subquery.Clause.Expression();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Relation.Columns.Column }
     *
     */
    public DataConnectionConnectionCT.Relation.Columns.Column createDataConnectionConnectionCTRelationColumnsColumn() {
        return new DataConnectionConnectionCT.Relation.Columns.Column();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.Variables.Variable.SelectionItems }
     *
     */
    public DataConnectionConnectionCT.Variables.Variable.SelectionItems createDataConnectionConnectionCTVariablesVariableSelectionItems() {
        return new DataConnectionConnectionCT.Variables.Variable.SelectionItems();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Collation }
     *
     */
    public DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Collation createDataConnectionConnectionCTMetadataRecordsMetadataRecordCollation() {
        return new DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Collation();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Statistics }
     *
     */
    public DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Statistics createDataConnectionConnectionCTMetadataRecordsMetadataRecordStatistics() {
        return new DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Statistics();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Attributes }
     *
     */
    public DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Attributes createDataConnectionConnectionCTMetadataRecordsMetadataRecordAttributes() {
        return new DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Attributes();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.ConnectionCustomization.Vendor }
     *
     */
    public DataConnectionConnectionCT.ConnectionCustomization.Vendor createDataConnectionConnectionCTConnectionCustomizationVendor() {
        return new DataConnectionConnectionCT.ConnectionCustomization.Vendor();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.ConnectionCustomization.Driver }
     *
     */
    public DataConnectionConnectionCT.ConnectionCustomization.Driver createDataConnectionConnectionCTConnectionCustomizationDriver() {
        return new DataConnectionConnectionCT.ConnectionCustomization.Driver();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.ConnectionCustomization.Customizations.Customization }
     *
     */
    public DataConnectionConnectionCT.ConnectionCustomization.Customizations.Customization createDataConnectionConnectionCTConnectionCustomizationCustomizationsCustomization() {
        return new DataConnectionConnectionCT.ConnectionCustomization.Customizations.Customization();
    }

    /**
     * Create an instance of {@link DataConnectionConnectionCT.NamedConnections.NamedConnection }
     *
     */
    public DataConnectionConnectionCT.NamedConnections.NamedConnection createDataConnectionConnectionCTNamedConnectionsNamedConnection() {
        return new DataConnectionConnectionCT.NamedConnections.NamedConnection();
    }

    /**
     * Create an instance of {@link ColumnInstanceMemberPropertiesCT.Alias }
     *
     */
    public ColumnInstanceMemberPropertiesCT.Alias createColumnInstanceMemberPropertiesCTAlias() {
        // Alias is nested in ColumnInstanceMemberPropertiesCT, which is the type carried by the
        // aliases element of ColumnInstance.
        return new ColumnInstanceMemberPropertiesCT.Alias();
    }

    /**
     * Create an instance of {@link TupleListCT.Tuple }
     *
     */
    public TupleListCT.Tuple createTupleListCTTuple() {
        // A Tuple's "value" child is declared at line 1250 with Tuple.class as its scope.
        return new TupleListCT.Tuple();
    }

    /**
     * Create an instance of {@link DimensionalityCT.Hierarchy }
     *
     */
    public DimensionalityCT.Hierarchy createDimensionalityCTHierarchy() {
        // DimensionalityCT.Hierarchy and Dimension.Hierarchy, at line 540, are separate classes.
        return new DimensionalityCT.Hierarchy();
    }

    /**
     * Create an instance of {@link ColumnInstanceUtilityMembersCT.UtilityMember }
     *
     */
    public ColumnInstanceUtilityMembersCT.UtilityMember createColumnInstanceUtilityMembersCTUtilityMember() {
        // This UtilityMember belongs to ColumnInstanceUtilityMembersCT, and it is the type carried
        // by the utility-members element of ColumnInstance.
        return new ColumnInstanceUtilityMembersCT.UtilityMember();
    }

    /**
     * Create an instance of {@link SetFunctionNameBindingsCT.Map }
     *
     */
    public SetFunctionNameBindingsCT.Map createSetFunctionNameBindingsCTMap() {
        // This Map belongs to SetFunctionNameBindingsCT, not to Cols or Encoding.
        return new SetFunctionNameBindingsCT.Map();
    }

    /**
     * Create an instance of {@link FieldsCT.Column }
     *
     */
    public FieldsCT.Column createFieldsCTColumn() {
        return new FieldsCT.Column();
    }

    /**
     * Create an instance of {@link DataSourceCT.RepositoryLocation }
     *
     */
    public DataSourceCT.RepositoryLocation createDataSourceCTRepositoryLocation() {
        return new DataSourceCT.RepositoryLocation();
    }

    /**
     * Create an instance of {@link DataSourceCT.OverridableSettings }
     *
     */
    public DataSourceCT.OverridableSettings createDataSourceCTOverridableSettings() {
        return new DataSourceCT.OverridableSettings();
    }

    /**
     * Create an instance of {@link DataSourceCT.Aliases }
     *
     */
    public DataSourceCT.Aliases createDataSourceCTAliases() {
        // This is the DataSourceCT-level Aliases, not Column.Aliases.
        return new DataSourceCT.Aliases();
    }

    /**
     * Create an instance of {@link DataSourceCT.Layout }
     *
     */
    public DataSourceCT.Layout createDataSourceCTLayout() {
        return new DataSourceCT.Layout();
    }

    /**
     * Create an instance of {@link DataSourceCT.DateOptions }
     *
     */
    public DataSourceCT.DateOptions createDataSourceCTDateOptions() {
        return new DataSourceCT.DateOptions();
    }

    /**
     * Create an instance of {@link DataSourceCT.DatasourceDependencies }
     *
     */
    public DataSourceCT.DatasourceDependencies createDataSourceCTDatasourceDependencies() {
        return new DataSourceCT.DatasourceDependencies();
    }

    /**
     * Create an instance of {@link DataSourceCT.Filter.Groupfilter }
     *
     */
    public DataSourceCT.Filter.Groupfilter createDataSourceCTFilterGroupfilter() {
        return new DataSourceCT.Filter.Groupfilter();
    }

    /**
     * Create an instance of {@link DataSourceCT.Filter.Target }
     *
     */
    public DataSourceCT.Filter.Target createDataSourceCTFilterTarget() {
        return new DataSourceCT.Filter.Target();
    }

    /**
     * Create an instance of {@link DataSourceCT.FieldSortInfo.FieldSortCustomOrder }
     *
     */
    public DataSourceCT.FieldSortInfo.FieldSortCustomOrder createDataSourceCTFieldSortInfoFieldSortCustomOrder() {
        return new DataSourceCT.FieldSortInfo.FieldSortCustomOrder();
    }

    /**
     * Create an instance of {@link DataSourceCT.DefaultSorts.Sort }
     *
     */
    public DataSourceCT.DefaultSorts.Sort createDataSourceCTDefaultSortsSort() {
        // DefaultSorts.Sort, TableCalc.Sort and Subquery.Clause.Sort are three separate classes,
        // each reached through its own method.
        return new DataSourceCT.DefaultSorts.Sort();
    }

    /**
     * Create an instance of {@link DataSourceCT.SemanticValues.SemanticValue }
     *
     */
    public DataSourceCT.SemanticValues.SemanticValue createDataSourceCTSemanticValuesSemanticValue() {
        return new DataSourceCT.SemanticValues.SemanticValue();
    }

    /**
     * Create an instance of {@link DataSourceCT.Style.StyleRule.Encoding.ColorPalette }
     *
     */
    public DataSourceCT.Style.StyleRule.Encoding.ColorPalette createDataSourceCTStyleStyleRuleEncodingColorPalette() {
        return new DataSourceCT.Style.StyleRule.Encoding.ColorPalette();
    }

    /**
     * Create an instance of {@link DataSourceCT.Style.StyleRule.Encoding.Map }
     *
     */
    public DataSourceCT.Style.StyleRule.Encoding.Map createDataSourceCTStyleStyleRuleEncodingMap() {
        // This Map belongs to Style.StyleRule.Encoding. The method name's prefix keeps it distinct
        // from the other Map classes.
        return new DataSourceCT.Style.StyleRule.Encoding.Map();
    }

    /**
     * Create an instance of {@link DataSourceCT.Style.StyleRule.Encoding.MapPri }
     *
     */
    public DataSourceCT.Style.StyleRule.Encoding.MapPri createDataSourceCTStyleStyleRuleEncodingMapPri() {
        return new DataSourceCT.Style.StyleRule.Encoding.MapPri();
    }

    /**
     * Create an instance of {@link DataSourceCT.Style.StyleRule.Format.FormattedText.Run }
     *
     */
    public DataSourceCT.Style.StyleRule.Format.FormattedText.Run createDataSourceCTStyleStyleRuleFormatFormattedTextRun() {
        return new DataSourceCT.Style.StyleRule.Format.FormattedText.Run();
    }

    /**
     * Create an instance of {@link DataSourceCT.Extract.Aggregation }
     *
     */
    public DataSourceCT.Extract.Aggregation createDataSourceCTExtractAggregation() {
        return new DataSourceCT.Extract.Aggregation();
    }

    /**
     * Create an instance of {@link DataSourceCT.CalculatedMembers.CalculatedMember }
     *
     */
    public DataSourceCT.CalculatedMembers.CalculatedMember createDataSourceCTCalculatedMembersCalculatedMember() {
        return new DataSourceCT.CalculatedMembers.CalculatedMember();
    }

    /**
     * Create an instance of {@link DataSourceCT.Actions.Action }
     *
     */
    public DataSourceCT.Actions.Action createDataSourceCTActionsAction() {
        return new DataSourceCT.Actions.Action();
    }

    /**
     * Create an instance of {@link DataSourceCT.Folder.FolderItem }
     *
     */
    public DataSourceCT.Folder.FolderItem createDataSourceCTFolderFolderItem() {
        return new DataSourceCT.Folder.FolderItem();
    }

    /**
     * Create an instance of {@link DataSourceCT.DrillPaths.DrillPath.Desc }
     *
     */
    public DataSourceCT.DrillPaths.DrillPath.Desc createDataSourceCTDrillPathsDrillPathDesc() {
        return new DataSourceCT.DrillPaths.DrillPath.Desc();
    }

    /**
     * Create an instance of {@link DataSourceCT.MappedImages.MappedImage.Mapping }
     *
     */
    public DataSourceCT.MappedImages.MappedImage.Mapping createDataSourceCTMappedImagesMappedImageMapping() {
        return new DataSourceCT.MappedImages.MappedImage.Mapping();
    }

    /**
     * Create an instance of {@link DataSourceCT.MappedImages.MappedImage.ImageOptions }
     *
     */
    public DataSourceCT.MappedImages.MappedImage.ImageOptions createDataSourceCTMappedImagesMappedImageImageOptions() {
        return new DataSourceCT.MappedImages.MappedImage.ImageOptions();
    }

    /**
     * Create an instance of {@link DataSourceCT.Group.Description }
     *
     */
    public DataSourceCT.Group.Description createDataSourceCTGroupDescription() {
        return new DataSourceCT.Group.Description();
    }

    /**
     * Create an instance of {@link DataSourceCT.ColumnInstance.TableCalc.Order }
     *
     */
    public DataSourceCT.ColumnInstance.TableCalc.Order createDataSourceCTColumnInstanceTableCalcOrder() {
        return new DataSourceCT.ColumnInstance.TableCalc.Order();
    }

    /**
     * Create an instance of {@link DataSourceCT.ColumnInstance.TableCalc.Sort }
     *
     */
    public DataSourceCT.ColumnInstance.TableCalc.Sort createDataSourceCTColumnInstanceTableCalcSort() {
        // This is the TableCalc variant of Sort.
        return new DataSourceCT.ColumnInstance.TableCalc.Sort();
    }

    /**
     * Create an instance of {@link DataSourceCT.ColumnInstance.TableCalc.Address }
     *
     */
    public DataSourceCT.ColumnInstance.TableCalc.Address createDataSourceCTColumnInstanceTableCalcAddress() {
        // An Address's "value" child is a token list declared with Address.class as its scope.
        return new DataSourceCT.ColumnInstance.TableCalc.Address();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.Aliases }
     *
     */
    public DataSourceCT.Column.Aliases createDataSourceCTColumnAliases() {
        // Column.Aliases is a separate class from DataSourceCT.Aliases, created at line 908.
        // Mixing up the two factory methods would attach the wrong type.
        return new DataSourceCT.Column.Aliases();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.SemanticValues }
     *
     */
    public DataSourceCT.Column.SemanticValues createDataSourceCTColumnSemanticValues() {
        // This is Column.SemanticValues, not the DataSourceCT-level SemanticValues built at line
        // 316.
        return new DataSourceCT.Column.SemanticValues();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.Desc }
     *
     */
    public DataSourceCT.Column.Desc createDataSourceCTColumnDesc() {
        // Column.Desc and DrillPath.Desc are separate nested classes that share a simple name.
        return new DataSourceCT.Column.Desc();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.Range }
     *
     */
    public DataSourceCT.Column.Range createDataSourceCTColumnRange() {
        return new DataSourceCT.Column.Range();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.Members.Member }
     *
     */
    public DataSourceCT.Column.Members.Member createDataSourceCTColumnMembersMember() {
        return new DataSourceCT.Column.Members.Member();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.StatisticalModel.ModelSpecification }
     *
     */
    public DataSourceCT.Column.StatisticalModel.ModelSpecification createDataSourceCTColumnStatisticalModelModelSpecification() {
        return new DataSourceCT.Column.StatisticalModel.ModelSpecification();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.StatisticalModel.ModelSummary.Anova.Derivedcolumn }
     *
     */
    public DataSourceCT.Column.StatisticalModel.ModelSummary.Anova.Derivedcolumn createDataSourceCTColumnStatisticalModelModelSummaryAnovaDerivedcolumn() {
        // Anova.Derivedcolumn and Cluster.Derivedcolumn are different classes. The full path in
        // the method name picks one.
        return new DataSourceCT.Column.StatisticalModel.ModelSummary.Anova.Derivedcolumn();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters.Cluster.Derivedcolumn }
     *
     */
    public DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters.Cluster.Derivedcolumn createDataSourceCTColumnStatisticalModelModelSummaryClustersClusterDerivedcolumn() {
        // This is the Cluster variant of Derivedcolumn.
        return new DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters.Cluster.Derivedcolumn();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.UtilityMembers.UtilityMember }
     *
     */
    public DataSourceCT.Column.UtilityMembers.UtilityMember createDataSourceCTColumnUtilityMembersUtilityMember() {
        // Column.UtilityMembers.UtilityMember is separate from
        // ColumnInstanceUtilityMembersCT.UtilityMember.
        return new DataSourceCT.Column.UtilityMembers.UtilityMember();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.Calculation.Bin }
     *
     */
    public DataSourceCT.Column.Calculation.Bin createDataSourceCTColumnCalculationBin() {
        // A Bin's "value" child is a token list declared with Bin.class as its scope.
        return new DataSourceCT.Column.Calculation.Bin();
    }

    /**
     * Create an instance of {@link DataSourceCT.Column.ServerCaptions.Caption }
     *
     */
    public DataSourceCT.Column.ServerCaptions.Caption createDataSourceCTColumnServerCaptionsCaption() {
        return new DataSourceCT.Column.ServerCaptions.Caption();
    }

    /**
     * Create an instance of {@link DataSourceCT.Dimension.Hierarchy.DefaultMember }
     *
     */
    public DataSourceCT.Dimension.Hierarchy.DefaultMember createDataSourceCTDimensionHierarchyDefaultMember() {
        return new DataSourceCT.Dimension.Hierarchy.DefaultMember();
    }

    /**
     * Create an instance of {@link DataSourceCT.UtilityDimensions.UtilityDimension }
     *
     */
    public DataSourceCT.UtilityDimensions.UtilityDimension createDataSourceCTUtilityDimensionsUtilityDimension() {
        return new DataSourceCT.UtilityDimensions.UtilityDimension();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataSourceCT }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "datasource")
    public JAXBElement<DataSourceCT> createDatasource(DataSourceCT value) {
        // Passing null as the scope makes the JAXBElement constructor use JAXBElement.GlobalScope.
        // This matches the @XmlElementDecl above, which has no scope. Among the declarations in
        // this class, only datasource, relation and variables are unscoped.
        return new JAXBElement<DataSourceCT>(_Datasource_QNAME, DataSourceCT.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Relation }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "relation")
    public JAXBElement<DataConnectionConnectionCT.Relation> createRelation(DataConnectionConnectionCT.Relation value) {
        // This is the unscoped counterpart of createDataConnectionConnectionCTRelationRelation. A
        // relation outside Relation content falls through to this global declaration.
        return new JAXBElement<DataConnectionConnectionCT.Relation>(_Relation_QNAME, DataConnectionConnectionCT.Relation.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Variables }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "variables")
    public JAXBElement<DataConnectionConnectionCT.Variables> createVariables(DataConnectionConnectionCT.Variables value) {
        // This is the third unscoped declaration. It uses the same Variables type that
        // Variable-scoped content lives under.
        return new JAXBElement<DataConnectionConnectionCT.Variables>(_Variables_QNAME, DataConnectionConnectionCT.Variables.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SetFunctionBoundsTupleCT }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "start", scope = SetFunctionPerspectiveCT.class)
    public JAXBElement<SetFunctionBoundsTupleCT> createSetFunctionPerspectiveCTStart(SetFunctionBoundsTupleCT value) {
        // Start and end carry the same SetFunctionBoundsTupleCT type. The JAXBElement records
        // which of the two tag names to write, which a bare SetFunctionBoundsTupleCT could not
        // express. Both declarations apply only inside SetFunctionPerspectiveCT.
        return new JAXBElement<SetFunctionBoundsTupleCT>(_SetFunctionPerspectiveCTStart_QNAME, SetFunctionBoundsTupleCT.class, SetFunctionPerspectiveCT.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SetFunctionBoundsTupleCT }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "end", scope = SetFunctionPerspectiveCT.class)
    public JAXBElement<SetFunctionBoundsTupleCT> createSetFunctionPerspectiveCTEnd(SetFunctionBoundsTupleCT value) {
        // This pairs with start: it has the same type and scope, and only the QName differs.
        // Swapping the two constants would exchange the bounds when the data is read back.
        return new JAXBElement<SetFunctionBoundsTupleCT>(_SetFunctionPerspectiveCTEnd_QNAME, SetFunctionBoundsTupleCT.class, SetFunctionPerspectiveCT.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link List }{@code <}{@link String }{@code >}{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "value", scope = TupleListCT.Tuple.class)
    public JAXBElement<List<String>> createTupleListCTTupleValue(List<String> value) {
        // Java has no class literal for List<String>, so the raw Class cast is the only way to
        // pass List.class where Class<List<String>> is expected. The cast on value changes nothing
        // at run time. This value is a single element whose text is a whitespace-separated token
        // list: ["1","2"] is written as <value>1 2</value>, and a string "a b" comes back as two
        // items, "a" and "b". Each item must therefore contain no whitespace.
        return new JAXBElement<List<String>>(_TupleListCTTupleValue_QNAME, ((Class) List.class), TupleListCT.Tuple.class, ((List<String> ) value));
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AliasedDataValueCT }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "default-value", scope = DataConnectionConnectionCT.Variables.Variable.class)
    public JAXBElement<AliasedDataValueCT> createDataConnectionConnectionCTVariablesVariableDefaultValue(AliasedDataValueCT value) {
        // Default-value and default-high-value both hold AliasedDataValueCT. The element name, not
        // the type, tells them apart.
        return new JAXBElement<AliasedDataValueCT>(_DataConnectionConnectionCTVariablesVariableDefaultValue_QNAME, AliasedDataValueCT.class, DataConnectionConnectionCT.Variables.Variable.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "override-description", scope = DataConnectionConnectionCT.Variables.Variable.class)
    public JAXBElement<Boolean> createDataConnectionConnectionCTVariablesVariableOverrideDescription(Boolean value) {
        // A bare Boolean cannot name its own tag, so the wrapper keeps "override-description"
        // attached to the flag. The declaration applies only within Variable.
        return new JAXBElement<Boolean>(_DataConnectionConnectionCTVariablesVariableOverrideDescription_QNAME, Boolean.class, DataConnectionConnectionCT.Variables.Variable.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PromptEditOptionsCT }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "prompt-edit-options", scope = DataConnectionConnectionCT.Variables.Variable.class)
    public JAXBElement<PromptEditOptionsCT> createDataConnectionConnectionCTVariablesVariablePromptEditOptions(PromptEditOptionsCT value) {
        return new JAXBElement<PromptEditOptionsCT>(_DataConnectionConnectionCTVariablesVariablePromptEditOptions_QNAME, PromptEditOptionsCT.class, DataConnectionConnectionCT.Variables.Variable.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AliasedDataValueCT }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "default-high-value", scope = DataConnectionConnectionCT.Variables.Variable.class)
    public JAXBElement<AliasedDataValueCT> createDataConnectionConnectionCTVariablesVariableDefaultHighValue(AliasedDataValueCT value) {
        // This has the same type as default-value, and only the QName distinguishes the high
        // bound. If the value is null, JAXBElement.isNil reports true.
        return new JAXBElement<AliasedDataValueCT>(_DataConnectionConnectionCTVariablesVariableDefaultHighValue_QNAME, AliasedDataValueCT.class, DataConnectionConnectionCT.Variables.Variable.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AttrCT }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "attr", scope = DataConnectionConnectionCT.Variables.Variable.class)
    public JAXBElement<AttrCT> createDataConnectionConnectionCTVariablesVariableAttr(AttrCT value) {
        return new JAXBElement<AttrCT>(_DataConnectionConnectionCTVariablesVariableAttr_QNAME, AttrCT.class, DataConnectionConnectionCT.Variables.Variable.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DatabaseVariableValuesCT }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "value", scope = DataConnectionConnectionCT.Variables.Variable.class)
    public JAXBElement<DatabaseVariableValuesCT> createDataConnectionConnectionCTVariablesVariableValue(DatabaseVariableValuesCT value) {
        // The type is DatabaseVariableValuesCT, not List<String>, even though the tag "value" is
        // shared with the tuple, the bin and the address. The Variable scope is what selects this
        // type.
        return new JAXBElement<DatabaseVariableValuesCT>(_DataConnectionConnectionCTVariablesVariableValue_QNAME, DatabaseVariableValuesCT.class, DataConnectionConnectionCT.Variables.Variable.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Variables.Variable.SelectionItems }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "selection-items", scope = DataConnectionConnectionCT.Variables.Variable.class)
    public JAXBElement<DataConnectionConnectionCT.Variables.Variable.SelectionItems> createDataConnectionConnectionCTVariablesVariableSelectionItems(DataConnectionConnectionCT.Variables.Variable.SelectionItems value) {
        return new JAXBElement<DataConnectionConnectionCT.Variables.Variable.SelectionItems>(_DataConnectionConnectionCTVariablesVariableSelectionItems_QNAME, DataConnectionConnectionCT.Variables.Variable.SelectionItems.class, DataConnectionConnectionCT.Variables.Variable.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Relation.Clause }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "clause", scope = DataConnectionConnectionCT.Relation.class)
    public JAXBElement<DataConnectionConnectionCT.Relation.Clause> createDataConnectionConnectionCTRelationClause(DataConnectionConnectionCT.Relation.Clause value) {
        // Clause, subquery, columns, bindings, actual-parameters, database-filter, groups, tag and
        // table-filter are all scoped to Relation. Each one is matched only as a child of
        // Relation.
        return new JAXBElement<DataConnectionConnectionCT.Relation.Clause>(_DataConnectionConnectionCTRelationClause_QNAME, DataConnectionConnectionCT.Relation.Clause.class, DataConnectionConnectionCT.Relation.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Relation.Subquery }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "subquery", scope = DataConnectionConnectionCT.Relation.class)
    public JAXBElement<DataConnectionConnectionCT.Relation.Subquery> createDataConnectionConnectionCTRelationSubquery(DataConnectionConnectionCT.Relation.Subquery value) {
        return new JAXBElement<DataConnectionConnectionCT.Relation.Subquery>(_DataConnectionConnectionCTRelationSubquery_QNAME, DataConnectionConnectionCT.Relation.Subquery.class, DataConnectionConnectionCT.Relation.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Relation.Columns }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "columns", scope = DataConnectionConnectionCT.Relation.class)
    public JAXBElement<DataConnectionConnectionCT.Relation.Columns> createDataConnectionConnectionCTRelationColumns(DataConnectionConnectionCT.Relation.Columns value) {
        return new JAXBElement<DataConnectionConnectionCT.Relation.Columns>(_DataConnectionConnectionCTRelationColumns_QNAME, DataConnectionConnectionCT.Relation.Columns.class, DataConnectionConnectionCT.Relation.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Relation.Bindings }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "bindings", scope = DataConnectionConnectionCT.Relation.class)
    public JAXBElement<DataConnectionConnectionCT.Relation.Bindings> createDataConnectionConnectionCTRelationBindings(DataConnectionConnectionCT.Relation.Bindings value) {
        return new JAXBElement<DataConnectionConnectionCT.Relation.Bindings>(_DataConnectionConnectionCTRelationBindings_QNAME, DataConnectionConnectionCT.Relation.Bindings.class, DataConnectionConnectionCT.Relation.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Relation.ActualParameters }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "actual-parameters", scope = DataConnectionConnectionCT.Relation.class)
    public JAXBElement<DataConnectionConnectionCT.Relation.ActualParameters> createDataConnectionConnectionCTRelationActualParameters(DataConnectionConnectionCT.Relation.ActualParameters value) {
        return new JAXBElement<DataConnectionConnectionCT.Relation.ActualParameters>(_DataConnectionConnectionCTRelationActualParameters_QNAME, DataConnectionConnectionCT.Relation.ActualParameters.class, DataConnectionConnectionCT.Relation.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Relation.DatabaseFilter }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "database-filter", scope = DataConnectionConnectionCT.Relation.class)
    public JAXBElement<DataConnectionConnectionCT.Relation.DatabaseFilter> createDataConnectionConnectionCTRelationDatabaseFilter(DataConnectionConnectionCT.Relation.DatabaseFilter value) {
        return new JAXBElement<DataConnectionConnectionCT.Relation.DatabaseFilter>(_DataConnectionConnectionCTRelationDatabaseFilter_QNAME, DataConnectionConnectionCT.Relation.DatabaseFilter.class, DataConnectionConnectionCT.Relation.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Relation.Groups }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "groups", scope = DataConnectionConnectionCT.Relation.class)
    public JAXBElement<DataConnectionConnectionCT.Relation.Groups> createDataConnectionConnectionCTRelationGroups(DataConnectionConnectionCT.Relation.Groups value) {
        return new JAXBElement<DataConnectionConnectionCT.Relation.Groups>(_DataConnectionConnectionCTRelationGroups_QNAME, DataConnectionConnectionCT.Relation.Groups.class, DataConnectionConnectionCT.Relation.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Relation.Tag }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "tag", scope = DataConnectionConnectionCT.Relation.class)
    public JAXBElement<DataConnectionConnectionCT.Relation.Tag> createDataConnectionConnectionCTRelationTag(DataConnectionConnectionCT.Relation.Tag value) {
        return new JAXBElement<DataConnectionConnectionCT.Relation.Tag>(_DataConnectionConnectionCTRelationTag_QNAME, DataConnectionConnectionCT.Relation.Tag.class, DataConnectionConnectionCT.Relation.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Relation.TableFilter }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "table-filter", scope = DataConnectionConnectionCT.Relation.class)
    public JAXBElement<DataConnectionConnectionCT.Relation.TableFilter> createDataConnectionConnectionCTRelationTableFilter(DataConnectionConnectionCT.Relation.TableFilter value) {
        return new JAXBElement<DataConnectionConnectionCT.Relation.TableFilter>(_DataConnectionConnectionCTRelationTableFilter_QNAME, DataConnectionConnectionCT.Relation.TableFilter.class, DataConnectionConnectionCT.Relation.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.Relation }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "relation", scope = DataConnectionConnectionCT.Relation.class)
    public JAXBElement<DataConnectionConnectionCT.Relation> createDataConnectionConnectionCTRelationRelation(DataConnectionConnectionCT.Relation value) {
        // This reads a relation nested inside another relation. It carries the same name and type
        // as createRelation and differs only in scope, Relation.class. A relation element that
        // appears inside Relation content matches this declaration, so relations can nest to any
        // depth.
        return new JAXBElement<DataConnectionConnectionCT.Relation>(_DataConnectionConnectionCTRelationRelation_QNAME, DataConnectionConnectionCT.Relation.class, DataConnectionConnectionCT.Relation.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link List }{@code <}{@link String }{@code >}{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "bucket", scope = BucketListCT.class)
    public JAXBElement<List<String>> createBucketListCTBucket(List<String> value) {
        // A bucket holds a whitespace-separated token list, handled the same way as the tuple
        // value. For example, ["x","y","z"] becomes <bucket>x y z</bucket>. The raw List.class
        // cast is needed for the same generics reason.
        return new JAXBElement<List<String>>(_BucketListCTBucket_QNAME, ((Class) List.class), BucketListCT.class, ((List<String> ) value));
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link List }{@code <}{@link String }{@code >}{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "value", scope = DataSourceCT.Column.Calculation.Bin.class)
    public JAXBElement<List<String>> createDataSourceCTColumnCalculationBinValue(List<String> value) {
        // This reuses the QName built for the tuple's value element. That works because QName
        // equality compares only the namespace and the local part, and both are "" and "value".
        // What keeps this from clashing with the tuple declaration is the scope argument,
        // Calculation.Bin.class. If this scope were changed to match another declaration of
        // "value", the two would collide.
        return new JAXBElement<List<String>>(_TupleListCTTupleValue_QNAME, ((Class) List.class), DataSourceCT.Column.Calculation.Bin.class, ((List<String> ) value));
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "remote-name", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createDataConnectionConnectionCTMetadataRecordsMetadataRecordRemoteName(String value) {
        // The String fields of metadata-record (remote-name, caption, associated-user-geom,
        // remote-type, local-name, parent-name, remote-alias, user-geom-alias, family and
        // semantic-role) all share the String type. Their QNames keep them apart.
        return new JAXBElement<String>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordRemoteName_QNAME, String.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "hidden", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Boolean> createDataConnectionConnectionCTMetadataRecordsMetadataRecordHidden(Boolean value) {
        // Metadata-record holds many Boolean fields: hidden, auto-hidden, layered, default,
        // contains-null, cast-to-local-type and padded-semantics. Each wrapper's QName is what
        // identifies the field. For example, <hidden>true</hidden> becomes a JAXBElement named
        // hidden with the value TRUE and the scope MetadataRecord.
        return new JAXBElement<Boolean>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordHidden_QNAME, Boolean.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "precision", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Integer> createDataConnectionConnectionCTMetadataRecordsMetadataRecordPrecision(Integer value) {
        // The Integer fields (precision, scale, layer-number, approx-count, level-number, width
        // and ordinal) are all boxed. A null value gives a wrapper whose isNil reports true, not a
        // zero.
        return new JAXBElement<Integer>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordPrecision_QNAME, Integer.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "caption", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createDataConnectionConnectionCTMetadataRecordsMetadataRecordCaption(String value) {
        return new JAXBElement<String>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordCaption_QNAME, String.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "scale", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Integer> createDataConnectionConnectionCTMetadataRecordsMetadataRecordScale(Integer value) {
        // This is scale, which shares the Integer type with precision. Only the QName decides
        // which field a number belongs to.
        return new JAXBElement<Integer>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordScale_QNAME, Integer.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AggTypeST }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "aggregation", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<AggTypeST> createDataConnectionConnectionCTMetadataRecordsMetadataRecordAggregation(AggTypeST value) {
        // AggTypeST is declared here as the element's type. The text of the element is converted
        // to and from that class.
        return new JAXBElement<AggTypeST>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordAggregation_QNAME, AggTypeST.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "auto-hidden", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Boolean> createDataConnectionConnectionCTMetadataRecordsMetadataRecordAutoHidden(Boolean value) {
        return new JAXBElement<Boolean>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordAutoHidden_QNAME, Boolean.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "layered", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Boolean> createDataConnectionConnectionCTMetadataRecordsMetadataRecordLayered(Boolean value) {
        return new JAXBElement<Boolean>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordLayered_QNAME, Boolean.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "associated-user-geom", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createDataConnectionConnectionCTMetadataRecordsMetadataRecordAssociatedUserGeom(String value) {
        return new JAXBElement<String>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordAssociatedUserGeom_QNAME, String.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "remote-type", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createDataConnectionConnectionCTMetadataRecordsMetadataRecordRemoteType(String value) {
        return new JAXBElement<String>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordRemoteType_QNAME, String.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "default", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Boolean> createDataConnectionConnectionCTMetadataRecordsMetadataRecordDefault(Boolean value) {
        return new JAXBElement<Boolean>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordDefault_QNAME, Boolean.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "contains-null", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Boolean> createDataConnectionConnectionCTMetadataRecordsMetadataRecordContainsNull(Boolean value) {
        return new JAXBElement<Boolean>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordContainsNull_QNAME, Boolean.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Collation }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "collation", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Collation> createDataConnectionConnectionCTMetadataRecordsMetadataRecordCollation(DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Collation value) {
        // This declaration holds a nested Collation object rather than text. It is scoped to
        // MetadataRecord like the other fields of the record.
        return new JAXBElement<DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Collation>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordCollation_QNAME, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Collation.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "local-name", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createDataConnectionConnectionCTMetadataRecordsMetadataRecordLocalName(String value) {
        return new JAXBElement<String>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordLocalName_QNAME, String.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "layer-number", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Integer> createDataConnectionConnectionCTMetadataRecordsMetadataRecordLayerNumber(Integer value) {
        return new JAXBElement<Integer>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordLayerNumber_QNAME, Integer.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "approx-count", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Integer> createDataConnectionConnectionCTMetadataRecordsMetadataRecordApproxCount(Integer value) {
        return new JAXBElement<Integer>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordApproxCount_QNAME, Integer.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "cast-to-local-type", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Boolean> createDataConnectionConnectionCTMetadataRecordsMetadataRecordCastToLocalType(Boolean value) {
        return new JAXBElement<Boolean>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordCastToLocalType_QNAME, Boolean.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "level-number", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Integer> createDataConnectionConnectionCTMetadataRecordsMetadataRecordLevelNumber(Integer value) {
        return new JAXBElement<Integer>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordLevelNumber_QNAME, Integer.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeST }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "local-type", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<DataTypeST> createDataConnectionConnectionCTMetadataRecordsMetadataRecordLocalType(DataTypeST value) {
        // DataTypeST is the declared type of local-type. A text value that DataTypeST cannot
        // represent will not convert into this field.
        return new JAXBElement<DataTypeST>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordLocalType_QNAME, DataTypeST.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "padded-semantics", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Boolean> createDataConnectionConnectionCTMetadataRecordsMetadataRecordPaddedSemantics(Boolean value) {
        return new JAXBElement<Boolean>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordPaddedSemantics_QNAME, Boolean.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "parent-name", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createDataConnectionConnectionCTMetadataRecordsMetadataRecordParentName(String value) {
        return new JAXBElement<String>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordParentName_QNAME, String.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "remote-alias", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createDataConnectionConnectionCTMetadataRecordsMetadataRecordRemoteAlias(String value) {
        return new JAXBElement<String>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordRemoteAlias_QNAME, String.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "user-geom-alias", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createDataConnectionConnectionCTMetadataRecordsMetadataRecordUserGeomAlias(String value) {
        return new JAXBElement<String>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordUserGeomAlias_QNAME, String.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "width", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Integer> createDataConnectionConnectionCTMetadataRecordsMetadataRecordWidth(Integer value) {
        return new JAXBElement<Integer>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordWidth_QNAME, Integer.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Attributes }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "attributes", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Attributes> createDataConnectionConnectionCTMetadataRecordsMetadataRecordAttributes(DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Attributes value) {
        // This declaration holds the nested Attributes object, scoped to MetadataRecord.
        return new JAXBElement<DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Attributes>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordAttributes_QNAME, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Attributes.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "family", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createDataConnectionConnectionCTMetadataRecordsMetadataRecordFamily(String value) {
        return new JAXBElement<String>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordFamily_QNAME, String.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "semantic-role", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createDataConnectionConnectionCTMetadataRecordsMetadataRecordSemanticRole(String value) {
        return new JAXBElement<String>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordSemanticRole_QNAME, String.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "ordinal", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Integer> createDataConnectionConnectionCTMetadataRecordsMetadataRecordOrdinal(Integer value) {
        return new JAXBElement<Integer>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordOrdinal_QNAME, Integer.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Statistics }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "statistics", scope = DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class)
    public JAXBElement<DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Statistics> createDataConnectionConnectionCTMetadataRecordsMetadataRecordStatistics(DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Statistics value) {
        // This declaration holds the nested Statistics object, scoped to MetadataRecord.
        return new JAXBElement<DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Statistics>(_DataConnectionConnectionCTMetadataRecordsMetadataRecordStatistics_QNAME, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.Statistics.class, DataConnectionConnectionCT.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ColumnInstanceMemberPropertiesCT }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "aliases", scope = DataSourceCT.ColumnInstance.class)
    public JAXBElement<ColumnInstanceMemberPropertiesCT> createDataSourceCTColumnInstanceAliases(ColumnInstanceMemberPropertiesCT value) {
        // Aliases, table-calc and utility-members are accepted only inside
        // DataSourceCT.ColumnInstance content.
        return new JAXBElement<ColumnInstanceMemberPropertiesCT>(_DataSourceCTColumnInstanceAliases_QNAME, ColumnInstanceMemberPropertiesCT.class, DataSourceCT.ColumnInstance.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataSourceCT.ColumnInstance.TableCalc }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "table-calc", scope = DataSourceCT.ColumnInstance.class)
    public JAXBElement<DataSourceCT.ColumnInstance.TableCalc> createDataSourceCTColumnInstanceTableCalc(DataSourceCT.ColumnInstance.TableCalc value) {
        // The TableCalc payload can itself contain Address, whose "value" element is declared
        // below with its own scope.
        return new JAXBElement<DataSourceCT.ColumnInstance.TableCalc>(_DataSourceCTColumnInstanceTableCalc_QNAME, DataSourceCT.ColumnInstance.TableCalc.class, DataSourceCT.ColumnInstance.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ColumnInstanceUtilityMembersCT }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "utility-members", scope = DataSourceCT.ColumnInstance.class)
    public JAXBElement<ColumnInstanceUtilityMembersCT> createDataSourceCTColumnInstanceUtilityMembers(ColumnInstanceUtilityMembersCT value) {
        return new JAXBElement<ColumnInstanceUtilityMembersCT>(_DataSourceCTColumnInstanceUtilityMembers_QNAME, ColumnInstanceUtilityMembersCT.class, DataSourceCT.ColumnInstance.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link List }{@code <}{@link String }{@code >}{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "value", scope = DataSourceCT.ColumnInstance.TableCalc.Address.class)
    public JAXBElement<List<String>> createDataSourceCTColumnInstanceTableCalcAddressValue(List<String> value) {
        // This is the third declaration that shares the ("", "value") QName with a List<String>
        // payload; here the scope is TableCalc.Address. The rules are the same as for the tuple
        // value: the items are written space-separated and must contain no whitespace.
        return new JAXBElement<List<String>>(_TupleListCTTupleValue_QNAME, ((Class) List.class), DataSourceCT.ColumnInstance.TableCalc.Address.class, ((List<String> ) value));
    }

}
