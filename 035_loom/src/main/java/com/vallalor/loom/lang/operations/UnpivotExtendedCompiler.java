/*
 * Compiles an extended unpivot node, which turns groups of input columns into rows. The front-end
 * pass first expands wildcard columns against the input field names into explicit bindings. It
 * then checks that the literal column and every bound column have the same row count, and builds
 * one ColumnToRowExpression per row: a literal binding followed by one binding per unpivot column.
 * Source fields used by bindings are dropped from the output type environment. The collected
 * UnpivotCompileColumnUpdates drive output-type refinement and the internal structure that the
 * back-end pass hands to UnpivotCompiler, and the node's unpivot group is rewritten in place along
 * the way.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtended;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedColumn;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedColumnInformation;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedGroup;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedLiteralColumn;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedManualBindings;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedWildcardInformation;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedWildcardType;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.exceptions.frontend.InvalidNumberUnpivotRows;
import com.vallalor.loom.exceptions.frontend.InvalidUnpivotFieldNameInBinding;
import com.vallalor.loom.exceptions.frontend.InvalidUnpivotLiteralBinding;
import com.vallalor.loom.exceptions.frontend.RequiredPropertyMissing;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.ColumnToRowBinding;
import com.vallalor.loom.lang.api.logicalmodel.ColumnToRowBindingType;
import com.vallalor.loom.lang.api.logicalmodel.ColumnToRowExpression;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Compiler for extended unpivot nodes with one input and one output, reusing UnpivotCompiler's
 * internal structure, output typing and back-end compilation.
 */
public class UnpivotExtendedCompiler extends OneInOneOutNodeCompiler<UnpivotCompiler.InternalStructure> {
  /**
   * Property paths that point errors at the node document; the two %d slots are the row index and
   * the binding index, where binding 0 is always the literal column and 1 onward are the unpivot
   * columns in list order.
   */
  private static final String UNPIVOT_COLUMNS_PROPERTY_TEMPLATE = "/unpivotGroup/pivotColumns";
  private static final String UNPIVOT_BINDING_PROPERTY_TEMPLATE = "/unpivotGroup/expressions/%d/bindings/%d";
  /**
   * Used both for a missing literal column name and for a missing unpivot column name, since each
   * names the new output column of a binding.
   */
  private static final String UNPIVOT_BINDING_NEW_COLUMN_NAME_TEMPLATE = "/unpivotGroup/expressions/%d/bindings/%d/newColumnName";
  private static final String UNPIVOT_BINDING_COLUMN_NAME_TEMPLATE = "/unpivotGroup/expressions/%d/bindings/%d/columnName";
  private static final String UNPIVOT_LITERAL_BINDING_PROPERTY_TEMPLATE = "/unpivotGroup/expressions/%d/bindings/%d/groupName";

  /**
   * Shared by per-row binding compilation and by building the internal structure in feCompile.
   */
  private final ExpressionCompiler fedExprCompiler;

  public UnpivotExtendedCompiler(ExpressionCompiler fedExprCompiler) {
    super(true);
    this.fedExprCompiler = fedExprCompiler;
  }

  @NodeRegistration
  public static Map<Class, CreationFunction> register() {
    return ImmutableMap.of(UnpivotExtended.class, UnpivotExtendedCompiler::create);
  }

  /**
   * Factory matching CreationFunction; only the expression compiler is kept, while the node,
   * connection metadata, display properties and authentication are ignored.
   */
  public static UnpivotExtendedCompiler create(
      Node node,
      ExpressionCompiler fedExprCompiler,
      ConnectionMetadataProvider connectionMetadataProvider,
      DisplayProps displayProps,
      Optional<Authentication> authentication) {
    return new UnpivotExtendedCompiler(fedExprCompiler);
  }

