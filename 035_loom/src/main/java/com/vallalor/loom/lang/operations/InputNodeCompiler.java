/*
 * Turns an input node into a front-end structure and later a logical model by wrapping a
 * format-specific compiler. feCompile lets that compiler fill a private source type environment,
 * copies the selected fields into the node's output environment and compiles each input filter
 * against all source fields. refineTypes and beCompile both work from the InternalStructure that
 * feCompile returns. beCompile takes the format compiler's model, puts the sampling settings on
 * the physical or union entity underneath, and applies collation casts. Only when there is a field
 * selection or a filter does it wrap that entity in a calculated entity that filters rows and
 * drops unselected fields.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.exceptions.frontend.InvalidPrepParameterException;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.SamplingConfig;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.logicalmodel.UserFilter;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.lang.operationHelpers.ClosedOperationTypeProvider;
import com.vallalor.loom.lang.operationHelpers.ZeroInOneOutNodeCompiler;
import com.vallalor.loom.lang.validation.OutputtableFileTypeInputValidator;
import com.vallalor.loom.lang.validation.PublishedDatasourceInputValidator;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compiles every input node: the format-specific {@link InputNodeCompilerInterface} reads the source's fields and
 * builds its physical entity; this class then keeps the user's selected fields, applies the node's input filters and
 * puts the node's sampling settings on the physical entity.
 */
public class InputNodeCompiler extends ZeroInOneOutNodeCompiler<InputNodeCompiler.InternalStructure> {

  /**
   * Compiles the node's input filters; a union format compiler is also handed this same instance
   * in the constructor.
   */
  protected final ExpressionCompiler fedExprCompiler;
  /**
   * The format-specific compiler this class delegates to; its own structure travels inside
   * InternalStructure.inputInternal.
   */
  protected final InputNodeCompilerInterface inputNodeCompiler;

  public InputNodeCompiler(ExpressionCompiler fedExprCompiler, InputNodeCompilerInterface inputNodeCompiler) {
    // Closed: an input's fields are those its source has, so a later step naming another field is an error.
    super(false);
    this.fedExprCompiler = fedExprCompiler;
    this.inputNodeCompiler = inputNodeCompiler;
    // A union compiler passes its expressionCompiler to every generated input in its own
    // feCompile, so without this call that field would still be null then.
    if (inputNodeCompiler instanceof LoadInputUnionCompiler) {
      ((LoadInputUnionCompiler) inputNodeCompiler).setExpressionCompiler(fedExprCompiler);
    }
  }

  /**
   * The input nodes of both file-format generations map to the same factories.
   */
  @NodeRegistration
  public static Map<Class, CreationFunction> register() {
    // Keys are node classes from the document's file-format packages; ImmutableMap's build()
    // rejects a duplicate key, so each class may appear only once even when two classes share a
    // factory.
    return ImmutableMap.<Class, CreationFunction>builder()
        .put(com.vallalor.loom.doc.fileformat.v1.LoadCsv.class, LoadCsvCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv.class, LoadCsvCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v1.LoadExcel.class, LoadExcelCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel.class, LoadExcelCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v1.LoadSql.class, LoadSqlCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v2019_1_4.LoadSqlWithVariables.class, LoadSqlWithVariablesCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v2019_3_1.LoadSqlProxy.class, LoadSqlProxyCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v2018_3_1.LoadSqlInputUnion.class, LoadSqlInputUnionCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion.class, LoadCsvFastInputUnionCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnion.class, LoadCsvFastInputUnionCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion.class, LoadExcelFastInputUnionCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion.class, LoadExcelFastInputUnionCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnion.class, LoadStatInputUnionCompiler::create)
        .put(com.vallalor.loom.doc.fileformat.v2022_2_1.LoadStatInputUnion.class, LoadStatInputUnionCompiler::create)
        .build();
  }

