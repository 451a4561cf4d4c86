/*
 * Builds flow documents as JSON text in a temp directory: CSV input nodes, one connection per
 * file, and a downstream step. It loads them with LoomLoader and runs the frontend compiler with a
 * metadata provider that answers from the document itself. Each node's backend compile is then run
 * by hand, and each node is fed the logical models its inputs produced, so inputs are compiled
 * first. Tests check the entity tree each step yields, its AQL or TDS XML, and that a faulty node,
 * not its neighbours, carries the error. Expressions may use only the few functions listed in the
 * compiler field.
 */
package com.vallalor.loom.lang.frontend;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.exceptions.MaestroDocumentExceptionWrapper;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.lang.GlobalContext;
import com.vallalor.loom.lang.api.AllowAllPathsConfig;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.UnknownFieldInExpression;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.JoinType;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.publishmodel.PublishExtractModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelNamespace;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.logicalmodel.UserFilter;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledFuncallExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.vallalor.loom.lang.api.types.ExpressionFunction;
import com.vallalor.loom.lang.operationRegistry.InstanceBasedNodeCompilerFactory;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerFactory;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerRegistry;
import com.vallalor.loom.lang.operations.NodeCompiler;
import com.vallalor.loom.lang.operations.PublishDataRoleCompiler;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.vallalor.loom.exceptions.frontend.PublishNodeNoDataRoleName;
import com.vallalor.loom.doc.fileformat.v2019_3_1.PublishDataRole;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.minerva.utils.ColumnMetadata;
import com.vallalor.minerva.utils.Table;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vallalor.formats.tds.ObjectFactory;
import com.vallalor.loom.lang.backend.LogicalModelAqlCompiler;
import com.vallalor.loom.lang.backend.LogicalModelTdsCompiler;
import jakarta.xml.bind.JAXBContext;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A flow document (a CSV input and a filter step) compiled through the frontend and each node's backend compile into
 * the logical model whose filter is an AQL expression tree over the input's text-scan relation.
 */
class FlowCompileTest {

  /**
   * Per test. It holds the CSV files, flow.json and the orders.tfl path handed to the compiler.
   */
  @TempDir
  Path dir;

  /**
   * The app config and localization are process-wide, so they are set once before any document is
   * loaded or any error message is built.
   */
  @BeforeAll
  static void allowInputPaths() {
    ConfigUtils.setAppConfig(new AllowAllPathsConfig());
    MaestroLocalizationFactory.initialize();
  }

  /**
   * Connection metadata as the data service would report it: the CSV's declared fields, the document's
   * connection attributes.
   */
  private static final class DocumentMetadata implements ConnectionMetadataProvider {
    /**
     * All answers come from this loaded document, and no connection is ever opened.
     */
    private final LoomDoc doc;

    DocumentMetadata(LoomDoc doc) {
      this.doc = doc;
    }

    private HashMap<String, String> attributes(String connectionId) {
      // Returns a new map on each call, so callers may add to or overwrite entries without
      // touching the document's connection.
      return new HashMap<>(doc.getConnections().get(connectionId).getConnectionAttributes(ParameterScope.EMPTY));
    }

    @Override
    public Map<String, ConnectToServerResultPresModel> getConnectResults() {
      // One result per connection id, with only the connection attributes filled in.
      Map<String, ConnectToServerResultPresModel> results = new HashMap<>();
      for (String id : doc.getConnections().keySet()) {
        ConnectToServerResultPresModel result = new ConnectToServerResultPresModel();
        result.connectionAttributes = attributes(id);
        results.put(id, result);
      }
      return results;
    }

    @Override
    public Pair<List<FieldParameter>, Map<String, NodeProperty>> getFieldsAndKeys(
        InputNode inputNode, ParameterScope parameterScope, FlowEditSession flowEditSession) {
      // The fields declared in the input node are returned as is, with no keys. Nothing is read
      // from the CSV, so the declared fields, not the file's header, decide what the flow sees.
      return Pair.of(inputNode.getFields(), Map.of());
    }

    @Override
    public List<FieldParameter> getFields(LoadCsv loadCsv, Map<StringParameter, StringParameter> bindings,
                                          FlowEditSession flowEditSession, ParameterScope parameterScope) {
      return loadCsv.getFields();
    }

    @Override
    public ColumnMetadata getColumnMetadata(String connectionName, String columnName, FieldType fieldType,
                                            FlowEditSession flowEditSession, ParameterScope parameterScope) {
      return null;
    }

    @Override
    public CharParameter getDetectedSeparator(LoadCsv info, FlowEditSession flowEditSession,
                                              ParameterScope parameterScope) {
      // Fixed to a comma, matching the separator every document here declares.
      return new CharParameter(",");
    }

    @Override
    public List<Table> getListTables(LoadInputUnion input, FlowEditSession flowEditSession,
                                     ParameterScope parameterScope) {
      return List.of();
    }

    @Override
    public ConnectToServerResultPresModel getConnectToServerResult(LoadExcelInputUnion loadInput,
        Map<String, String> bindings, FlowEditSession flowEditSession, ParameterScope parameterScope) {
      // Looks the connection up by id, which gives null if the document has no such connection.
      return getConnectResults().get(loadInput.getConnectionId());
    }

    @Override
    public boolean isConnected(String connectionName, FlowEditSession flowEditSession) {
      // Always reports a connection, so the establishConnection methods below can do nothing.
      return true;
    }

    @Override
    public Map<String, String> getAttributesFromConnection(String connectionName) {
      return attributes(connectionName);
    }

    @Override
    public Map<String, String> getAttributesFromMinerva(FlowEditSession flowEditSession, String connectionName,
                                                        String schema, String catalog, String tableName) {
      return attributes(connectionName);
    }