  /**
   * Builds the binding that writes this row's literal value into the literal output column. A
   * missing column name or a null literal at rowIndex adds an error and returns null without
   * recording a column update. Otherwise the column is registered as a literal output before the
   * binding is returned. rowIndex must be below the literal count, which getNumRows ensures for
   * the caller's loop.
   */
  private ColumnToRowBinding processLiteralBinding(
      int rowIndex,
      int bindingIndex,
      FrontendCompilationContext compilationContext,
      UnpivotCompileColumnUpdates columnUpdates,
      OutputEndpoint endpoint,
      List<NodePropertyError> errors,
      UnpivotExtendedLiteralColumn literalColumn) throws MaestroDocumentException {
    final StringParameter literalColumnNameParam = literalColumn.getLiteralColumnName();

    if (literalColumnNameParam == null) {
      String literalColumnNameProperty = String.format(UNPIVOT_BINDING_NEW_COLUMN_NAME_TEMPLATE, rowIndex, bindingIndex);
      errors.add(new InvalidUnpivotFieldNameInBinding(
          new TableauErrorCode(1785861968),
          literalColumnNameProperty,
          "null"));
      return null;
    }
    // Parameters are resolved against the scope here, so bindings and updates hold resolved names
    // rather than parameter objects.
    String literalColumnName = literalColumnNameParam.getValue(compilationContext.parameterScope);

    final StringParameter literalNameParam = literalColumn.getLiterals().get(rowIndex);

    if (literalNameParam == null) {
      String literalProperty = String.format(UNPIVOT_LITERAL_BINDING_PROPERTY_TEMPLATE, rowIndex, bindingIndex);
      errors.add(new InvalidUnpivotLiteralBinding(
          new TableauErrorCode(-1741662157),
          literalProperty,
          "null"));
      return null;
    }

    columnUpdates.addLiteralBindingUpdate(literalColumnName, endpoint);
    return new ColumnToRowBinding(
        literalColumnName,
        literalNameParam.getValue(compilationContext.parameterScope),
        ColumnToRowBindingType.LiteralExpression);
  }

  /**
   * Builds the binding that copies one source field into the unpivot output column for this row.
   * The source field is the column's rowIndex-th manual binding, so the column must already carry
   * manual bindings; processUnpivotGroup guarantees this by expanding wildcards first. On a
   * missing name or binding it adds an error and returns null.
   */
  private ColumnToRowBinding processUnpivotColumnBinding(
      int rowIndex,
      int bindingIndex,
      FrontendCompilationContext compilationContext,
      UnpivotCompileColumnUpdates columnUpdates,
      OutputEndpoint endpoint,
      EnvironmentTypeProvider provider,
      List<NodePropertyError> errors,
      UnpivotExtendedColumn column) throws ExpressionError, MaestroDocumentException {
    final StringParameter unpivotColumnNameParam = column.getUnpivotColumnName();

    if (unpivotColumnNameParam == null) {
      String unpivotColumnNameProperty = String.format(UNPIVOT_BINDING_NEW_COLUMN_NAME_TEMPLATE, rowIndex, bindingIndex);
      errors.add(new InvalidUnpivotFieldNameInBinding(
          new TableauErrorCode(426870934),
          unpivotColumnNameProperty,
          "null"));
      return null;
    }
    String unpivotColumnName = unpivotColumnNameParam.getValue(compilationContext.parameterScope);
    UnpivotExtendedManualBindings bindings = (UnpivotExtendedManualBindings)column.getColumnInformation();

    // Null here means a null list entry; the list length already equals the row count.
    final String bindingNameParam = bindings.getManualBindings().get(rowIndex);

    if (bindingNameParam == null) {
      String bindingNameProperty = String.format(UNPIVOT_BINDING_COLUMN_NAME_TEMPLATE, rowIndex, bindingIndex);
      errors.add(new RequiredPropertyMissing(
          new TableauErrorCode(-586199864),
          bindingNameProperty,
          compilationContext.nodeId));
      return null;
    }

    String property = String.format(UNPIVOT_BINDING_PROPERTY_TEMPLATE, rowIndex, bindingIndex);
    NodeProperty nodeProperty =
        new NodeProperty(compilationContext.nodeId, property);

    // The raw field name is turned into expression text, and that text, not the raw name, is both
    // compiled and stored as the input column's expression name.
    String bindingNameExpression = LogicalField.nameToExpression(bindingNameParam);
    CompiledExpression compiledColumnExpression;
    // If compiling the field reference throws, a NULL literal is compiled in its place so the
    // binding still has an input column; the same errors list is passed to both attempts.
    try {
      compiledColumnExpression =
          fedExprCompiler.compileExpression(
              bindingNameExpression, nodeProperty, provider, ExpressionType.Scalar, errors);
    } catch (ExpressionError e) {
      compiledColumnExpression =
          fedExprCompiler.compileExpression(
              "NULL", nodeProperty, provider, ExpressionType.Scalar, errors);

    }
    // The bound field is used in a group, so it is no longer part of the output
    compilationContext.outputTypeEnv.removeTypeAndMarkNotPresent(bindingNameParam);

    final UnpivotCompileColumnUpdates.UnpivotInputColumn inputColumn =
        new UnpivotCompileColumnUpdates.UnpivotInputColumn(bindingNameExpression, compiledColumnExpression);

    // Records that this output column is fed by the input column at the node's endpoint; the
    // mapping later drives output typing and the internal structure.
    columnUpdates.addColumnBindingUpdate(unpivotColumnName, inputColumn, endpoint);

    return new ColumnToRowBinding(
        unpivotColumnName, bindingNameParam, ColumnToRowBindingType.IdentifierExpression);
  }