  /**
   * The front-end result of an input node: the format compiler's own structure, the fields the source declares and
   * the compiled input filters.
   */
  public static class InternalStructure {
    final String nodeId;
    final InputNode inputNode;
    /**
     * Opaque structure returned by the format compiler; it is handed back unchanged to that
     * compiler's refineTypes, beCompile, applyCollationCasts and validator methods.
     */
    final Object inputInternal;
    /**
     * Holds every source field, not only the selected ones; beCompile reads its default
     * environment.
     */
    final TypeNamespace sourceTypes;
    /**
     * Null means no selection was made, so every source field is kept.
     */
    final Set<String> selectedFields;
    /**
     * Parallel to compiledFilters: entry i is the text that was actually compiled into
     * compiledFilters entry i, which is the false filter text when the user's filter failed.
     */
    final List<String> filterExpressions;
    final List<CompiledExpression> compiledFilters;

    InternalStructure(String nodeId, InputNode inputNode, Object inputInternal, TypeNamespace sourceTypes,
                      Set<String> selectedFields, List<String> filterExpressions,
                      List<CompiledExpression> compiledFilters) {
      this.nodeId = nodeId;
      this.inputNode = inputNode;
      this.inputInternal = inputInternal;
      this.sourceTypes = sourceTypes;
      this.selectedFields = selectedFields;
      this.filterExpressions = filterExpressions;
      this.compiledFilters = compiledFilters;
    }

    public Object getInputInternal() {
      return inputInternal;
    }
  }