    @Override
    public Map<String, String> combineAndPreferAttributesFromConnection(InputNode inputNode,
                                                                        ParameterScope parameterScope) {
      // The input node's attributes go in first, and the connection's overwrite any shared keys.
      // In the CSV union test, each generated input gives "filename" and connection c1 gives
      // "class" and "directory", so the combined map holds all three.
      Map<String, String> combined = new HashMap<>(inputNode.getConnectionAttributes(parameterScope));
      combined.putAll(attributes(inputNode.getConnectionId()));
      return combined;
    }

    @Override
    public void establishConnection(String id, FlowEditSession flowEditSession, ParameterScope parameterScope) {
    }

    @Override
    public void establishConnection(String id, InputNode inputNode, FlowEditSession flowEditSession,
                                    ParameterScope parameterScope) {
    }

    @Override
    public void establishConnectionWithAttributes(String connectionId, Map<String, String> attributes,
                                                  FlowEditSession flowEditSession) {
    }

    @Override
    public ConnectToServerResultPresModel cloneConnection(String id, FlowEditSession flowEditSession,
                                                          ParameterScope parameterScope) {
      return getConnectResults().get(id);
    }
  }

  /**
   * Uses the name as both the function name and its second name, with every flag false.
   */
  private static ExpressionFunction function(String name, BasicType returnType, BasicType... params) {
    return new ExpressionFunction(name, name, "test", returnType, ImmutableList.copyOf(params),
        false, false, false, false);
  }

  /**
   * ">" has Real and Int overloads: the "[amount] > 100.5" filter needs Real, and the date steps
   * need neither. "==" on strings and "||" cover the value filter. SUM, with its first flag set,
   * is used by both aggregate tests.
   */
  private final ExpressionCompiler expressionCompiler = new ExpressionCompiler(
      ImmutableListMultimap.<String, ExpressionFunction>builder()
          .put(">", function(">", BasicType.Bool, BasicType.Real, BasicType.Real))
          .put(">", function(">", BasicType.Bool, BasicType.Int, BasicType.Int))
          .put("==", function("==", BasicType.Bool, BasicType.Str, BasicType.Str))
          .put("||", function("||", BasicType.Bool, BasicType.Bool, BasicType.Bool))
          .put("SUM", new ExpressionFunction("SUM", "SUM", "test", BasicType.Real, ImmutableList.of(BasicType.Real),
              true, false, false, false))
          .build());

  /** A flow document of the given nodes reading the given CSV connections (id to file). */
  private LoomDoc flow(String nodes, String initialNodes, Map<String, File> csvFiles) throws Exception {
    // Each entry becomes JSON members of a text-scan connection. Backslashes become forward
    // slashes so that a Windows path does not turn into JSON escapes; for example, C:\t\orders.csv
    // becomes C:/t/orders.csv.
    Map<String, String> connectionAttributes = new LinkedHashMap<>();
    for (Map.Entry<String, File> csv : csvFiles.entrySet()) {
      connectionAttributes.put(csv.getKey(), String.format("\"class\": \"textscan\", \"filename\": \"%s\"",
          csv.getValue().getPath().replace("\\", "/")));
    }
    return flowWithConnections(nodes, initialNodes, connectionAttributes);
  }

  /** A flow document of the given nodes and connections (id to the connection's attributes, as JSON members). */
  private LoomDoc flowWithConnections(String nodes, String initialNodes, Map<String, String> connectionAttributes)
      throws Exception {
    StringBuilder connections = new StringBuilder();
    for (Map.Entry<String, String> connection : connectionAttributes.entrySet()) {
      // A comma goes only between entries, never before the first one.
      if (connections.length() > 0) {
        connections.append(",");
      }
      // The map key serves as the connection's id, its name and its key in the connections object.
      connections.append(String.format("\"%s\": {\"connectionType\": \".v1.SqlConnection\", \"id\": \"%s\", "
          + "\"name\": \"%s\", \"connectionAttributes\": {%s}}",
          connection.getKey(), connection.getKey(), connection.getKey(), connection.getValue()));
    }
    // A version 1.8 document. connectionIds is built from the same key set as the connections
    // object, so the two always list the same ids.
    String document = String.format("{\"majorVersion\": 1, \"minorVersion\": 8, "
        + "\"documentId\": \"6c1d2f0e-7b3a-4e55-9a51-2f3e0b8c4d21\", \"initialNodes\": [%s], \"nodes\": {%s}, "
        + "\"connectionIds\": [%s], \"connections\": {%s}}",
        initialNodes, nodes,
        connectionAttributes.keySet().stream().map(id -> "\"" + id + "\"").collect(Collectors.joining(",")),
        connections);
    // Every document is written to the same flow.json. A test that builds a second document
    // overwrites the file only after the first has been loaded.
    File file = Files.writeString(dir.resolve("flow.json"), document).toFile();
    return LoomLoader.loadDoc(file, "filename");
  }

  /**
   * Builds one LoadCsv node. next is the raw content of nextNodes and fields the raw content of
   * the field list, both pasted in as given.
   */
  private static String csvInput(String id, String connectionId, String fields, String next) {
    return String.format("\"%s\": {\"nodeType\": \".v2022_4_1.LoadCsv\", \"id\": \"%s\", \"name\": \"%s\", "
        + "\"baseType\": \"input\", \"nextNodes\": [%s], \"connectionId\": \"%s\", \"fields\": [%s], "
        + "\"separator\": \",\"}", id, id, id, next, connectionId, fields);
  }