  /**
   * Compiles one row: binding 0 from the literal column, then one binding per unpivot column,
   * appended to outputColumnToRowBinding in that order. It returns as soon as the row's error list
   * is non-empty after a binding, whichever step added the error, so later bindings of that row
   * are skipped. Column updates already recorded for earlier bindings in the row stay in
   * columnUpdates.
   */
  private List<NodePropertyError> processUnpivotRow(
      int rowIndex,
      UnpivotExtendedGroup unpivotGroup,
      FrontendCompilationContext compilationContext,
      UnpivotCompileColumnUpdates columnUpdates,
      List<ColumnToRowBinding> outputColumnToRowBinding
  ) throws LangUserException, MaestroDocumentException {
    List<NodePropertyError> errors = new ArrayList<>();
    // Every binding targets the node's output named Default, and the type provider sees both the
    // input and the output type environments.
    OutputEndpoint endpoint = OutputEndpoint.of(compilationContext.nodeId, "Default");
    EnvironmentTypeProvider provider = createTypeProvider(
        compilationContext.inputTypeEnv, compilationContext.outputTypeEnv, endpoint);


    int bindingIndex = 0;

    UnpivotExtendedLiteralColumn literalColumn = unpivotGroup.getLiteralColumn();
    ColumnToRowBinding literalBinding = processLiteralBinding(
        rowIndex,
        bindingIndex,
        compilationContext,
        columnUpdates,
        endpoint,
        errors,
        literalColumn
    );
    // The null binding returned on error must not reach the output list.
    if (!errors.isEmpty()) {
      return errors;
    }
    outputColumnToRowBinding.add(literalBinding);

    List<UnpivotExtendedColumn> columns = unpivotGroup.getUnpivotColumns();
    for (UnpivotExtendedColumn column : columns) {
      bindingIndex++;
      ColumnToRowBinding unpivotColumnBinding = processUnpivotColumnBinding(
          rowIndex,
          bindingIndex,
          compilationContext,
          columnUpdates,
          endpoint,
          provider,
          errors,
          column
      );
      if (!errors.isEmpty()) {
        return errors;
      }
      outputColumnToRowBinding.add(unpivotColumnBinding);
    }
    return errors;
  }