  public InputNodeCompilerInterface getInputNodeCompiler() {
    return inputNodeCompiler;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected InternalStructure feCompile(ParameterScope parameterScope,
                                        TypeEnvironment outputTypeEnvironment,
                                        Map<String, FieldType> requiredFields,
                                        Node node, Map<String, NodeProperty> nodeProperties,
                                        Path docPath,
                                        List<NodePropertyError> errors,
                                        List<RunToSpecifier> runToSpecifiers,
                                        FlowEditSession flowEditSession) throws LoomException {
    InputNode inputNode = (InputNode) node;
    // A fresh environment with no parent and the node's openness; the format compiler writes all
    // source fields here instead of into the output environment, so unselected fields stay
    // available to filters and the back end.
    TypeEnvironment sourceTypeEnvironment = new TypeEnvironment(isOpen(), (TypeEnvironment) null);
    Object inputInternal = inputNodeCompiler.feCompile(parameterScope, sourceTypeEnvironment, requiredFields, node,
        docPath, errors, flowEditSession);

    // Only the selected fields leave the node; no selection keeps every field of the source.
    Set<String> selectedFields = null;
    if (inputNode.getSelectedFields() != null) {
      // The set drops duplicate names, but output order follows the source environment's
      // iteration, not the selection: selecting [b, a] from a source with fields a, b, c yields a,
      // then b.
      selectedFields = new LinkedHashSet<>(Arrays.asList(inputNode.getSelectedFields()));
    }
    for (FieldType fieldType : sourceTypeEnvironment.getTypes().values()) {
      if (selectedFields == null || selectedFields.contains(fieldType.name)) {
        outputTypeEnvironment.addNewType(fieldType);
      }
    }

    // Input filters are compiled against every field of the source, selected or not.
    List<String> filterExpressions = new ArrayList<>();
    List<CompiledExpression> compiledFilters = new ArrayList<>();
    if (inputNode.getFilters() != null) {
      // Filter problems are recorded against this node's id under its filterExpression property.
      OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");
      ClosedOperationTypeProvider typeProvider = new ClosedOperationTypeProvider(endpoint, sourceTypeEnvironment);
      for (Object filterObject : inputNode.getFilters()) {
        InputNode.InputFilter filter = (InputNode.InputFilter) filterObject;
        // A filter with no expression becomes the false filter; otherwise parameter references are
        // resolved through the parameter scope before compiling.
        String expression = filter.getExpression() == null ? FilterCompiler.FALSE_FILTER_EXPR
            : filter.getExpression().getValue(parameterScope);
        CompiledExpression compiled;
        try {
          compiled = CompilerUtilities.compileFilterExpression(fedExprCompiler, expression, typeProvider, errors,
              endpoint);
        } catch (ExpressionError e) {
          // The failed filter is replaced, text included, by the false filter, so the node still
          // compiles; the fallback compile is not wrapped, so an exception from it propagates.
          expression = FilterCompiler.FALSE_FILTER_EXPR;
          compiled = CompilerUtilities.compileFilterExpression(fedExprCompiler, expression, typeProvider, errors,
              endpoint);
        }
        // A filter keeps a row or drops it: its expression is boolean.
        compiled.refine(TypeRestrictions.BOOLEAN);
        filterExpressions.add(expression);
        compiledFilters.add(compiled);
      }
    }
    // The namespace pairs the parameter scope with the full source environment for refineTypes and
    // beCompile.
    return new InternalStructure(node.getId(), inputNode, inputInternal,
        new TypeNamespace(parameterScope, sourceTypeEnvironment), selectedFields, filterExpressions, compiledFilters);
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean refineTypes(FrontendResults<InternalStructure> frontendResults, List<NodePropertyError> errors) {
    InternalStructure internal = frontendResults.nodeInfo;
    // Without a structure from feCompile, or from the format compiler, there is nothing to refine,
    // so false is returned.
    if (internal == null || internal.inputInternal == null) {
      return false;
    }
    // The format compiler refines the full source namespace, passed here in place of the node's
    // own types, with its own structure as node info.
    return inputNodeCompiler.refineTypes(new FrontendResults<>(internal.sourceTypes,
        internal.inputInternal, internal.sourceTypes, frontendResults.nodeChangeInfo, frontendResults.nodeProperties,
        frontendResults.context), errors);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected LogicalModel beCompile(LogicalModel logicalModel, TypeEnvironment outputTypeEnv,
                                   InternalStructure internal, FlowEditSession flowEditSession)
      throws LoomException {
    // The default environment of the namespace is the source environment that feCompile built, so
    // the format compiler sees all its fields.
    TypeEnvironment sourceTypeEnvironment = internal.sourceTypes.getDefault();
    LogicalModel sourceModel = inputNodeCompiler.beCompile(logicalModel, sourceTypeEnvironment,
        internal.inputInternal, flowEditSession);
    // Sampling is set before the collation casts, on the entity the format compiler returned.
    Entity entity = withSamplingConfig(sourceModel.getEntity(), getSamplingConfigForInputNode(internal.inputNode));
    entity = inputNodeCompiler.applyCollationCasts(entity, internal.inputInternal);

    // With no selection and no filters the entity is returned as is, without an extra calculated
    // layer.
    if (internal.selectedFields == null && internal.compiledFilters.isEmpty()) {
      return new LogicalModel(entity);
    }
    // The wrapper keeps the entity's name and associated node ids so it stands in for the source
    // entity, and is marked as produced by an input node.
    CalculatedEntityBuilder ceb = CalculatedEntity.builder(entity)
        .setName(entity.getName())
        .setAssociatedNodeIds(entity.getAssociatedNodeIds())
        .setGeneratedByInputNode();
    for (int i = 0; i < internal.compiledFilters.size(); i++) {
      // Filters are added in the node's order, and each gets the entity's fields before any are
      // removed, so a filter can read a field the user didn't select.
      ceb.addFilter(new UserFilter(internal.nodeId, internal.compiledFilters.get(i),
          internal.filterExpressions.get(i), entity.getFields()));
    }
    // Fields are removed only after the filters are added.
    processSelectedFieldsForBeCompile(sourceTypeEnvironment, ceb, internal);
    return new LogicalModel(ceb.build());
  }

  /**
   * Drops the fields the user didn't select from the node's output entity.
   */
  protected void processSelectedFieldsForBeCompile(TypeEnvironment sourceTypeEnvironment,
                                                   CalculatedEntityBuilder ceb,
                                                   InternalStructure internalStructure) {
    if (internalStructure.selectedFields == null) {
      return;
    }
    // Walks the source field names; a selected name that the source lacks is ignored rather than
    // reported.
    for (String fieldName : sourceTypeEnvironment.getTypes().keySet()) {
      if (!internalStructure.selectedFields.contains(fieldName)) {
        ceb.removeField(fieldName);
      }
    }
  }

  /**
   * The sampling an input node asks for: its debug-mode row limit, random sampling, group-by fields and type.
   */
  protected SamplingConfig getSamplingConfigForInputNode(InputNode inputNode) {
    // A null random-sampling flag counts as false; the group-by fields are passed through
    // immutableOrNull.
    return new SamplingConfig(inputNode.getDebugModeRowLimit(),
        inputNode.getRandomSampling() != null && inputNode.getRandomSampling(),
        SamplingConfig.immutableOrNull(inputNode.getGroupByFields()),
        inputNode.getSamplingType());
  }

  /**
   * Puts the sampling settings on the physical entity under the format compiler's calculated entities, or on the
   * union of a union input (which hands them on to its inputs).
   */
  private static Entity withSamplingConfig(Entity entity, SamplingConfig samplingConfig) {
    // A physical or union entity is rebuilt with the sampling settings, never changed in place.
    if (entity instanceof PhysicalEntity) {
      return ((PhysicalEntity) entity).toBuilder().setSamplingConfig(samplingConfig).build();
    }
    if (entity instanceof UnionEntity) {
      return ((UnionEntity) entity).toBuilder().setSamplingConfig(samplingConfig).build();
    }
    // Calculated layers are walked down recursively: Calculated(Calculated(Physical)) gets both
    // layers rebuilt around the new physical entity.
    if (entity instanceof CalculatedEntity) {
      CalculatedEntity calculatedEntity = (CalculatedEntity) entity;
      Entity underlying = withSamplingConfig(calculatedEntity.getUnderlyingEntity(), samplingConfig);
      // The identity check rebuilds a calculated entity only when something beneath it changed.
      if (underlying != calculatedEntity.getUnderlyingEntity()) {
        return calculatedEntity.toBuilder().setUnderlyingEntity(underlying).build();
      }
    }
    // An entity with no physical or union entity beneath it comes back unchanged, without sampling
    // settings.
    return entity;
  }

  /**
   * The local files of outputtable types (.hyper, .tde, ...) this node reads, for the output-overwrites-input check.
   */
  @SuppressWarnings("unchecked")
  public List<File> collectLocalFileInputsOfOutputtableTypes(Object nodeInfo)
      throws InvalidPrepParameterException {
    InternalStructure internal = (InternalStructure) nodeInfo;
    // A missing structure, or a format compiler that doesn't implement the validator interface,
    // yields an empty immutable list.
    if (internal == null || !(inputNodeCompiler instanceof OutputtableFileTypeInputValidator)) {
      return ImmutableList.of();
    }
    // The format compiler's own structure tells which local files it reads.
    return ((OutputtableFileTypeInputValidator) inputNodeCompiler)
        .collectLocalFileInputsOfOutputtableTypes(internal.inputInternal);
  }

  /**
   * The published datasources this node reads, for the output-overwrites-input check.
   */
  @SuppressWarnings("unchecked")
  public List<String> collectPublishedDatasourceInputs(Object nodeInfo) {
    InternalStructure internal = (InternalStructure) nodeInfo;
    // As above: no structure or no published-datasource validator gives an empty immutable list.
    if (internal == null || !(inputNodeCompiler instanceof PublishedDatasourceInputValidator)) {
      return ImmutableList.of();
    }
    // The lookup works from the format compiler's structure, not from the wrapping
    // InternalStructure.
    return ((PublishedDatasourceInputValidator) inputNodeCompiler).collectPublishedDatasourceInputs(
        internal.inputInternal);
  }
}