  /**
   * Declares three fields even where the CSV has fewer columns, as in the first test's file. That
   * causes no error because the metadata provider returns these declared fields.
   */
  private static final String ORDER_FIELDS = "{\"name\": \"id\", \"type\": \"integer\", \"ordinal\": 0}, "
      + "{\"name\": \"amount\", \"type\": \"real\", \"ordinal\": 1}, "
      + "{\"name\": \"region\", \"type\": \"string\", \"ordinal\": 2}";

  /**
   * Links in1 to filter1 on connection c1. filterNode must therefore define a node with id
   * filter1, which is why the aggregate, output and range steps below also use that id.
   */
  private LoomDoc ordersFilteredBy(File csv, String filterNode) throws Exception {
    return flow(csvInput("in1", "c1", ORDER_FIELDS, "{\"nextNodeId\": \"filter1\"}") + ", " + filterNode,
        "\"in1\"", Map.of("c1", csv));
  }

  private FrontendContext compileFrontend(LoomDoc doc) throws Exception {
    return compileFrontend(doc, Map.of());
  }

  /** Compiles with the registered compilers plus those the flow web server registers itself. */
  private FrontendContext compileFrontend(LoomDoc doc, Map<Class<?>, NodeCompilerFactory> serverCompilers)
      throws Exception {
    // A copy, so that adding the server's factories leaves the static registry unchanged for other
    // tests.
    Map<Class<?>, NodeCompilerFactory> factories = new HashMap<>(NodeCompilerRegistry.getStaticCompilerFactories());
    factories.putAll(serverCompilers);
    PrecompilerStage precompiler = new PrecompilerStage(new InstanceBasedNodeCompilerFactory(factories),
        expressionCompiler, new DisplayProps(), new JsonHashProvider());
    // The flow path, orders.tfl, only has to lie inside the temp directory. The empty parameter
    // scope and empty lists mean the document defines no parameters.
    return new FrontendCompiler(precompiler).compile(doc, ParameterScope.EMPTY, dir.resolve("orders.tfl"),
        List.of(), Optional.empty(), null, new GlobalContext(new DocumentMetadata(doc), null));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static LogicalModel backend(FrontendContext context, String nodeId, LogicalModelNamespace inputs)
      throws Exception {
    // Uses the compiler the precompiler picked for the node, together with that node's frontend
    // results. A node compiled before its inputs cannot be given their models.
    NodeCompiler compiler = context.getPreCompiledNodeMap().get(nodeId).getNodeCompiler();
    LogicalModelNamespace output = compiler.backendCompile(inputs,
        (FrontendResults) context.lookupResultsForNode(NodePath.from(nodeId)), null);
    // Takes the first model of the output namespace, since every node compiled here produces a
    // single output.
    return output.logicalModels.values().iterator().next();
  }

  private static String errors(FrontendContext context) {
    // Node errors are joined with "; " and the context's own errors are appended directly after
    // them. The result only serves as an assertion message.
    return context.getAllNodeErrors().values().stream().map(LangUserException::toString)
        .collect(Collectors.joining("; ")) + context.getErrors();
  }

  @Test
  void flowOfACsvInputAndAFilterCompilesToAFilteredTextScan() throws Exception {
    File csv = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n2,250\n").toFile();
    FrontendContext context = compileFrontend(ordersFilteredBy(csv, "\"filter1\": {\"nodeType\": \".v1.FilterOperation\", "
        + "\"id\": \"filter1\", \"name\": \"Big orders\", \"baseType\": \"transform\", \"nextNodes\": [], "
        + "\"filterExpression\": \"[amount] > 100.5\"}"));
    // Any node or context error would make the backend steps meaningless, so the test stops here
    // and shows all of them.
    assertTrue(context.getAllNodeErrors().isEmpty() && context.getErrors().isEmpty(), errors(context));

    // An input takes an empty namespace. The filter gets the input's model as its only input.
    LogicalModel input = backend(context, "in1", new LogicalModelNamespace(ImmutableMap.of()));
    LogicalModel filtered = backend(context, "filter1", new LogicalModelNamespace(input));

    CalculatedEntity filterEntity = assertInstanceOf(CalculatedEntity.class, filtered.getEntity());
    assertEquals(1, filterEntity.getFilters().size());
    UserFilter filter = filterEntity.getFilters().get(0);
    CompiledFuncallExpression predicate = assertInstanceOf(CompiledFuncallExpression.class,
        filter.getCompiledExpression());
    assertEquals(">", predicate.getFunction());
    assertEquals("[amount]", ((CompiledIdentifierExpression) predicate.getLogicalExp().get(0)).getIdentifier());
    // The literal keeps the text as written, "100.5", and its Real type selects the Real overload
    // of ">".
    assertEquals("100.5", ((CompiledLiteralExpression) predicate.getLogicalExp().get(1)).getValue());

    // Walks down through however many CalculatedEntity layers lie between the filter and the scan.
    Entity source = filterEntity.getUnderlyingEntity();
    while (source instanceof CalculatedEntity) {
      source = ((CalculatedEntity) source).getUnderlyingEntity();
    }
    PhysicalEntity scan = assertInstanceOf(PhysicalEntity.class, source);
    Map<String, String> connection = scan.getPhysicalModel().getConnection().getConnectionAttributes();
    assertEquals("textscan", connection.get("class"));
    // The document gives the full path as "filename". The compiled connection holds only the file
    // name there, and the directory separately.
    assertEquals("orders.csv", connection.get("filename"));
    // The canonical path is compared, so a temp directory reached through a symlink still matches.
    assertEquals(csv.getParentFile().getCanonicalPath(), connection.get("directory"));
    assertTrue(scan.getFields().keySet().containsAll(List.of("id", "amount")), scan.getFields().keySet().toString());

    // As AQL: the fields projected from a select of the predicate over the relation of the file.
    String aql = LogicalModelAqlCompiler.compileQuery(filtered.getEntity());
    int project = aql.indexOf("<projectOp");
    int select = aql.indexOf("<selectOp");
    int relation = aql.indexOf("<relationOp");
    // The outer operator is written first, so the project encloses the select, which encloses the
    // relation.
    assertTrue(project >= 0 && project < select && select < relation, aql);
    assertTrue(aql.contains("<binding name=\"amount\"><identifierExp identifier=\"[amount]\""), aql);
    // Inside an XML attribute, ">" is written as "&gt;".
    assertTrue(aql.contains("<predicate><funcallExp function=\"&gt;\"")
        && aql.contains("<literalExp value=\"100.5\" datatype=\"real\""), aql);
    assertTrue(aql.contains("type=\"table\"") && aql.contains("<field name=\"amount\"><type name=\"real\"/>"), aql);
    // The same tree marshalled by JAXB, as the engine may be configured to send it.
    String jaxbAql = LogicalModelAqlCompiler.compileQuery(filtered.getEntity(), true, false, false);
    assertTrue(jaxbAql.contains("<selectOp") && jaxbAql.contains("<relationOp"), jaxbAql);
  }

  @Test
  void valueFilterKeepsTheListedValuesOfAField() throws Exception {
    File csv = Files.writeString(dir.resolve("orders.csv"), "id,amount,region\n1,9.5,East\n").toFile();
    FrontendContext context = compileFrontend(ordersFilteredBy(csv, "\"filter1\": {\"nodeType\": \".v1.ValueFilter\", "
        + "\"id\": \"filter1\", \"name\": \"East and West\", \"baseType\": \"transform\", \"nextNodes\": [], "
        + "\"exclude\": false, \"values\": {\"region\": [\"\\\"East\\\"\", \"\\\"West\\\"\"]}}"));
    assertTrue(context.getAllNodeErrors().isEmpty() && context.getErrors().isEmpty(), errors(context));

    LogicalModel input = backend(context, "in1", new LogicalModelNamespace(ImmutableMap.of()));
    LogicalModel filtered = backend(context, "filter1", new LogicalModelNamespace(input));

    UserFilter filter = assertInstanceOf(CalculatedEntity.class, filtered.getEntity()).getFilters().get(0);
    CompiledFuncallExpression either = assertInstanceOf(CompiledFuncallExpression.class, filter.getCompiledExpression());
    assertEquals("||", either.getFunction());
    // Every branch of the "||" must be an "==" comparison, and index 1 of each holds the literal
    // it compares against.
    List<String> values = either.getLogicalExp().stream()
        .map(comparison -> assertInstanceOf(CompiledFuncallExpression.class, comparison))
        .peek(comparison -> assertEquals("==", comparison.getFunction()))
        .map(comparison -> ((CompiledLiteralExpression) comparison.getLogicalExp().get(1)).getValue())
        .collect(Collectors.toList());
    // The values come out in the order the document lists them, still quoted.
    assertEquals(List.of("\"East\"", "\"West\""), values);
  }

  @Test
  void unionOfInputsWithDifferentFieldsHasEveryFieldAndNullsWhereAnInputLacksOne() throws Exception {
    // orders has amount but no reason, and returns has reason but no amount, so each input lacks
    // one field of the union.
    File orders = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n").toFile();
    File returns = Files.writeString(dir.resolve("returns.csv"), "id,reason\n1,late\n").toFile();
    // The namespace names must match the nextNamespace each input uses, and the empty
    // fieldMappings leave fields matched by name.
    String union = "\"union1\": {\"nodeType\": \".v1.SimpleUnion\", \"id\": \"union1\", \"name\": \"All\", "
        + "\"baseType\": \"transform\", \"nextNodes\": [], \"namespaceFieldMappings\": ["
        + "{\"namespaceName\": \"Orders\", \"fieldMappings\": {}}, {\"namespaceName\": \"Returns\", \"fieldMappings\": {}}]}";
    LoomDoc doc = flow(csvInput("in1", "c1", "{\"name\": \"id\", \"type\": \"integer\", \"ordinal\": 0}, "
            + "{\"name\": \"amount\", \"type\": \"real\", \"ordinal\": 1}",
            "{\"nextNodeId\": \"union1\", \"nextNamespace\": \"Orders\"}") + ", "
            + csvInput("in2", "c2", "{\"name\": \"id\", \"type\": \"integer\", \"ordinal\": 0}, "
            + "{\"name\": \"reason\", \"type\": \"string\", \"ordinal\": 1}",
            "{\"nextNodeId\": \"union1\", \"nextNamespace\": \"Returns\"}") + ", " + union,
        "\"in1\", \"in2\"", Map.of("c1", orders, "c2", returns));
    FrontendContext context = compileFrontend(doc);
    assertTrue(context.getAllNodeErrors().isEmpty() && context.getErrors().isEmpty(), errors(context));

    // The namespace keys must be the union's namespace names, or the union cannot match an input
    // model to its branch.
    LogicalModel unioned = backend(context, "union1", new LogicalModelNamespace(ImmutableMap.of(
        "Orders", backend(context, "in1", new LogicalModelNamespace(ImmutableMap.of())),
        "Returns", backend(context, "in2", new LogicalModelNamespace(ImmutableMap.of())))));

    UnionEntity union1 = assertInstanceOf(UnionEntity.class, unioned.getEntity());
    // Beyond the fields of both inputs, the union adds "Table Names".
    assertTrue(union1.getFields().keySet().containsAll(List.of("id", "amount", "reason", "Table Names")),
        union1.getFields().keySet().toString());
    assertEquals(2, union1.getInputEntities().size());
    for (Entity input : union1.getInputEntities()) {
      // Each input entity is padded to the union's full field set, so every branch has the same
      // field names.
      assertEquals(union1.getFields().keySet(), input.getFields().keySet());
    }
    // Index 1 is the Returns branch, which has no amount. That field is filled by a calculated
    // literal instead of a column.
    CalculatedField missingAmount = assertInstanceOf(CalculatedField.class,
        union1.getInputEntities().get(1).getFields().get("amount"));
    assertInstanceOf(CompiledLiteralExpression.class, missingAmount.getCompiledExpression());
  }

  @Test
  void inputWhoseFileIsMissingIsAnErrorOfThatNode() throws Exception {
    // The path is only resolved and never written, so the file does not exist.
    File missing = dir.resolve("missing.csv").toFile();
    LoomDoc doc = ordersFilteredBy(missing, "\"filter1\": {\"nodeType\": \".v1.FilterOperation\", "
        + "\"id\": \"filter1\", \"name\": \"Big orders\", \"baseType\": \"transform\", \"nextNodes\": [], "
        + "\"filterExpression\": \"[amount] > 100.5\"}");
    FrontendContext context = compileFrontend(doc);

    // Exactly one error, and it is attached to in1 rather than to the filter downstream of it.
    List<LangUserException> inputErrors = context.nodeErrors(NodePath.from("in1"));
    assertEquals(1, inputErrors.size(), errors(context));
    MaestroDocumentExceptionWrapper wrapper = assertInstanceOf(MaestroDocumentExceptionWrapper.class,
        inputErrors.get(0));
    FileNotFoundLoomException error = assertInstanceOf(FileNotFoundLoomException.class, wrapper.documentException);
    // The wrapped document exception carries a NOT_FOUND status code.
    assertEquals(TableauStatusCode.NOT_FOUND, error.getServerStatusInfo().getTableauStatusCode());
  }

  @Test
  void stepNamingAFieldItsInputLacksIsAnErrorOfThatStep() throws Exception {
    // "[nope]" matches no declared field of in1.
    File csv = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n").toFile();
    FrontendContext context = compileFrontend(ordersFilteredBy(csv, "\"filter1\": {\"nodeType\": \".v1.FilterOperation\", "
        + "\"id\": \"filter1\", \"name\": \"Big orders\", \"baseType\": \"transform\", \"nextNodes\": [], "
        + "\"filterExpression\": \"[nope] > 100.5\"}"));

    List<LangUserException> filterErrors = context.nodeErrors(NodePath.from("filter1"));
    assertEquals(1, filterErrors.size(), errors(context));
    assertInstanceOf(UnknownFieldInExpression.class, filterErrors.get(0));
    // The bad field is blamed on the filter alone. The input node stays free of errors.
    assertTrue(context.nodeErrors(NodePath.from("in1")).isEmpty(), errors(context));
  }

  @Test
  void inputIsWrittenAsADataSourceOfItsConnectionAndFields() throws Exception {
    File csv = Files.writeString(dir.resolve("orders.csv"), "id,amount,region\n1,9.5,East\n").toFile();
    FrontendContext context = compileFrontend(ordersFilteredBy(csv, "\"filter1\": {\"nodeType\": \".v1.FilterOperation\", "
        + "\"id\": \"filter1\", \"name\": \"Big orders\", \"baseType\": \"transform\", \"nextNodes\": [], "
        + "\"filterExpression\": \"[amount] > 100.5\"}"));
    LogicalModel input = backend(context, "in1", new LogicalModelNamespace(ImmutableMap.of()));

    StringWriter tds = new StringWriter();
    // Marshals the data source built from the input entity with JAXB into XML text, so attributes
    // and column roles can be matched as strings.
    JAXBContext.newInstance(ObjectFactory.class).createMarshaller()
        .marshal(LogicalModelTdsCompiler.generateTdsXml("Orders", input.getEntity(), null, null), tds);

    String xml = tds.toString();
    assertTrue(xml.contains("class=\"textscan\"") && xml.contains("filename=\"orders.csv\""), xml);
    // [^>]* keeps each match inside a single column tag. Each lookahead (?=...) checks one
    // attribute of that tag, whatever the order of the attributes. The real field amount is
    // expected to be a measure, and the string field region a dimension.
    assertTrue(xml.matches("(?s).*<column[^>]*name=\"\\[amount\\]\"[^>]*>.*")
        && xml.matches("(?s).*<column(?=[^>]*name=\"\\[amount\\]\")(?=[^>]*role=\"measure\")[^>]*>.*")
        && xml.matches("(?s).*<column(?=[^>]*name=\"\\[region\\]\")(?=[^>]*role=\"dimension\")[^>]*>.*"), xml);
  }

  @Test
  void joinRenamesTheRightFieldsWhoseNamesTheLeftHasAndCompilesItsCondition() throws Exception {
    File orders = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n").toFile();
    File returns = Files.writeString(dir.resolve("returns.csv"), "id,amount\n1,2.5\n").toFile();
    // Both inputs use these same field names, so every right-hand field clashes with a left-hand
    // one.
    String fields = "{\"name\": \"id\", \"type\": \"integer\", \"ordinal\": 0}, "
        + "{\"name\": \"amount\", \"type\": \"real\", \"ordinal\": 1}";
    String join = "\"join1\": {\"nodeType\": \".v1.SimpleJoin\", \"id\": \"join1\", \"name\": \"Returned\", "
        + "\"baseType\": \"transform\", \"nextNodes\": [], \"joinType\": \"left\", \"conditions\": ["
        + "{\"leftExpression\": \"[id]\", \"rightExpression\": \"[id]\", \"comparator\": \"==\"}]}";
    LoomDoc doc = flow(csvInput("in1", "c1", fields, "{\"nextNodeId\": \"join1\", \"nextNamespace\": \"Left\"}")
            + ", " + csvInput("in2", "c2", fields, "{\"nextNodeId\": \"join1\", \"nextNamespace\": \"Right\"}")
            + ", " + join,
        "\"in1\", \"in2\"", Map.of("c1", orders, "c2", returns));
    FrontendContext context = compileFrontend(doc);
    assertTrue(context.getAllNodeErrors().isEmpty() && context.getErrors().isEmpty(), errors(context));

    TypeEnvironment output = context.lookupResultsForNode(NodePath.from("join1")).outputTypes.getDefault();
    // The clashing right-hand fields get "-1" appended: id becomes id-1 and amount becomes
    // amount-1.
    assertTrue(output.getTypes().keySet().containsAll(List.of("id", "amount", "id-1", "amount-1")),
        output.getTypes().keySet().toString());

    LogicalModel joined = backend(context, "join1", new LogicalModelNamespace(ImmutableMap.of(
        "Left", backend(context, "in1", new LogicalModelNamespace(ImmutableMap.of())),
        "Right", backend(context, "in2", new LogicalModelNamespace(ImmutableMap.of())))));
    JoinedEntity joinedEntity = assertInstanceOf(JoinedEntity.class, joined.getEntity());
    assertEquals(JoinType.LeftJoin, joinedEntity.getJoins().get(0).getJoinType());
    // Output type names starting with "Source Row Number" are left out of the comparison. All
    // other output fields must be fields of the joined entity.
    assertTrue(joinedEntity.getFields().keySet().containsAll(output.getTypes().keySet().stream()
        .filter(name -> !name.startsWith("Source Row Number")).collect(Collectors.toList())),
        joinedEntity.getFields().keySet().toString());

    // As AQL: a left join of the left relation with the right one renamed, on [id] == [id-1].
    String aql = LogicalModelAqlCompiler.compileQuery(joinedEntity);
    assertTrue(aql.contains("<joinOp") && aql.contains("join=\"left\""), aql);
    // The renamed field id-1 is bound to the right input's own [id].
    assertTrue(aql.contains("<binding name=\"id-1\"><identifierExp identifier=\"[id]\""), aql);
    // The condition compares the left [id] with the renamed [id-1], in that order.
    assertTrue(aql.matches("(?s).*<condition op=\"==\"><identifierExp identifier=\"\\[id]\"[^>]*/>"
        + "<identifierExp identifier=\"\\[id-1]\".*"), aql);
  }

  @Test
  void aggregateStepCompilesToAnAggregateOfItsGroupsAndMeasures() throws Exception {
    File csv = Files.writeString(dir.resolve("orders.csv"), "id,amount,region\n1,9.5,East\n").toFile();
    // Groups by region and sums amount into "total".
    FrontendContext context = compileFrontend(ordersFilteredBy(csv, "\"filter1\": {\"nodeType\": \".v1.Aggregate\", "
        + "\"id\": \"filter1\", \"name\": \"By region\", \"baseType\": \"transform\", \"nextNodes\": [], "
        + "\"groupByFields\": [{\"columnName\": \"region\", \"function\": \"GroupBy\", \"newColumnName\": \"region\"}], "
        + "\"aggregateFields\": [{\"columnName\": \"amount\", \"function\": \"SUM\", \"newColumnName\": \"total\"}]}"));
    assertTrue(context.getAllNodeErrors().isEmpty() && context.getErrors().isEmpty(), errors(context));

    LogicalModel input = backend(context, "in1", new LogicalModelNamespace(ImmutableMap.of()));
    LogicalModel aggregated = backend(context, "filter1", new LogicalModelNamespace(input));
    // Exactly the group field and the measure remain; id and amount are gone.
    assertEquals(Set.of("region", "total"), aggregated.getEntity().getFields().keySet());

    String aql = LogicalModelAqlCompiler.compileQuery(aggregated.getEntity());
    int aggregate = aql.indexOf("<aggregateOp");
    // The aggregate encloses the relation, so its tag is written first.
    assertTrue(aggregate >= 0 && aggregate < aql.indexOf("<relationOp"), aql);
    assertTrue(aql.contains("<binding name=\"total\"><funcallExp function=\"SUM\""), aql);
    assertTrue(aql.contains("<binding name=\"region\"><identifierExp identifier=\"[region]\""), aql);
  }

  @Test
  void unionOfCsvFilesReadsEachFileAndRecordsItsPath() throws Exception {
    File january = Files.writeString(dir.resolve("orders-01.csv"), "id,amount\n1,9.5\n").toFile();
    File february = Files.writeString(dir.resolve("orders-02.csv"), "id,amount\n2,7.5\n").toFile();
    String fields = "{\"name\": \"id\", \"type\": \"integer\", \"ordinal\": 0}, "
        + "{\"name\": \"amount\", \"type\": \"real\", \"ordinal\": 1}";
    StringBuilder inputs = new StringBuilder();
    // Builds one generated LoadCsv input per file, each named by its file name. The order is
    // january then february.
    for (File file : List.of(january, february)) {
      if (inputs.length() > 0) {
        inputs.append(", ");
      }
      String path = file.getPath().replace("\\", "/");
      // Each generated input points at connection c1 but carries its own filename attribute.
      inputs.append(String.format("{\"inputUnionInputType\": \".FileInputUnionInput\", \"filePath\": \"%s\", "
          + "\"inputNode\": {\"nodeType\": \".v2022_4_1.LoadCsv\", \"id\": \"%s\", \"name\": \"%s\", "
          + "\"baseType\": \"input\", \"nextNodes\": [], \"connectionId\": \"c1\", "
          + "\"connectionAttributes\": {\"filename\": \"%s\"}, \"fields\": [%s], \"separator\": \",\"}}",
          file.getName(), file.getName(), file.getName(), path, fields));
    }
    // The union node lists "File Paths" among its fields as well as naming it pathNameField.
    // matchedInputs is empty, so the generated inputs are what gets read.
    String union = "\"u1\": {\"nodeType\": \".v2022_2_1.LoadCsvInputUnion\", \"id\": \"u1\", \"name\": \"Orders\", "
        + "\"baseType\": \"input\", \"nextNodes\": [], \"connectionId\": \"c1\", \"filePattern\": \"orders-*.csv\", "
        + "\"pathNameField\": \"File Paths\", \"separator\": \",\", \"inputFileFilters\": [], \"matchedInputs\": [], "
        + "\"fields\": [" + fields
        + ", {\"name\": \"File Paths\", \"type\": \"string\", \"ordinal\": 2}], \"generatedInputs\": [" + inputs + "]}";
    // The shared connection gives only a directory. Each generated input adds its file name.
    LoomDoc doc = flowWithConnections(union, "\"u1\"", Map.of("c1", String.format(
        "\"class\": \"textscan\", \"directory\": \"%s\"", dir.toString().replace("\\", "/"))));
    FrontendContext context = compileFrontend(doc);
    assertTrue(context.getAllNodeErrors().isEmpty() && context.getErrors().isEmpty(), errors(context));

    UnionEntity union1 = assertInstanceOf(UnionEntity.class,
        backend(context, "u1", new LogicalModelNamespace(ImmutableMap.of())).getEntity());
    assertEquals(2, union1.getInputEntities().size());
    // In every branch, "File Paths" is a calculated field whose expression contains that branch's
    // file name, in the order of generatedInputs.
    List<String> paths = union1.getInputEntities().stream()
        .map(input -> ((CalculatedField) input.getFields().get("File Paths")).getExpression())
        .collect(Collectors.toList());
    assertTrue(paths.get(0).contains("orders-01.csv") && paths.get(1).contains("orders-02.csv"), paths.toString());
  }

  @Test
  void dataRoleOutputPublishesTheDistinctValuesOfItsColumn() throws Exception {
    File csv = Files.writeString(dir.resolve("orders.csv"), "id,amount,region\n1,9.5,East\n").toFile();
    // Registers a compiler for PublishDataRole, as the flow web server does, with authentication
    // built from an empty VizportalAuthInfo.
    Map<Class<?>, NodeCompilerFactory> dataRoles = Map.of(PublishDataRole.class,
        (node, compiler, metadata, displayProps, authentication) -> new PublishDataRoleCompiler(displayProps, compiler,
            null, Optional.of(new Authentication(new VizportalAuthInfo.Builder().build()))));
    // The %s slot either adds a dataRoleName member or leaves it out.
    String dataRole = "\"filter1\": {\"nodeType\": \".v2019_3_1.PublishDataRole\", \"id\": \"filter1\", "
        + "\"name\": \"Regions\", \"baseType\": \"output\", \"nextNodes\": [], \"projectName\": \"Default\", "
        + "\"columnName\": \"region\"%s}";

    FrontendContext context = compileFrontend(ordersFilteredBy(csv,
        String.format(dataRole, ", \"dataRoleName\": \"Regions\"")), dataRoles);
    assertTrue(context.getAllNodeErrors().isEmpty() && context.getErrors().isEmpty(), errors(context));
    LogicalModel input = backend(context, "in1", new LogicalModelNamespace(ImmutableMap.of()));
    MaterializedEntity published = assertInstanceOf(MaterializedEntity.class,
        backend(context, "filter1", new LogicalModelNamespace(input)).getEntity());
    PublishExtractModel publishModel = assertInstanceOf(PublishExtractModel.class, published.getPublishModel());
    assertEquals("Regions", publishModel.getDatasourceName());
    assertEquals("Default", publishModel.getProjectName());
    // The entity before the output aggregates with region as its only dimension, which yields each
    // distinct region once.
    CalculatedEntity values = assertInstanceOf(CalculatedEntity.class, published.getPrevious());
    assertEquals(List.of("region"), values.getAggregation().getDimensions().stream()
        .map(LogicalField::getName).collect(Collectors.toList()));

    // The same output without dataRoleName must fail on that node. get(0) is the first error the
    // node recorded.
    FrontendContext unnamed = compileFrontend(ordersFilteredBy(csv, String.format(dataRole, "")), dataRoles);
    assertInstanceOf(PublishNodeNoDataRoleName.class, unnamed.nodeErrors(NodePath.from("filter1")).get(0));
  }

  @Test
  void aggregateCountsTheRowsOfEachGroupWithoutACountedColumn() throws Exception {
    File csv = Files.writeString(dir.resolve("orders.csv"), "id,amount,region\n1,9.5,East\n").toFile();
    // NumRecordsType stands in for a column, so the SUM has no columnName to read.
    FrontendContext context = compileFrontend(ordersFilteredBy(csv, "\"filter1\": {\"nodeType\": \".v1.Aggregate\", "
        + "\"id\": \"filter1\", \"name\": \"Orders by region\", \"baseType\": \"transform\", \"nextNodes\": [], "
        + "\"groupByFields\": [{\"columnName\": \"region\", \"function\": \"GroupBy\", \"newColumnName\": \"region\"}], "
        + "\"aggregateFields\": [{\"specialFieldType\": \"NumRecordsType\", \"function\": \"SUM\", "
        + "\"newColumnName\": \"orders\"}]}"));
    assertTrue(context.getAllNodeErrors().isEmpty() && context.getErrors().isEmpty(), errors(context));

    LogicalModel input = backend(context, "in1", new LogicalModelNamespace(ImmutableMap.of()));
    LogicalModel aggregated = backend(context, "filter1", new LogicalModelNamespace(input));
    assertEquals(Set.of("region", "orders"), aggregated.getEntity().getFields().keySet());
    String aql = LogicalModelAqlCompiler.compileQuery(aggregated.getEntity());
    // The count is a SUM over the literal 1, which adds one for each row of a group.
    assertTrue(aql.matches("(?s).*<binding name=\"orders\"><funcallExp function=\"SUM\"[^>]*><literalExp value=\"1\".*"), aql);
  }

  @Test
  void rangeFilterOfOneValueThatLeavesOutOneEndKeepsNoRows() throws Exception {
    File csv = Files.writeString(dir.resolve("orders.csv"), "id,amount,region\n1,9.5,East\n").toFile();
    // The range runs from East to East with the end left out, which is empty: [East, East)
    // contains no value.
    FrontendContext context = compileFrontend(ordersFilteredBy(csv, "\"filter1\": {\"nodeType\": \".v1.RangeFilter\", "
        + "\"id\": \"filter1\", \"name\": \"From East up to East\", \"baseType\": \"transform\", \"nextNodes\": [], "
        + "\"exclude\": false, \"ranges\": {\"region\": [{\"startValue\": \"\\\"East\\\"\", \"includeStart\": true, "
        + "\"endValue\": \"\\\"East\\\"\", \"includeEnd\": false}]}}"));
    assertTrue(context.getAllNodeErrors().isEmpty() && context.getErrors().isEmpty(), errors(context));

    LogicalModel input = backend(context, "in1", new LogicalModelNamespace(ImmutableMap.of()));
    UserFilter filter = assertInstanceOf(CalculatedEntity.class,
        backend(context, "filter1", new LogicalModelNamespace(input)).getEntity()).getFilters().get(0);
    CompiledLiteralExpression none = assertInstanceOf(CompiledLiteralExpression.class, filter.getCompiledExpression());
    // The empty range compiles to the literal false, so no row passes. Case is ignored in the
    // comparison.
    assertEquals("false", none.getValue().toLowerCase());
  }

  @Test
  void hyperOutputWithoutADataSourceFileWritesItsExtract() throws Exception {
    File csv = Files.writeString(dir.resolve("orders.csv"), "id,amount,region\n1,9.5,East\n").toFile();
    // The output file path uses forward slashes for the same JSON reason as connection paths.
    FrontendContext context = compileFrontend(ordersFilteredBy(csv, "\"filter1\": {\"nodeType\": \".v1.WriteToHyper\", "
        + "\"id\": \"filter1\", \"name\": \"Extract\", \"baseType\": \"output\", \"nextNodes\": [], "
        + "\"hyperOutputFile\": \"" + dir.resolve("orders.hyper").toString().replace("\\", "/") + "\"}"));
    assertTrue(context.getAllNodeErrors().isEmpty() && context.getErrors().isEmpty(), errors(context));

    LogicalModel input = backend(context, "in1", new LogicalModelNamespace(ImmutableMap.of()));
    MaterializedEntity extract = assertInstanceOf(MaterializedEntity.class,
        backend(context, "filter1", new LogicalModelNamespace(input)).getEntity());
    // The extract's connection names the output file by its canonical path, under "dbname".
    assertEquals(dir.resolve("orders.hyper").toFile().getCanonicalPath(),
        extract.getPhysicalModel().getConnection().getConnectionAttributes().get("dbname"));
  }

  @Test
  void newRowsBetweenTheDatesOfOneColumnKeepOnlyTheInputFields() throws Exception {
    File csv = Files.writeString(dir.resolve("visits.csv"), "day,who\n2024-01-01,a\n2024-01-04,b\n").toFile();
    // Fills the gaps in column "day" one day at a time, and gives new rows a NULL default.
    LoomDoc doc = flow(csvInput("in1", "c1", "{\"name\": \"day\", \"type\": \"date\", \"ordinal\": 0}, "
            + "{\"name\": \"who\", \"type\": \"string\", \"ordinal\": 1}", "{\"nextNodeId\": \"rows1\"}")
            + ", \"rows1\": {\"nodeType\": \".v2021_3_1.NewRows\", \"id\": \"rows1\", \"name\": \"Every day\", "
            + "\"baseType\": \"transform\", \"nextNodes\": [], \"newRowsGenerator\": {\"generatorType\": "
            + "\"newRowsOneColumnGenerator\", \"columnName\": \"day\"}, \"step\": {\"stepType\": \"newRowsDateStep\", "
            + "\"step\": 1, \"period\": \"DAY\"}, \"globalDefaultValue\": \"NULL\"}",
        "\"in1\"", Map.of("c1", csv));
    FrontendContext context = compileFrontend(doc);
    assertTrue(context.getAllNodeErrors().isEmpty() && context.getErrors().isEmpty(), errors(context));

    LogicalModel input = backend(context, "in1", new LogicalModelNamespace(ImmutableMap.of()));
    LogicalModel rows = backend(context, "rows1", new LogicalModelNamespace(input));
    // The new rows add no columns: the step's fields are exactly the input's.
    assertEquals(input.getEntity().getFields().keySet(), rows.getEntity().getFields().keySet());
  }
}
