/*
 * Compiles a NewRows node, which adds rows to fill gaps between values. feCompile adds the new
 * column's type and reads the generator, which is either one-column or two-column, together with
 * the step, the date period and, for the analysis variant, the marker column names; these go into
 * an InternalStructure. beCompile turns a one-column generator into the two-column case by adding
 * a hidden end column. It then hands the work to the date helper when a period is set, and to the
 * integer rows generator otherwise. Type and node-property refinement are no-ops.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRows;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRowsAnalysis;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRowsDateStep;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRowsOneColumnGenerator;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRowsTwoColumnGenerator;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationHelpers.TwoIntegerColumnRowsGenerator;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import org.apache.commons.lang3.StringUtils;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Compiles a NewRows node: rows are added for the values missing between a start and an end column (or between
 * consecutive values of one column), stepping by the node's step (a number of days, months, ... for dates). The
 * generated values go into a new column, or into the start column when the node names no new column.
 */
public class NewRowsCompiler extends OneInOneOutNodeCompiler<NewRowsCompiler.InternalStructure> {

  /**
   * Kept for the node compiler but not read by this class's own methods.
   */
  protected final ExpressionCompiler fedExprCompiler;
  /** The analysis variant also marks the generated rows and the row each was generated from. */
  protected boolean isAnalysis = false;

  static class InternalStructure {
    final String nodeId;
    final boolean singleColumn;
    final String startColumnName;
    final String endColumnName;
    final String newColumnName;
    /**
     * Defaults to 1 when the node has no step or no step value.
     */
    final int step;
    /**
     * Null selects the integer path in beCompile; non-null selects the date path.
     */
    final NewRowsDateStep.PeriodType periodType;
    final NewRows.DefaultValueType defaultValue;
    final String isGeneratedColumnName;
    final String generatedByColumnName;
    /**
     * Set only for the one-column generator, and null for two columns; it may be null when the
     * parameter is missing.
     */
    final String startValue;
    final String endValue;

    InternalStructure(String nodeId, boolean singleColumn, String startColumnName, String endColumnName,
                      String newColumnName, int step, NewRowsDateStep.PeriodType periodType,
                      NewRows.DefaultValueType defaultValue, String isGeneratedColumnName,
                      String generatedByColumnName, String startValue, String endValue) {
      this.nodeId = nodeId;
      this.singleColumn = singleColumn;
      this.startColumnName = startColumnName;
      this.endColumnName = endColumnName;
      this.newColumnName = newColumnName;
      this.step = step;
      this.periodType = periodType;
      this.defaultValue = defaultValue;
      this.isGeneratedColumnName = isGeneratedColumnName;
      this.generatedByColumnName = generatedByColumnName;
      this.startValue = startValue;
      this.endValue = endValue;
    }
  }

  public NewRowsCompiler(ExpressionCompiler fedExprCompiler) {
    super(true);
    this.fedExprCompiler = fedExprCompiler;
  }

  @NodeRegistration
  public static Map<Class, CreationFunction> register() {
    return ImmutableMap.of(NewRows.class, NewRowsCompiler::create);
  }