  /**
   * Expands wildcards, validates row counts and compiles each row, appending one expression per
   * error-free row to compiledExpressions. A null group yields empty updates and no errors. The
   * group object is mutated: its unpivot columns are replaced by the expanded list, and its empty
   * literals may be filled from a wildcard's matches.
   */
  private UnpivotCompileColumnUpdates processUnpivotGroup(
      UnpivotExtendedGroup unpivotGroup,
      FrontendCompilationContext compilationContext,
      List<ColumnToRowExpression> compiledExpressions,
      List<NodePropertyError> errors,
      ParameterScope ps) throws LangUserException, MaestroDocumentException {
    UnpivotCompileColumnUpdates columnUpdates = new UnpivotCompileColumnUpdates();
    if (unpivotGroup == null) {
      return columnUpdates;
    }

    // handle any wildcards
    List<UnpivotExtendedColumn> unpivotColumns = new ArrayList<>();
    // Candidate names start as every input field, and each column's bindings are removed as
    // columns are walked in order, so a later wildcard cannot claim a field that an earlier column
    // already bound.
    Set<String> allFields = new HashSet<>(compilationContext.inputTypeEnv.getTypes().keySet());
    for (UnpivotExtendedColumn column : unpivotGroup.getUnpivotColumns()) {
      final UnpivotExtendedColumnInformation columnInformation = column.getColumnInformation();

      List<String> columnBindings;

      if (columnInformation instanceof UnpivotExtendedWildcardInformation) {
        UnpivotExtendedColumn updatedWildcardColumn =
            processWildcardUnpivot(allFields, (UnpivotExtendedWildcardInformation) columnInformation, column);
        unpivotColumns.add(updatedWildcardColumn);
        UnpivotExtendedManualBindings manualBindings =
            (UnpivotExtendedManualBindings)updatedWildcardColumn.getColumnInformation();
        columnBindings = manualBindings.getManualBindings();
        final UnpivotExtendedLiteralColumn literalColumn = unpivotGroup.getLiteralColumn();
        // Matched names become the row labels only when no literals are given, so after the first
        // wildcard fills them, later wildcards leave them alone. Example: input fields Region,
        // Sales2020, Sales2019 with StartsWith Sales give bindings [Sales2019, Sales2020]; the
        // literals become those two names and two rows follow.
        if (literalColumn.getLiterals().isEmpty()) {
          unpivotGroup.setLiteralColumn(
              createWildcardLiteralColumnBindings(manualBindings, unpivotGroup.getLiteralColumn()));
        }
      } else {
        columnBindings = ((UnpivotExtendedManualBindings) columnInformation).getManualBindings();
        unpivotColumns.add(column);
      }
      // we track the remaining potential column names as this list controls the wildcard column creation
      // and names cannot be overloaded
      for (String binding : columnBindings) {
        allFields.remove(binding);
      }
    }
    unpivotGroup.setUnpivotColumns(unpivotColumns);

    // Rows come from the literal count, and every manual-binding column must match it; any
    // mismatch gives -1.
    int numRows = getNumRows(unpivotGroup.getLiteralColumn(), unpivotGroup.getUnpivotColumns());

    if (numRows == -1) {
      errors.add(new InvalidNumberUnpivotRows(
          new TableauErrorCode(914031343), UNPIVOT_COLUMNS_PROPERTY_TEMPLATE));
    }

    // With -1 this loop never runs, so only the row-count error is reported and no expressions are
    // added.
    for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {
      List<ColumnToRowBinding> compiledBindings = new ArrayList<>();
      List<NodePropertyError> rowProcessErrors =
          processUnpivotRow(rowIndex, unpivotGroup, compilationContext, columnUpdates, compiledBindings);
      errors.addAll(rowProcessErrors);
      // A row with errors contributes no expression, but the remaining rows still compile, so
      // errors from every row are collected.
      if (rowProcessErrors.isEmpty()) {
        compiledExpressions.add(new ColumnToRowExpression(ImmutableList.copyOf(compiledBindings)));
      }
    }
    return columnUpdates;
  }

