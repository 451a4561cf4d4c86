package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.LoadSqlAnalysis;
import com.vallalor.loom.doc.fileformat.v2018_3_1.LoadSqlInputUnionAnalysis;
import com.vallalor.loom.doc.fileformat.v2019_1_4.LoadSqlWithVariablesAnalysis;
import com.vallalor.loom.doc.fileformat.v2019_3_1.LoadSqlProxyAnalysis;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnionAnalysis;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnionAnalysis;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadStatInputUnionAnalysis;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsvAnalysis;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcelAnalysis;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.SamplingConfig;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.utils.SkipNRowsUtils;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * InputNode with pre-computed analysis.
 */
public class InputNodeAnalysisCompiler extends InputNodeCompiler {
  public InputNodeAnalysisCompiler(ExpressionCompiler fedExprCompiler,
                                   InputNodeCompilerInterface inputNodeCompiler) {
    super(fedExprCompiler, inputNodeCompiler);
  }

  /**
   * Picked up by the node registry through the annotation. Old and new file-format versions of the
   * same node kind map to the same factory, so a v1 LoadCsvAnalysis and a v2022_4_1
   * LoadCsvAnalysis build compilers the same way.
   */
  @NodeRegistration
  public static Map<Class, CreationFunction> register() {
    return ImmutableMap.<Class, CreationFunction>builder()
      .put(com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnionAnalysis.class,
        LoadCsvFastInputUnionAnalysisCompiler::create)
      .put(LoadCsvInputUnionAnalysis.class,
        LoadCsvFastInputUnionAnalysisCompiler::create)
      .put(com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnionAnalysis.class,
        LoadExcelFastInputUnionAnalysisCompiler::create)
      .put(LoadExcelInputUnionAnalysis.class,
        LoadExcelFastInputUnionAnalysisCompiler::create)
      .put(com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnionAnalysis.class,
        LoadStatInputUnionAnalysisCompiler::create)
      .put(LoadStatInputUnionAnalysis.class,
        LoadStatInputUnionAnalysisCompiler::create)
      .put(LoadSqlInputUnionAnalysis.class,
        LoadSqlInputUnionAnalysisCompiler::create)
      .put(com.vallalor.loom.doc.fileformat.v1.LoadCsvAnalysis.class, LoadCsvAnalysisCompiler::create)
      .put(LoadCsvAnalysis.class,
        LoadCsvAnalysisCompiler::create)
      .put(com.vallalor.loom.doc.fileformat.v1.LoadExcelAnalysis.class, LoadExcelAnalysisCompiler::create)
      .put(LoadExcelAnalysis.class,
        LoadExcelAnalysisCompiler::create)
      .put(LoadSqlAnalysis.class, LoadSqlAnalysisCompiler::create)
      .put(LoadSqlWithVariablesAnalysis.class,
        LoadSqlWithVariablesAnalysisCompiler::create)
      .put(LoadSqlProxyAnalysis.class, LoadSqlProxyAnalysisCompiler::create)
      .build();
  }

  /**
   * Overridden with an empty body, so the parent's backend compile does no selected-field
   * processing for analysis inputs.
   */
  @Override
  protected void processSelectedFieldsForBeCompile(TypeEnvironment sourceTypeEnvironment,
                                                   CalculatedEntityBuilder ceb,
                                                   InternalStructure internalStructure) {
    // NoOp
  }

  @Override
  protected InternalStructure feCompile(ParameterScope parameterScope,
                                        TypeEnvironment outputTypeEnvironment,
                                        Map<String, FieldType> requiredFields,
                                        Node node, Map<String, NodeProperty> nodeProperties,
                                        Path docPath,
                                        List<NodePropertyError> errors,
                                        List<RunToSpecifier> runToSpecifiers,
                                        FlowEditSession flowEditSession)
    throws LoomException {
    // Forwards every argument unchanged, so the result is exactly the parent's frontend compile
    // result.
    return super.feCompile(parameterScope, outputTypeEnvironment, requiredFields, node, nodeProperties, docPath,
      errors, runToSpecifiers, flowEditSession);
  }

  @Override
  protected SamplingConfig getSamplingConfigForInputNode(InputNode inputNode) {
    // Starts from the debug-mode row limit supplied by LoomCompiler.
    long rowLimit = LoomCompiler.getDebugModeRowLimitForInputNode();
    // When SkipNRowsUtils supports the node, its fixed ROW_LIMIT replaces the debug-mode limit.
    if (SkipNRowsUtils.isSupported(inputNode)) {
      rowLimit = SkipNRowsUtils.ROW_LIMIT;
    }
    // Random sampling is on only when the node's flag is non-null and true, so a missing flag
    // counts as false instead of failing on unboxing; group-by fields pass through
    // SamplingConfig.immutableOrNull.
    return new SamplingConfig(rowLimit,
      inputNode.getRandomSampling() != null && inputNode.getRandomSampling(),
      SamplingConfig.immutableOrNull(inputNode.getGroupByFields()),
      inputNode.getSamplingType());
  }
}
