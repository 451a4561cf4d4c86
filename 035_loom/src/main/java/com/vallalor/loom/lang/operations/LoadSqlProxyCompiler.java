/*
 * Compiles a proxy SQL load node. The front-end pass checks that the node is an InputNode and
 * delegates to LoadRelationalCompiler. The back-end pass builds the base logical model, then walks
 * down any chain of CalculatedEntity wrappers to the PhysicalEntity at the bottom. It replaces
 * that entity's relation with a "sqlproxy" TableRelation carrying the front end's connection
 * attributes and table, and rebuilds the wrappers above it. A separate method reports the
 * published datasource a node reads as a project and datasource path.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.validation.PublishedDatasourceInputValidator;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A node compiler for the LoadSql Proxy node which loads physical entities from Proxy (DataServer) SQL Server.
 */
public class LoadSqlProxyCompiler extends LoadRelationalCompiler implements
        PublishedDatasourceInputValidator<LoadRelationalCompiler.InternalStructure> {

  private static Logger m_logger = LoggerFactory.getLogger(LoadSqlProxyCompiler.class);
  /**
   * Connection class given to the relation that replaces the base relation in beCompile.
   */
  public static String SQLPROXY_DB_CLASS = "sqlproxy";
  private final Optional<Authentication> authentication;
  private ConnectionMetadataProvider metadataProvider;

  /**
   * The same provider is kept both here and in LoadRelationalCompiler.
   */
  public LoadSqlProxyCompiler(ConnectionMetadataProvider metadataProvider,
      Optional<Authentication> authentication) {
    super(metadataProvider);
    this.metadataProvider = metadataProvider;
    this.authentication = authentication;
  }

  public static NodeCompiler create(Node node,
                                    ExpressionCompiler fedExprCompiler,
                                    ConnectionMetadataProvider connectionMetadataProvider,
                                    DisplayProps displayProps,
                                    Optional<Authentication> authentication) {
    return new InputNodeCompiler(fedExprCompiler,
        new LoadSqlProxyCompiler(connectionMetadataProvider, authentication));
  }

  @Override
  public LoadRelationalCompiler.InternalStructure feCompile(
      ParameterScope parameterScope,
      TypeEnvironment outputTypeEnvironment,
      Map<String, FieldType> requiredFields,
      Node node,
      Path docPath,
      List<NodePropertyError> errors,
      FlowEditSession flowEditSession
  ) throws LoomException {
    // Generate internal structure and check for errors
    Preconditions.checkState(node instanceof InputNode);
    // The precondition above throws IllegalStateException for a node that is not an InputNode,
    // before any compilation work starts.
    return super.feCompile(
        parameterScope, outputTypeEnvironment, requiredFields, node, docPath, errors, flowEditSession);
  }

  @Override
  public LogicalModel beCompile(
      LogicalModel logicalModelInput,
      TypeEnvironment outputTypes,
      LoadRelationalCompiler.InternalStructure internalResults,
      FlowEditSession flowEditSession
  ) throws LoomException {
    // build the base logical model.The base compiler, LoadRelationalCompiler,
    // will build the logical model for the SQL Database.
    LogicalModel baseLogicalModel = super.beCompile(
        logicalModelInput, outputTypes, internalResults, flowEditSession);

    // get to the base Physical Entity by going down the Entity hierarchy.
    Entity baseEntity = baseLogicalModel.getEntity();
    // Becomes true once at least one CalculatedEntity wraps the physical entity, which decides
    // whether the wrapper chain must be rebuilt.
    boolean entityChainNeedsFixing = false;
    CalculatedEntity ce;
    // Every entity above the bottom is assumed to be a CalculatedEntity; any other entity type
    // fails the cast. The loop stops at the first PhysicalEntity it reaches.
    while (!(baseEntity instanceof PhysicalEntity)) {
      entityChainNeedsFixing = true;
      ce = (CalculatedEntity) baseEntity;
      baseEntity = ce.getUnderlyingEntity();
    }

    // get the base physical model.  Override the class for the base relation
    // with "sqlproxy".
    PhysicalEntity basePhysicalEntity = (PhysicalEntity) baseEntity;
    // Copying through the builder keeps the rest of the physical model and replaces only the
    // relation. The new relation's attributes and table come from the front-end results, not from
    // the base model.
    PhysicalModel basePhysicalModel = basePhysicalEntity.getPhysicalModel();
    PhysicalModel physicalModelWithSqlProxyRelation = basePhysicalModel.toBuilder()
        .setRelation(
            TableRelation.builder(SQLPROXY_DB_CLASS)
                .setAttributes(internalResults.relation.getConnectionAttributes())
                .setTable(internalResults.relation.getTable())
                .build()
        )
        .build();

    // replace the basePhysicalModel with physicalModel that has the SQL Proxy Relation
    PhysicalEntity physicalEntityWithSqlProxyRelation = basePhysicalEntity.toBuilder()
        .setPhysicalModel(physicalModelWithSqlProxyRelation)
        .build();

    Entity finalEntity;
    // Entities are rebuilt through builders rather than changed in place, so every wrapper must be
    // copied. For example, A wrapping B wrapping P becomes A' wrapping B' wrapping P', where P'
    // carries the proxy relation.
    if (entityChainNeedsFixing) {
      finalEntity = updateCalculatedEntityChain(baseLogicalModel.getEntity(), physicalEntityWithSqlProxyRelation);
    } else {
      finalEntity = physicalEntityWithSqlProxyRelation;
    }

    // The returned model holds only the final entity; nothing else is carried over from the base
    // logical model.
    return new LogicalModel(finalEntity);
  }

  @Override
  public List<String> collectPublishedDatasourceInputs(InternalStructure internalResults) {
    // A null structure, such as one from a failed front-end pass, yields no published inputs.
    if (internalResults == null) {
      return ImmutableList.of();
    }

    ImmutableList.Builder<String> builder = ImmutableList.builder();
    if (internalResults != null && internalResults.connectionAttributes != null) {
      // Both attributes are required, and an input missing either one is left out of the list.
      String datasourceName = internalResults.connectionAttributes.getOrDefault("datasourceName", null);
      String projectName = internalResults.connectionAttributes.getOrDefault("projectName", null);
      // skip the input if datasource name or project name is missing
      if (datasourceName != null && projectName != null) {
        // The path uses the platform separator; for example, project "Sales" and datasource
        // "Orders" give "Sales/Orders" on Unix and "Sales\Orders" on Windows.
        builder.add(projectName.concat(File.separator + datasourceName));
      }
    }

    return builder.build();
  }

  /**
   * Recursively copies each CalculatedEntity with its underlying entity replaced, bottoming out at
   * the PhysicalEntity; this relies on the same rule as the loop in beCompile, that every
   * non-physical entity is a CalculatedEntity.
   */
  private Entity updateCalculatedEntityChain(Entity baseEntity, Entity physicalEntityWithSqlProxyRelation) {
    if (baseEntity instanceof PhysicalEntity) {
      return physicalEntityWithSqlProxyRelation;
    } else {
      CalculatedEntity ce = (CalculatedEntity) baseEntity;
      CalculatedEntityBuilder ceb = ce.toBuilder();

      // When the direct child is the physical entity, the replacement is set here and the
      // recursion stops one level above the bottom.
      if (ce.getUnderlyingEntity() instanceof PhysicalEntity) {
        ceb.setUnderlyingEntity(physicalEntityWithSqlProxyRelation);
        return ceb.build();
      } else {
        ceb.setUnderlyingEntity(
                updateCalculatedEntityChain(ce.getUnderlyingEntity(), physicalEntityWithSqlProxyRelation));
        return ceb.build();
      }
    }
  }
}