  /**
   * Replaces the literal list with one StringParameter per bound field name, in the bindings'
   * sorted order, and returns the same column object.
   */
  private UnpivotExtendedLiteralColumn createWildcardLiteralColumnBindings(
      UnpivotExtendedManualBindings wildcardColumnBindings, UnpivotExtendedLiteralColumn literalColumn) {
    // the literals become the names of the matched columns
    literalColumn.setLiterals(wildcardColumnBindings.getManualBindings().stream()
            .map(binding -> new StringParameter(binding))
            .collect(Collectors.toList()));
    return literalColumn;
  }

  /**
   * Turns a wildcard column into a manual-binding column with the same output name. Matching
   * fields come from allFields, the given additional columns are appended, all of them are removed
   * from allFields, and the list is sorted in natural String order so row order does not depend on
   * HashSet iteration. Example: Contains ar over {Year, Carrier, Id} plus additional Id gives
   * [Carrier, Id, Year].
   */
  private UnpivotExtendedColumn processWildcardUnpivot(
      Set<String> allFields,
      UnpivotExtendedWildcardInformation wildcard,
      UnpivotExtendedColumn column) {
    UnpivotExtendedWildcardType wildcardType = wildcard.getWildcardType();
    String wildcardExpression = wildcard.getWildcardExpression();

    List<String> bindings = new ArrayList<>();

    // date wildcards are not handled
    if (wildcardType == UnpivotExtendedWildcardType.Date) {
      // A Date wildcard yields an empty binding list, skips the additional columns and leaves
      // allFields unchanged.
      return new UnpivotExtendedColumn()
          .setUnpivotColumnName(column.getUnpivotColumnName())
          .setColumnInformation(new UnpivotExtendedManualBindings().setManualBindings(bindings));
    }

    Function<String, Boolean> matchingFunction;
    // An empty expression matches nothing for every type, but additional columns are still
    // appended below.
    if (wildcardExpression.equals("")) {
      // we do not allow empty wildcard expressions to be binded
      matchingFunction = (field) -> {return false;};
    } else if (wildcardType == UnpivotExtendedWildcardType.StartsWith) {
      // Matching uses case-sensitive String comparison against the raw field names.
      matchingFunction = (field) -> {return field.startsWith(wildcardExpression);};
    } else if (wildcardType == UnpivotExtendedWildcardType.EndsWith) {
      matchingFunction = (field) -> {return field.endsWith(wildcardExpression);};
    } else if (wildcardType == UnpivotExtendedWildcardType.Contains) {
      matchingFunction = (field) -> {return field.contains(wildcardExpression);};
    } else {
      // all other wildcard types not yet supported
      matchingFunction = (field) -> {return false;};
    }

    // allFields is only read here; matches are removed afterwards in a separate loop, because
    // removing from a HashSet while iterating it would throw ConcurrentModificationException.
    for (String fieldName : allFields) {
      if (matchingFunction.apply(fieldName)) {
        bindings.add(fieldName);
      }
    }

    // additional columns
    bindings.addAll(wildcard.getAdditionalColumns());

    for (String match : bindings) {
      allFields.remove(match);
    }
    bindings.sort(Comparator.naturalOrder());

    UnpivotExtendedManualBindings resultBindings = new UnpivotExtendedManualBindings().setManualBindings(bindings);
    UnpivotExtendedColumn resultColumn = new UnpivotExtendedColumn()
        .setUnpivotColumnName(column.getUnpivotColumnName())
        .setColumnInformation(resultBindings);

    return resultColumn;
  }

