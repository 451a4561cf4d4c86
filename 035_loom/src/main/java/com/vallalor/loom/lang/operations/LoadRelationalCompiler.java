/*
 * Compiles an input node that reads one table or query from a connection. feCompile first sets up
 * the connection through the metadata provider. It then resolves the node's relation, fetches the
 * field list from the provider, registers each field in the output type environment and packs
 * everything into an InternalStructure. beCompile turns that structure into a single
 * PhysicalEntity, named by the node id, with one PhysicalField per declared field. The entity sits
 * on a physical model that pairs the connection with a table or query relation. Type refinement
 * and collation casts are no-ops, because the field types come straight from the database
 * metadata.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.LoadRelational;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalField;
import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.ConnectionBuilder;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.QueryRelation;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.RelationBuilder;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.DataSourceInfoImpl;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.vallalor.loom.utils.FieldUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compiles an input node that reads one relation (a table or a custom query) of a connection: LoadSql, LoadExcel,
 * LoadSqlProxy and the inputs of a SQL input union. The fields come from the connection's metadata.
 */
public class LoadRelationalCompiler implements InputNodeCompilerInterface<LoadRelationalCompiler.InternalStructure> {

  /**
   * Used by feCompile both to set up the connection and to fetch the field list; it is protected
   * so that subclasses can use it too.
   */
  protected final ConnectionMetadataProvider metadataProvider;

  public LoadRelationalCompiler(ConnectionMetadataProvider metadataProvider) {
    this.metadataProvider = metadataProvider;
  }

  /**
   * The relation a node reads, with its parameters resolved.
   */
  public static class ResolvedRelation {
    /**
     * Decides which text createPhysicalModel uses: a Query type builds a query relation from
     * query, and any other type builds a table relation from table.
     */
    private final com.vallalor.loom.doc.fileformat.v1.Relation.Type type;
    private final String table;
    private final String query;
    /**
     * Holds the document relation's own attributes, not the connection's; it is an empty map when
     * the node has no document relation or the relation has no attributes.
     */
    private final Map<String, String> connectionAttributes;

    public ResolvedRelation(com.vallalor.loom.doc.fileformat.v1.Relation.Type type, String table, String query,
                            Map<String, String> connectionAttributes) {
      this.type = type;
      this.table = table;
      this.query = query;
      this.connectionAttributes = connectionAttributes;
    }

    public com.vallalor.loom.doc.fileformat.v1.Relation.Type getType() {
      return type;
    }

    public String getTable() {
      return table;
    }

    public String getQuery() {
      return query;
    }

    public Map<String, String> getConnectionAttributes() {
      return connectionAttributes;
    }
  }

  /**
   * Front-end results of one relational input, handed to beCompile.
   */
  public static class InternalStructure {
    String nodeId;
    String nodeName;
    String connectionId;
    Map<String, String> connectionAttributes;
    ResolvedRelation relation;
    /**
     * Keeps the order in which the metadata provider returned the fields; beCompile numbers the
     * field ordinals in this order.
     */
    List<FieldType> declaredFields;
    Path docPath;
    /**
     * True only when the node's filter list is non-null and non-empty.
     */
    boolean hasFilter;
    /**
     * A null random-sampling flag on the node is stored as false.
     */
    boolean isRandomSampled;
    InputNode.SamplingType samplingType;

    public InternalStructure(String nodeId, String nodeName, String connectionId,
                             Map<String, String> connectionAttributes, ResolvedRelation relation,
                             List<FieldType> declaredFields, Path docPath, boolean hasFilter,
                             boolean isRandomSampled, InputNode.SamplingType samplingType) {
      this.nodeId = nodeId;
      this.nodeName = nodeName;
      this.connectionId = connectionId;
      this.connectionAttributes = connectionAttributes;
      this.relation = relation;
      this.declaredFields = declaredFields;
      this.docPath = docPath;
      this.hasFilter = hasFilter;
      this.isRandomSampled = isRandomSampled;
      this.samplingType = samplingType;
    }
  }