  public static NewRowsCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                       ConnectionMetadataProvider connectionMetadataProvider,
                                       DisplayProps displayProps, Optional<Authentication> authentication) {
    return new NewRowsCompiler(fedExprCompiler);
  }

  /**
   * Resolves a parameter in the scope, mapping a missing parameter to null instead of throwing.
   */
  private static String value(StringParameter parameter, ParameterScope parameterScope) {
    return parameter == null ? null : parameter.getValue(parameterScope);
  }

  @Override
  protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
                                        TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo,
                                        List<NodePropertyError> errors, Node node, Path docPath)
      throws LoomException {
    NewRows newRows = (NewRows) node;
    // The new column's type is added to the output environment first, before the generator is
    // read.
    NewRowsCompilerHelper.addNewColumnToTypeEnvironment(newRows, parameterScope, outputTypeEnv, errors);

    // Any generator that is not a one-column generator is cast to the two-column type; another
    // kind would fail with a ClassCastException.
    boolean singleColumn = newRows.getNewRowsGenerator() instanceof NewRowsOneColumnGenerator;
    String startColumn;
    String endColumn = null;
    String startValue = null;
    String endValue = null;
    if (singleColumn) {
      NewRowsOneColumnGenerator generator = (NewRowsOneColumnGenerator) newRows.getNewRowsGenerator();
      startColumn = value(generator.getColumnName(), parameterScope);
      startValue = value(generator.getStart(), parameterScope);
      endValue = value(generator.getEnd(), parameterScope);
    } else {
      NewRowsTwoColumnGenerator generator = (NewRowsTwoColumnGenerator) newRows.getNewRowsGenerator();
      startColumn = value(generator.getStartColumn(), parameterScope);
      endColumn = value(generator.getEndColumn(), parameterScope);
    }
    int step = 1;
    NewRowsDateStep.PeriodType periodType = null;
    if (newRows.getStep() != null) {
      if (newRows.getStep().getStep() != null) {
        step = newRows.getStep().getStep().getValue(parameterScope);
      }
      // Only a date step carries a period; a plain numeric step leaves periodType null, which
      // sends the node down the integer path.
      if (newRows.getStep() instanceof NewRowsDateStep) {
        periodType = ((NewRowsDateStep) newRows.getStep()).getPeriod();
      }
    }

    String isGeneratedColumnName = null;
    String generatedByColumnName = null;
    // Only the analysis node names marker columns. The "is generated" column gets a BOOLEAN type
    // with field id node id plus name, so node "n1" and column "Gen" give "n1Gen". The
    // generated-by column gets no type here.
    if (newRows instanceof NewRowsAnalysis) {
      NewRowsAnalysis analysis = (NewRowsAnalysis) newRows;
      isGeneratedColumnName = value(analysis.getIsGeneratedColumnName(), parameterScope);
      generatedByColumnName = value(analysis.getGeneratedByColumnName(), parameterScope);
      if (StringUtils.isNotEmpty(isGeneratedColumnName)) {
        outputTypeEnv.addNewType(new FieldType(isGeneratedColumnName, null, TypeRestrictions.BOOLEAN, null,
            OutputEndpoint.of(node.getId(), "Default"), node.getId() + isGeneratedColumnName));
      }
    }
    String newColumnName = value(newRows.getNewRowsGenerator().getNewColumnName(), parameterScope);
    // An empty or missing new-column name is stored as null, which tells beCompile to write into
    // the start column.
    return new InternalStructure(node.getId(), singleColumn, startColumn, endColumn,
        StringUtils.isEmpty(newColumnName) ? null : newColumnName, step, periodType, newRows.getGlobalDefaultValue(),
        isGeneratedColumnName, generatedByColumnName, startValue, endValue);
  }

  @Override
  protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure nodeInfo,
                           List<NodePropertyError> errors) {
    return false;
  }

  @Override
  protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId,
                                                    InternalStructure nodeInfo) {
    return flowNodeProperties;
  }

  @Override
  protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv,
                                   InternalStructure internal) throws LoomException {
    Entity input = logicalModelInput.getEntity();
    String startColumn = internal.startColumnName;
    String endColumn = internal.endColumnName;
    // Stays null for two columns; for one column it names the helper end column, which is hidden
    // from the output.
    String columnToHide = null;
    if (internal.singleColumn) {
      // One column: each row's end is the next value of the column.
      endColumn = "System" + UUID.randomUUID();
      // Adds to the input a column holding each row's end value, so that the two-column generators
      // below work unchanged.
      input = NewRowsCompilerHelper.generateEntityWithEndColumn(input, startColumn, endColumn, internal.nodeId);
      columnToHide = endColumn;
    }
    boolean useExistingColumn = internal.newColumnName == null;
    // Without a new column the values are generated into a temporary column, which then replaces the start column.
    String newColumnName = useExistingColumn ? "System" + UUID.randomUUID() : internal.newColumnName;

    // Date path: the helper receives the period and step along with the marker, default-value and
    // hidden-column settings.
    if (internal.periodType != null) {
      return new LogicalModel(NewRowsCompilerHelper.generateEntityForTwoDateColumns(input, newColumnName,
          useExistingColumn, startColumn, endColumn, internal.periodType, internal.step, internal.nodeId, isAnalysis,
          null, columnToHide, internal.isGeneratedColumnName, internal.defaultValue, internal.generatedByColumnName));
    }
    // Integer path: the one-column start and end values are passed along and are null for two
    // columns.
    TwoIntegerColumnRowsGenerator generator = new TwoIntegerColumnRowsGenerator(internal.nodeId, startColumn,
        endColumn, internal.step, newColumnName, useExistingColumn, isAnalysis, internal.isGeneratedColumnName,
        internal.defaultValue, internal.generatedByColumnName, internal.startValue, internal.endValue);
    // A new INTEGER field is created only when the node names its own column; when the values are
    // written into the start column, no new field is added.
    LogicalField newField = useExistingColumn ? null
        : NewRowsCompilerHelper.createNewOpaqueField(newColumnName, DataTypeEncodingsEnum.INTEGER.value(),
            internal.nodeId);
    return new LogicalModel(NewRowsCompilerHelper.generateRowsGeneratingEntity(generator, input, newField,
        columnToHide, internal.generatedByColumnName, null));
  }
}