  /**
   * Returns the literal count when every manual-binding column has exactly that many bindings, and
   * -1 otherwise; columns with other kinds of information are not checked. With no literals and
   * only empty binding lists it returns 0, giving no rows and no error.
   */
  private int getNumRows(UnpivotExtendedLiteralColumn literalColumn, List<UnpivotExtendedColumn> unpivotColumns) {
    int numRows = literalColumn.getLiterals().size();
    for (UnpivotExtendedColumn unpivotColumn : unpivotColumns) {
      if (!(unpivotColumn.getColumnInformation() instanceof UnpivotExtendedManualBindings)) {
        continue;
      }
      if (((UnpivotExtendedManualBindings)unpivotColumn.getColumnInformation()).getManualBindings().size() != numRows) {
        return -1;
      }
    }
    return numRows;
  }

  /**
   * Runs the front-end pass: compiles the group into row expressions and column updates, has
   * UnpivotCompiler refine the output type environment from those updates, then builds the
   * internal structure from the expressions and the output column mapping. The provider here is
   * created after the refinement, while the per-row providers were created before it.
   */
  @Override
  protected UnpivotCompiler.InternalStructure feCompile(
      ParameterScope parameterScope,
      TypeEnvironment inputTypeEnv,
      TypeEnvironment outputTypeEnv,
      NodeChangeInfo nodeChangeInfo,
      List<NodePropertyError> errors,
      Node node,
      Path docPath) throws LoomException {
    final UnpivotExtended unpivotNode = (UnpivotExtended)node;
    List<ColumnToRowExpression> compiledExpressions = new ArrayList<>();
    final FrontendCompilationContext compilationContext = new FrontendCompilationContext(
        inputTypeEnv,
        outputTypeEnv,
        parameterScope,
        node.getId());
    UnpivotExtendedGroup unpivotGroup = unpivotNode.getUnpivotGroup();
    UnpivotCompileColumnUpdates columnUpdates =
        processUnpivotGroup(unpivotGroup, compilationContext, compiledExpressions, errors, parameterScope);

    UnpivotCompiler.refineOutputTypeEnvironment(outputTypeEnv, inputTypeEnv, columnUpdates);
    OutputEndpoint endpoint = OutputEndpoint.of(compilationContext.nodeId, "Default");
    EnvironmentTypeProvider provider = createTypeProvider(
        compilationContext.inputTypeEnv, compilationContext.outputTypeEnv, endpoint);
    return UnpivotCompiler.InternalStructure.buildInternalStructure(
        fedExprCompiler,
        unpivotNode.getId(),
        ImmutableList.copyOf(compiledExpressions),
        provider,
        columnUpdates.getUnpivotColumnInfoMapping(),
        endpoint,
        errors);
  }

  /**
   * Returns false without touching the environments or the errors list.
   */
  @Override
  protected boolean refine(
      TypeEnvironment inputTypeEnv,
      TypeEnvironment outputTypeEnv,
      UnpivotCompiler.InternalStructure nodeInfo,
      List<NodePropertyError> errors) throws LoomException {
    return false;
  }

  /**
   * Removes this node's properties under the keys listed in
   * SimpleConnectionMetadataProvider.keysTypes from the flow node properties.
   */
  @Override
  protected FlowNodeProperties refineNodeProperties(
      FlowNodeProperties flowNodeProperties, String nodeId, UnpivotCompiler.InternalStructure nodeInfo) {
    return flowNodeProperties.removeProperties(nodeId, SimpleConnectionMetadataProvider.keysTypes);
  }

  /**
   * Back-end compilation delegates entirely to UnpivotCompiler, using the internal structure built
   * in feCompile.
   */
  @Override
  protected LogicalModel beCompile(
      LogicalModel logicalModelInput,
      TypeEnvironment outputTypeEnv,
      UnpivotCompiler.InternalStructure internalResults) throws LoomException {
    return UnpivotCompiler.unpivotBackendCompile(logicalModelInput, internalResults);
  }
}