  @Override
  public InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment outputTypeEnvironment,
                                     Map<String, FieldType> requiredFields, Node node, Path docPath,
                                     List<NodePropertyError> errors, FlowEditSession flowEditSession)
      throws LoomException {
    // Any node that is not an InputNode fails here with a ClassCastException.
    InputNode<?> inputNode = (InputNode<?>) node;
    String connectionId = inputNode.getConnectionId();
    // The feature flag selects how the connection is prepared, by cloning or by establishing it;
    // either way this happens before the provider is asked for attributes or fields.
    if (FeatureFlags.isFeatureFlagEnabled("enableDataConnections")) {
      metadataProvider.cloneConnection(connectionId, flowEditSession, parameterScope);
    } else {
      metadataProvider.establishConnection(connectionId, inputNode, flowEditSession, parameterScope);
    }
    // Copies the attributes into a fresh HashMap, so the structure owns its own map, separate from
    // whatever the node returned.
    Map<String, String> connectionAttributes = new HashMap<>(inputNode.getConnectionAttributes(parameterScope));

    ResolvedRelation relation = resolveRelation(inputNode, parameterScope, connectionAttributes);

    // Only the left side of the fields-and-keys pair is used, and the keys are dropped; a null
    // list leaves declaredFields empty.
    List<FieldParameter> fieldParameters = metadataProvider.getFieldsAndKeys(inputNode, parameterScope,
        flowEditSession).getLeft();
    List<FieldType> declaredFields = new ArrayList<>();
    if (fieldParameters != null) {
      for (FieldParameter fieldParameter : fieldParameters) {
        // Each field is converted in the node's id and parameter scope, then stored both in
        // declaredFields for beCompile and in the output type environment so that downstream nodes
        // see its type.
        FieldType fieldType = FieldUtils.convertFieldParameterToFieldType(fieldParameter, node.getId(),
            parameterScope);
        declaredFields.add(fieldType);
        outputTypeEnvironment.addNewType(fieldType);
      }
    }
    return new InternalStructure(node.getId(), node.getName(), connectionId, connectionAttributes, relation,
        declaredFields, docPath, inputNode.getFilters() != null && !inputNode.getFilters().isEmpty(),
        inputNode.getRandomSampling() != null && inputNode.getRandomSampling(), inputNode.getSamplingType());
  }

  /**
   * The node's relation with its table or query resolved in the parameter scope; a node without one reads the table
   * its connection attributes name.
   */
  protected ResolvedRelation resolveRelation(InputNode<?> inputNode, ParameterScope parameterScope,
                                             Map<String, String> connectionAttributes) {
    // Only LoadRelational nodes carry a document relation; every other input node takes the
    // fallback below.
    com.vallalor.loom.doc.fileformat.v1.Relation docRelation =
        inputNode instanceof LoadRelational ? ((LoadRelational) inputNode).getRelation() : null;
    if (docRelation == null) {
      // Fallback: a Table relation named by the connection's "table" attribute (null when that
      // attribute is absent), with no query and empty attributes.
      return new ResolvedRelation(com.vallalor.loom.doc.fileformat.v1.Relation.Type.Table,
          connectionAttributes.get("table"), null, new HashMap<>());
    }
    Map<String, String> attributes = docRelation.getAttributes() == null ? new HashMap<>()
        : new HashMap<>(docRelation.getAttributes());
    // Table and query are both resolved whatever the type; a missing parameter gives null.
    // createPhysicalModel later picks one of them by type.
    String table = docRelation.getTable() == null ? null : docRelation.getTable().getValue(parameterScope);
    String query = docRelation.getQuery() == null ? null : docRelation.getQuery().getValue(parameterScope);
    return new ResolvedRelation(docRelation.getType(), table, query, attributes);
  }

  @Override
  public boolean refineTypes(FrontendResults<InternalStructure> results, List<NodePropertyError> errors) {
    // The types come from the database: nothing downstream refines them.
    return false;
  }

  @Override
  public LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment typeEnvironment,
                                InternalStructure internalResult, FlowEditSession flowEditSession)
      throws LoomException {
    // The node id serves as both the entity name and the relation name.
    String entityName = internalResult.nodeId;
    PhysicalModel physicalModel = createPhysicalModel(internalResult, entityName);
    Map<String, LogicalField> fields = new LinkedHashMap<>();
    int ordinal = 0;
    // Ordinals start at 0 in declared order, so fields a, b, c get 0, 1, 2.
    for (FieldType declared : internalResult.declaredFields) {
      // Prefers the type the environment currently holds under the field's name, and falls back to
      // the declared type when there is none.
      FieldType fieldType = typeEnvironment.getType(declared.name) != null
          ? typeEnvironment.getType(declared.name) : declared;
      // A repeated name replaces the earlier value but keeps its first position, while the ordinal
      // still advances: for a, b, a, the entry for a ends up first with ordinal 2.
      fields.put(fieldType.name, PhysicalField.builder()
          .setName(fieldType.name)
          .setDatatype(fieldType.typeRestrictions.coerceToBasicType().loomTypeStr)
          .setContainsNulls(true)
          .setEntityName(entityName)
          .setFieldId(fieldType.fieldId)
          .setOriginalNodeId(internalResult.nodeId)
          .setOriginalOrdinal(ordinal++)
          .setNodeId(internalResult.nodeId)
          .setCollation(fieldType.collation)
          .setIsGenerated(fieldType.isGenerated)
          .build());
    }
    PhysicalEntity entity = PhysicalEntity.builder()
        .setName(entityName)
        .setPhysicalModel(physicalModel)
        .setFields(fields)
        .addAssociatedNodeId(internalResult.nodeId)
        .build();
    return new LogicalModel(entity);
  }

  /**
   * Builds the connection from the structure's id, caption and attributes, and a relation of the
   * kind set by the resolved type, named relationName.
   */
  private PhysicalModel createPhysicalModel(InternalStructure internal, String relationName) {
    ConnectionBuilder connectionBuilder = Connection.builder()
        .setName(internal.connectionId)
        .setConnectionID(internal.connectionId)
        .setCaption(internal.nodeName);
    // A null attribute map just adds no connection attributes.
    if (internal.connectionAttributes != null) {
      internal.connectionAttributes.forEach(connectionBuilder::setConnectionAttribute);
    }
    ResolvedRelation resolved = internal.relation;
    RelationBuilder relationBuilder;
    if (resolved.getType() == com.vallalor.loom.doc.fileformat.v1.Relation.Type.Query) {
      relationBuilder = QueryRelation.builder(relationName).setQueryText(resolved.getQuery());
    } else {
      relationBuilder = TableRelation.builder(relationName).setTable(resolved.getTable());
    }
    relationBuilder.setAttributes(resolved.getConnectionAttributes());
    Relation relation = relationBuilder.build();
    // The filter, sampling and sampling-type flags are set on the built relation, not through the
    // builder.
    relation.setHasFilter(internal.hasFilter);
    relation.setIsRandomSampled(internal.isRandomSampled);
    relation.setRelationSamplingType(internal.samplingType);
    return PhysicalModel.builder().setConnection(connectionBuilder.build()).setRelation(relation).build();
  }

  @Override
  public Entity applyCollationCasts(Entity entity, InternalStructure internal) {
    // No casts are added; the entity is returned unchanged.
    return entity;
  }

  @Override
  public SourceInfo getSourceInfo(String fieldName) {
    // Every field reports the same origin: types read from the database.
    return new DataSourceInfoImpl(fieldName, "Types from the database");
  }

  @Override
  public boolean shouldReconcileRootToBinaryCollation(InternalStructure internal) {
    return false;
  }
}
