/*
 * Compiles a node that loads a table or a custom SQL query from a SQL database, mostly by
 * delegating to LoadRelationalCompiler. The front-end pass first checks that the relation's query
 * or table is present. If it is missing, the pass records a property error and returns null
 * instead of calling the base compiler. The back-end pass hands its work to the base unchanged. A
 * separate method reports the local extract file a compiled node reads, but only when its
 * connection class is "dataengine" or "hyper".
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.LoadSql;
import com.vallalor.loom.doc.fileformat.v1.Relation;
import com.vallalor.loom.exceptions.frontend.InvalidCustomSqlQuery;
import com.vallalor.loom.exceptions.frontend.InvalidPrepParameterException;
import com.vallalor.loom.exceptions.frontend.InvalidTable;
import com.vallalor.loom.exceptions.frontend.RequiredPropertyMissing;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.validation.OutputtableFileTypeInputValidator;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * A node compiler for the LoadSql node which loads physical entities from SQL Databases.
 */
public class LoadSqlCompiler extends LoadRelationalCompiler
    implements OutputtableFileTypeInputValidator<LoadRelationalCompiler.InternalStructure> {

  /**
   * The metadata provider goes only to LoadRelationalCompiler, which uses it for both compile
   * passes.
   */
  public LoadSqlCompiler(ConnectionMetadataProvider metadataProvider) {
    super(metadataProvider);
  }

  public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
      ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
      Optional<Authentication> authentication) {

    return new InputNodeCompiler(fedExprCompiler,
        new LoadSqlCompiler(connectionMetadataProvider));
  }

  /**
   * Values are resolved through the parameter scope, so a parameter that resolves to an empty
   * string counts as missing too; relation types other than Query and Table pass without any
   * check. For example, a Table relation whose table resolves to "" throws with the pointer
   * "/table".
   */
  public static void throwErrorOnEmptyCustomSqlQueryOrTable(LoadSql node, ParameterScope parameterScope)
      throws RequiredPropertyMissing {
    Relation.Type relationType = node.getRelation().getType();

    // throw if relation type = query and the custom sql query is empty
    if (relationType.equals(Relation.Type.Query)) {
      if (StringUtils.isEmpty(node.getRelation().getQuery().getValue(parameterScope))) {
        // The property pointer "/customSqlQuery" names the empty field for the caller.
        throw new RequiredPropertyMissing(new TableauErrorCode(2073109678), "/customSqlQuery", node.getId());
      }
    }
    // throw if relation type = table and the table is empty
    else if (relationType.equals(Relation.Type.Table)) {
      StringParameter table = node.getRelation().getTable();
      // A table parameter that is absent is treated the same as one that resolves to empty.
      if (table == null || StringUtils.isEmpty(table.getValue(parameterScope))) {
        throw new RequiredPropertyMissing(new TableauErrorCode(-1434055154), "/table", node.getId());
      }
    }
  }

  @SuppressWarnings("Duplicates")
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
    // The cast requires the caller to pass a LoadSql node; any other node type fails with
    // ClassCastException.
    LoadSql sqlNode = (LoadSql) node;
    try {
      throwErrorOnEmptyCustomSqlQueryOrTable(sqlNode, parameterScope);
    } catch (RequiredPropertyMissing requiredPropertyMissing) {
      // Only Query and Table relations can throw above, so the else branch is the Table case; the
      // exception is turned into a frontend error on the errors list instead of propagating.
      if (sqlNode.getRelation().getType() == Relation.Type.Query) {
        errors.add(new InvalidCustomSqlQuery(new TableauErrorCode(-876710868), "/CustomSQL"));
      } else {
        errors.add(new InvalidTable(new TableauErrorCode(354596238), "/Table"));
      }
      // Null tells the caller that front-end compilation failed, and the base compiler never runs
      // for this node.
      return null;
    }
    return super.feCompile(parameterScope, outputTypeEnvironment, requiredFields, node, docPath, errors,
        flowEditSession);
  }

  @Override
  public LogicalModel beCompile(
      LogicalModel logicalModelInput,
      TypeEnvironment outputTypes,
      LoadRelationalCompiler.InternalStructure internalStructure,
      FlowEditSession flowEditSession
  ) throws LoomException {
    return super.beCompile(logicalModelInput, outputTypes, internalStructure, flowEditSession);
  }

  @Override
  public List<File> collectLocalFileInputsOfOutputtableTypes(InternalStructure internalStructure)
      throws InvalidPrepParameterException {
    // A null structure, such as the result of a failed feCompile, yields no file inputs.
    if (internalStructure == null || internalStructure.connectionAttributes == null) {
      return ImmutableList.of();
    }
    String connectionClass = internalStructure.connectionAttributes.get("class");
    // Only extract connections name a local file; for example, a class of "postgres" yields an
    // empty list.
    if (!(connectionClass.equals("dataengine")
        || connectionClass.equals("hyper"))) {
      return ImmutableList.of();
    }

    // The "dbname" attribute holds the extract file's full path, which becomes the single element
    // of the result.
    String hyperFileFullPath = internalStructure.connectionAttributes.get("dbname");
    return ImmutableList.of(new File(hyperFileFullPath));
  }
}
