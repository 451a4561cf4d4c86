package com.vallalor.loom.execution.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableListMultimap;
import com.vallalor.loom.cache.CachingMaterializationManager;
import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.evaluators.aql.AqlQueryExecutor;
import com.vallalor.loom.analyzers.totalRowCountAnalyzer.TotalRowCountAnalyzer;
import com.vallalor.loom.execution.engine.impl.FlowResultsGatherer;
import com.vallalor.loom.execution.engine.impl.LoomEngineImpl;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.lang.api.AllowAllPathsConfig;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.runto.RunToNode;
import com.vallalor.loom.lang.api.runtime.NoOpAsyncRunner;
import com.vallalor.loom.lang.api.types.ExpressionFunction;
import com.vallalor.loom.lang.backend.HyperTempDbProvider;
import com.vallalor.loom.lang.operationRegistry.InstanceBasedNodeCompilerFactory;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerRegistry;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nodeLoaders.NodeLoaders;
import com.vallalor.loom.runtime.AqlRunnerImpl;
import com.vallalor.loom.runtime.AqlRunnerProvider;
import com.vallalor.loom.runtime.Evaluator;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.minerva.grpc.MinervaClient;
import com.vallalor.minerva.lifecycle.MinervaStartupParams;
import com.vallalor.stubs.minerva.MinervaStandIn;

import io.grpc.Server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine against the Minerva data service stand-in (stubs/minerva, started here on a free port,
 * its queries on the local PostgreSQL): the calc functions come from the service, and a flow of a
 * CSV input, clean steps (filter, calculated column, rename) and a CSV output runs through LoomEngineImpl, the Evaluator and AqlRunnerImpl, and its
 * endpoint is analyzed from the rows the service sends back; pivot, unpivot, remap, value filter and new rows steps
 * (pivot, unpivot and new rows also in their super nodes) write their rows; a Debug run's preview is analyzed from
 * the cache table it wrote.
 */
class MinervaStandInFlowTest {
    /**
     * Started in startDataService and stopped in stopDataService; every test runs while it is up.
     */
    private static Server server;
    /**
     * Registered with the native API in startDataService and passed to every engine call.
     */
    private static FlowEditSession session;

    /**
     * A fresh directory per test for its inputs, outputs and flow.tfl; tests that loop reuse it
     * between iterations.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startDataService(@TempDir Path sessions) throws Exception {
        ConfigUtils.setAppConfig(new AllowAllPathsConfig());
        MaestroLocalizationFactory.initialize();
        // Port 0 lets the system pick the port; the one actually bound is read back for the
        // client.
        server = MinervaStandIn.start(0, sessions);
        MinervaStartupParams params = new MinervaStartupParams();
        params.host = "127.0.0.1";
        params.port = server.getPort();
        MinervaClient.getInstance().init(params);
        // The singleton is reset so the session is registered on a fresh instance. The expression
        // compiler is then set up with that same session.
        NativeApiSingleton.resetInstanceForTesting();
        session = new FlowEditSession(1, "engine-test", null, 0, null, 0, null, null, null, null, "en", null, null);
        NativeApiSingleton.getInstance().initSession(session, "test", "");
        LoomCompiler.initializeExpressionCompilerWithHyperFunctions(session);
    }

    @AfterAll
    static void stopDataService() throws Exception {
        // Teardown runs in reverse order: the session is removed, the client shut down, then the
        // server stopped, waiting up to five seconds for it to end.
        NativeApiSingleton.getInstance().removeSession(session);
        MinervaClient.getInstance().shutdown();
        server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
    }

    @Test
    void theCalcFunctionsAreThoseTheDataServiceLists() {
        ImmutableListMultimap<String, ExpressionFunction> functions = LoomCompiler.getFederationFunctions();
        // The key set is the failure message, so a missing name shows what the service did list;
        // SUM's first overload must be flagged as an aggregate.
        assertTrue(functions.containsKey("SUM") && functions.containsKey("UPPER") && functions.containsKey(">"),
                functions.keySet().toString());
        assertTrue(functions.get("SUM").get(0).isAggregate);
    }

    @Test
    void aFlowOfACsvInputCleanStepsAndACsvOutputWritesTheCleanedRows() throws Exception {
        // Amounts are 9.5, 250 and 120.25, and the third region holds a comma, so it is quoted.
        Path csv = Files.writeString(dir.resolve("orders.csv"), "id,amount,region\n1,9.5,East\n2,250,West\n3,120.25,\"North, far\"\n");
        Path out = dir.resolve("big-orders.csv");
        // Traced through flow: the filter keeps 250 and 120.25 and drops 9.5. Since 250 > 200 the
        // calc gives UPPER of West, WEST, while 120.25 gives its region plus an exclamation mark.
        // The rename then calls amount total.
        LoomDoc doc = flow(csv, out);

        LoomEngineImpl engine = engine();

        // The raw List cast picks the constructor whose second parameter is a List; other calls
        // pass their run-to nodes there, and null gives none.
        FlowQueryContext query = new FlowQueryContext(doc, (List) null, dir, CompilationMode.Batch, null,
                new DisplayProps(), null);
        FlowResultsGatherer gatherer = new FlowResultsGatherer();
        // The factory gives each endpoint a fresh TotalRowCountAnalyzer, and the 60-second wait
        // makes a hung run fail the test.
        engine.startFlowOrAnalysis(null, query, null, gatherer, null, session,
                (endpoint, schema, resultant, vizportal, async) -> List.of(new TotalRowCountAnalyzer()))
                .get(60, TimeUnit.SECONDS);

        // the output file holds the rows the filter kept, renamed and with the calculated column, in the entity's order
        assertEquals(List.of("total,id,region,Source Row Number,REGION", "250,2,West,2,WEST",
                "120.25,3,\"North, far\",3,\"North, far!\""),
                Files.readAllLines(out));
        // and the analysis of the run's endpoint counted them from the rows the service sent back
        LoomRunEndpointResult result = gatherer.resultsAsRunResults().endpointResults.values().iterator().next();
        assertEquals(2, ((TotalRowCountAnalyzer.TotalRowCountResult) result.getAnalyzerResults().get(0).result).rowCount);
    }

    @Test
    void compilingToAStepListsTheFieldsItOutputs() throws Exception {
        Path csv = Files.writeString(dir.resolve("orders.csv"), "id,amount,region\n1,9.5,East\n");
        // Compiled in Debug mode up to rename1, whose output fields are then read from the compile
        // result.
        FlowQueryContext query = new FlowQueryContext(flow(csv, dir.resolve("big-orders.csv")),
                List.of(new RunToNode("rename1")), dir, CompilationMode.Debug, null, new DisplayProps(), null);

        LoomCompileResults compiled = engine().compileFlow(query, LoomEngine.EMPTY_ANALYSIS_CONTEXT, session);

        List<String> names = new ArrayList<>();
        // Collects rename1's Default output field names: total should have replaced amount, with
        // the calculated REGION beside region.
        compiled.flowMetadata.nodeMetadata.get("rename1").outputIntermediateFields.get("Default").forEach(f -> names.add(f.name));
        assertTrue(names.containsAll(List.of("total", "id", "region", "REGION")) && !names.contains("amount"), names.toString());
    }

    @Test
    void superNodeStepsUnionJoinTransformAndAggregate() throws Exception {
        // East holds ids 1 (9.5) and 3 (120.25), West ids 2 (250) and 4 (40), and the returns name
        // ids 2 and 3.
        Path east = Files.writeString(dir.resolve("east.csv"), "id,amount,region\n1,9.5,East\n3,120.25,East\n");
        Path west = Files.writeString(dir.resolve("west.csv"), "id,amount,region\n2,250,West\n4,40,West\n");
        Path returns = Files.writeString(dir.resolve("returns.csv"), "id,reason\n2,late\n3,damaged\n");
        Path out = dir.resolve("by-region.csv");
        String fields = "{\"name\": \"id\", \"type\": \"integer\", \"ordinal\": 0}, "
                + "{\"name\": \"amount\", \"type\": \"real\", \"ordinal\": 1}, {\"name\": \"region\", \"type\": \"string\", \"ordinal\": 2}";
        // union of East and West -> join with the returns -> filter and calculation -> aggregate by region
        String nodes = csvInput("in1", "c1", fields, "su1\", \"nextNamespace\": \"East") + ", "
                + csvInput("in2", "c2", fields, "su1\", \"nextNamespace\": \"West") + ", "
                + csvInput("in3", "c3", "{\"name\": \"id\", \"type\": \"integer\", \"ordinal\": 0}, "
                + "{\"name\": \"reason\", \"type\": \"string\", \"ordinal\": 1}", "sj1\", \"nextNamespace\": \"Right") + ", "
                + "\"su1\": {\"nodeType\": \".v2018_2_3.SuperUnion\", \"id\": \"su1\", \"name\": \"All\", \"baseType\": \"superNode\", "
                + "\"nextNodes\": [{\"nextNodeId\": \"sj1\", \"nextNamespace\": \"Left\"}], \"actionNode\": {\"nodeType\": \".v1.SimpleUnion\", "
                + "\"id\": \"u1\", \"name\": \"All\", \"baseType\": \"transform\", \"nextNodes\": [], \"namespaceFieldMappings\": ["
                + "{\"namespaceName\": \"East\", \"fieldMappings\": {}}, {\"namespaceName\": \"West\", \"fieldMappings\": {}}]}}, "
                + "\"sj1\": {\"nodeType\": \".v2018_2_3.SuperJoin\", \"id\": \"sj1\", \"name\": \"Returns\", \"baseType\": \"superNode\", "
                + "\"nextNodes\": [{\"nextNodeId\": \"st1\"}], \"actionNode\": {\"nodeType\": \".v1.SimpleJoin\", \"id\": \"j1\", "
                + "\"name\": \"Returns\", \"baseType\": \"transform\", \"nextNodes\": [], \"joinType\": \"left\", \"conditions\": ["
                + "{\"leftExpression\": \"[id]\", \"rightExpression\": \"[id]\", \"comparator\": \"==\"}]}}, "
                + "\"st1\": {\"nodeType\": \".v2018_2_3.SuperTransform\", \"id\": \"st1\", \"name\": \"Clean\", \"baseType\": \"superNode\", "
                + "\"nextNodes\": [{\"nextNodeId\": \"sa1\"}], \"beforeActionAnnotations\": [{\"namespace\": \"Default\", \"annotationNode\": "
                + "{\"nodeType\": \".v1.FilterOperation\", \"id\": \"f1\", \"name\": \"Filter\", \"baseType\": \"transform\", \"nextNodes\": [], "
                + "\"filterExpression\": \"[amount] > 10\"}}, {\"namespace\": \"Default\", \"annotationNode\": {\"nodeType\": \".v1.AddColumn\", "
                + "\"id\": \"calc1\", \"name\": \"Calc\", \"baseType\": \"transform\", \"nextNodes\": [], \"columnName\": \"net\", "
                + "\"expression\": \"[amount] - 10\"}}]}, "
                + "\"sa1\": {\"nodeType\": \".v2018_2_3.SuperAggregate\", \"id\": \"sa1\", \"name\": \"By region\", \"baseType\": \"superNode\", "
                + "\"nextNodes\": [{\"nextNodeId\": \"out1\"}], \"actionNode\": {\"nodeType\": \".v1.Aggregate\", \"id\": \"a1\", "
                + "\"name\": \"By region\", \"baseType\": \"transform\", \"nextNodes\": [], "
                + "\"groupByFields\": [{\"columnName\": \"region\", \"function\": \"GroupBy\", \"newColumnName\": \"region\"}], "
                + "\"aggregateFields\": [{\"columnName\": \"net\", \"function\": \"SUM\", \"newColumnName\": \"net\"}, "
                + "{\"columnName\": \"reason\", \"function\": \"COUNT\", \"newColumnName\": \"returned\"}]}}, " + csvOutput("out1", out);

        // Traced: the union gives four rows, and the left join adds a reason to ids 2 and 3. The
        // filter drops id 1 (9.5), and net = amount - 10 gives 110.25 for id 3, 240 for id 2 and
        // 30 for id 4. East sums to 110.25 with one reason. West sums to 240 + 30 = 270 with one,
        // as COUNT leaves out id 4's null reason.
        runBatch(doc("\"in1\", \"in2\", \"in3\"", nodes, Map.of("c1", east, "c2", west, "c3", returns)));

        assertEquals(Set.of("East,110.25,1", "West,270,1"), rowsOf(out, "region", "net", "returned"));
    }

    @Test
    void aUnionOfInputsWithDifferentFieldsWritesEveryRowWithNullsWhereAnInputLacksAField() throws Exception {
        // Orders supply id and amount, returns supply order and reason, so neither input has all
        // four output fields.
        Path orders = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n2,250\n");
        Path returns = Files.writeString(dir.resolve("returns.csv"), "order,reason\n2,late\n");
        Path out = dir.resolve("all.csv");
        String nodes = csvInput("in1", "c1", "{\"name\": \"id\", \"type\": \"integer\", \"ordinal\": 0}, "
                + "{\"name\": \"amount\", \"type\": \"real\", \"ordinal\": 1}", "u1\", \"nextNamespace\": \"Orders") + ", "
                + csvInput("in2", "c2", "{\"name\": \"order\", \"type\": \"integer\", \"ordinal\": 0}, "
                + "{\"name\": \"reason\", \"type\": \"string\", \"ordinal\": 1}", "u1\", \"nextNamespace\": \"Returns") + ", "
                + "\"u1\": {\"nodeType\": \".v1.SimpleUnion\", \"id\": \"u1\", \"name\": \"All\", \"baseType\": \"transform\", "
                + "\"nextNodes\": [{\"nextNodeId\": \"out1\"}], \"namespaceFieldMappings\": [{\"namespaceName\": \"Orders\", "
                + "\"fieldMappings\": {}}, {\"namespaceName\": \"Returns\", \"fieldMappings\": {\"order\": \"id\"}}]}, " + csvOutput("out1", out);

        // A field an input lacks is written as an empty value, hence the double commas expected.
        // orders.csv and returns.csv are the names doc gives the two connections, after their
        // files.
        runBatch(doc("\"in1\", \"in2\"", nodes, Map.of("c1", orders, "c2", returns)));

        // the returns' order field is mapped onto id; Table Names tells each row's input
        assertEquals(Set.of("1,9.5,,orders.csv", "2,250,,orders.csv", "2,,late,returns.csv"),
                rowsOf(out, "id", "amount", "reason", "Table Names"));
    }

    @Test
    void aUnionOfCsvFilesWritesTheRowsOfEveryFileWithItsPath() throws Exception {
        // One row in the first file and two in the second. The output name orders.csv has no
        // hyphen, so it does not match the orders-*.csv pattern.
        Path january = Files.writeString(dir.resolve("orders-01.csv"), "id,amount\n1,9.5\n");
        Path february = Files.writeString(dir.resolve("orders-02.csv"), "id,amount\n2,7.5\n3,4\n");
        Path out = dir.resolve("orders.csv");
        String nodes = "\"u1\": {\"nodeType\": \".v2022_2_1.LoadCsvInputUnion\", \"id\": \"u1\", \"name\": \"Orders\", "
                + "\"baseType\": \"input\", \"nextNodes\": [{\"nextNodeId\": \"out1\"}], \"connectionId\": \"c1\", "
                + "\"filePattern\": \"orders-*.csv\", \"separator\": \",\", \"inputFileFilters\": [], \"matchedInputs\": []}, "
                + csvOutput("out1", out);
        // the union's connection names one of its files, as the connection of a file chosen first does
        String connection = "\"c1\": {\"connectionType\": \".v1.SqlConnection\", \"id\": \"c1\", \"name\": \"c1\", "
                + "\"connectionAttributes\": {\"class\": \"textscan\", \"directory\": \"" + slashes(dir) + "\", "
                + "\"filename\": \"" + slashes(january) + "\"}}";
        // The four-argument doc is used because this connection carries a directory beside its
        // filename, which the map-based overload does not write.
        LoomDoc doc = doc("\"u1\"", nodes, connection, "\"c1\"");
        // its inputs as its loader makes them: one a file, each named after the union
        doc.getNodes().put("u1", NodeLoaders.load(doc.getNodes().get("u1"), ParameterScope.EMPTY, session,
                doc.getConnections().get("c1").getConnectionAttributes(ParameterScope.EMPTY)));
        runBatch(doc);

        // Each row carries the path of the file it came from, in the forward-slash form slashes
        // gives.
        assertEquals(Set.of("1,9.5," + slashes(january), "2,7.5," + slashes(february), "3,4," + slashes(february)),
                rowsOf(out, "id", "amount", "File Paths"));
        // its preview compiles too: the union's sampling is handed on to the files it reads
        engine().compileFlow(new FlowQueryContext(doc, List.of(new RunToNode("out1")), dir, CompilationMode.Debug, null,
                new DisplayProps(), null), LoomEngine.EMPTY_ANALYSIS_CONTEXT, session);
    }

    /**
     * The functions of the calc function catalogue (025's default-functions.json) that the steps write into their calcs
     * (type change, null filter, date grouping, aggregates) and the other scalar ones, in one run.
     */
    @Test
    void aFlowRunEvaluatesTheCalcFunctionCataloguesFunctions() throws Exception {
        // Row 3's amount n/a is not a number, and row 1's note has spaces around a b. The first
        // month holds ids 1 to 3, the second ids 4 to 6.
        Path csv = Files.writeString(dir.resolve("orders.csv"), "id,amount,region,day,note\n"
                + "1,10,East,2024-01-05,  a b \n2,20,West,2024-01-20,x\n3,n/a,East,2024-01-25,y\n"
                + "4,30,East,2024-02-03,v\n5,60,East,2024-02-10,z\n6,90,North,2024-02-29,w\n");
        Path byMonth = dir.resolve("by-month.csv");
        Path calcs = dir.resolve("calcs.csv");
        // Results are joined with pipes so the whole check compares as one column. For row 1
        // (East, note '  a b '), TRIM gives a b, MID from position 2 gives as, FIND of st gives 3,
        // and MID(…, 3, 3) stops at the string's end with st. INT('42.7') truncates to 42. North
        // has no st, so FIND gives 0 and both the STARTSWITH and the ENDSWITH tests are false.
        String check = "IIF(ISNULL([note]), 'none', TRIM([note])) + '|' + MID([region], 2, 2) + '|' + STR(FIND([region], 'st'))"
                + " + '|' + MID([region], 3, 3) + '|' + SPACE(MAX(0, 2)) + '|' + STR(MAX([id], 3)) + '|' + STR(STARTSWITH([region], 'Ea'))"
                + " + '|' + STR(ENDSWITH([region], 'st') AND NOT STARTSWITH([region], 'Ea')) + '|' + STR(INT([amount]))"
                + " + '|' + STR(FLOAT([id])) + '|' + STR(DATEPART('year', [day])) + '|' + STR(DATETRUNC('month', [day]))"
                + " + '|' + STR(DATETIME([day])) + '|' + STR(DATE('2024-03-04 10:00:00')) + '|' + STR(INT('42.7'))"
                + " + '|' + STR(FLOAT('1.5'))";
        // Each triple of source column, function and new column name becomes one aggregateFields
        // JSON entry.
        StringJoiner aggregates = new StringJoiner(", ");
        for (String[] measure : new String[][] {{"region", "COUNTD", "regions"}, {"amount", "MEDIAN", "median"},
                {"amount", "PCT25", "pct25"}, {"amount", "STDEV", "stdev"}, {"amount", "STDEVP", "stdevp"}, {"amount", "VAR", "var"},
                {"amount", "VARP", "varp"}}) {
            aggregates.add("{\"columnName\": \"" + measure[0] + "\", \"function\": \"" + measure[1] + "\", \"newColumnName\": \""
                    + measure[2] + "\"}");
        }
        // CSV -> type change (amount to real, day to date) -> null filter on amount -> aggregate by month, and -> calc
        String nodes = csvInput("in1", "c1", "{\"name\": \"id\", \"type\": \"integer\", \"ordinal\": 0}, "
                + "{\"name\": \"amount\", \"type\": \"string\", \"ordinal\": 1}, {\"name\": \"region\", \"type\": \"string\", \"ordinal\": 2}, "
                + "{\"name\": \"day\", \"type\": \"string\", \"ordinal\": 3}, {\"name\": \"note\", \"type\": \"string\", \"ordinal\": 4}", "type1") + ", "
                + "\"type1\": {\"nodeType\": \".v1.ChangeColumnType\", \"id\": \"type1\", \"name\": \"Types\", \"baseType\": \"transform\", "
                + "\"nextNodes\": [{\"nextNodeId\": \"nulls1\"}], \"fields\": {\"amount\": {\"type\": \"real\"}, \"day\": {\"type\": \"date\"}}}, "
                + "\"nulls1\": {\"nodeType\": \".v2018_2_1.RichNullFilter\", \"id\": \"nulls1\", \"name\": \"No null amounts\", "
                + "\"baseType\": \"transform\", \"nextNodes\": [{\"nextNodeId\": \"agg1\"}, {\"nextNodeId\": \"calc1\"}], "
                + "\"columnName\": \"amount\", \"fieldId\": \"amount\", \"filter\": \"2\"}, "
                + "\"agg1\": {\"nodeType\": \".v1.Aggregate\", \"id\": \"agg1\", \"name\": \"By month\", \"baseType\": \"transform\", "
                + "\"nextNodes\": [{\"nextNodeId\": \"out1\"}], \"groupByFields\": [{\"columnName\": \"day\", "
                + "\"function\": \"GroupByMonthStart\", \"newColumnName\": \"month\"}], \"aggregateFields\": [" + aggregates + "]}, "
                + "\"calc1\": {\"nodeType\": \".v1.AddColumn\", \"id\": \"calc1\", \"name\": \"Check\", \"baseType\": \"transform\", "
                + "\"nextNodes\": [{\"nextNodeId\": \"out2\"}], \"columnName\": \"check\", \"expression\": \"" + check + "\"}, "
                + csvOutput("out1", byMonth) + ", " + csvOutput("out2", calcs);

        // Traced for the aggregate: the first month keeps amounts 10 (East) and 20 (West). That
        // gives 2 regions, median 15, 25th percentile 12.5, sample variance 50 with stdev about
        // 7.071, and population variance 25 with stdev 5. The second month has 30 and 60 (East)
        // and 90 (North). That gives 2 regions, median 60, 25th percentile 45, variance 900 with
        // stdev 30, and population variance 600 with stdev about 24.495.
        runBatch(doc("\"in1\"", nodes, Map.of("c1", csv)));

        // date truncation, count distinct and the statistics (row 3's "n/a" amount is null and filtered out)
        assertEquals(Set.of("2024-01-01,2,15,12.5,7.0710678118654755,5,50,25", "2024-02-01,2,60,45,30,24.49489742783178,900,600"),
                rowsOf(byMonth, "month", "regions", "median", "pct25", "stdev", "stdevp", "var", "varp"));
        // the scalar functions, row by row
        assertEquals(Set.of("1,a b|as|3|st|  |3|true|false|10|1|2024|2024-01-01|2024-01-05 00:00:00|2024-03-04|42|1.5",
                "2,x|es|3|st|  |3|false|true|20|2|2024|2024-01-01|2024-01-20 00:00:00|2024-03-04|42|1.5",
                "4,v|as|3|st|  |4|true|false|30|4|2024|2024-02-01|2024-02-03 00:00:00|2024-03-04|42|1.5",
                "5,z|as|3|st|  |5|true|false|60|5|2024|2024-02-01|2024-02-10 00:00:00|2024-03-04|42|1.5",
                "6,w|or|0|rth|  |6|false|false|90|6|2024|2024-02-01|2024-02-29 00:00:00|2024-03-04|42|1.5"),
                rowsOf(calcs, "id", "check"));
    }

    @Test
    void pivotAndUnpivotStepsTurnValuesIntoColumnsAndBack() throws Exception {
        // Written as a step body starting with a brace, which superNode and stepDoc drop when they
        // splice it in.
        String pivot = "{\"nodeType\": \".v2018_3_3.Pivot\", \"defaultAggregation\": \"SUM\", \"aggregateColumnName\": \"amount\", "
                + "\"pivotColumnName\": \"product\", \"pivotGroupingColumns\": [], \"newPivotColumns\": [{\"newColumnName\": \"a\"}, "
                + "{\"newColumnName\": \"b\"}]}";
        // Traced: East gets a = 10 + 1 = 11 and b = 5, and West gets a = 7. North's only product,
        // c, has no pivot column, so it gets neither. In the super node the added total turns
        // those nulls to 0, giving 16, 0 and 7.
        assertEquals(Set.of("East,11,5", "North,,", "West,7,"), runStep(SALES, pivot, "region", "a", "b"));
        // in a SuperPivot, with a calculation after the pivot
        assertEquals(Set.of("East,11,16", "North,,0", "West,7,7"), runStep(SALES, superNode(".v2018_3_3.SuperPivot",
                "\"afterActionAnnotations\": [{\"namespace\": \"Default\", \"annotationNode\": {\"nodeType\": \".v1.AddColumn\", "
                + "\"id\": \"calc1\", \"name\": \"Calc\", \"baseType\": \"transform\", \"nextNodes\": [], \"columnName\": \"total\", "
                + "\"expression\": \"IFNULL([a], 0) + IFNULL([b], 0)\"}}], ", pivot), "region", "a", "total"));
        // One unpivot group whose two expressions each bind a literal quarter name and the
        // matching q column to sales, so every input row yields a Q1 and a Q2 row.
        String unpivot = "{\"nodeType\": \".v1.Unpivot\", \"unpivotGroups\": [{\"expressions\": ["
                + unpivotExpression("Q1", "q1") + ", " + unpivotExpression("Q2", "q2") + "]}]}";
        // The same rows are expected from the plain step and from it as a SuperUnpivot's action
        // node; West's empty q2 comes out as an empty sales value.
        for (String step : List.of(unpivot, superNode(".v2018_2_3.SuperUnpivot", "", unpivot))) {
            assertEquals(Set.of("East,Q1,10", "East,Q2,5", "West,Q1,7", "West,Q2,"), runStep(new String[] {
                    "region,q1,q2\nEast,10,5\nWest,7,\n", "region:string,q1:integer,q2:integer"}, step, "region", "quarter", "sales"));
        }
    }

    @Test
    void remapAndValueFilterStepsRecodeAndKeepTheRowsValues() throws Exception {
        // East maps to E and both West and North to WN. Rows are told apart by Source Row Number,
        // 1 to 5 in input order.
        assertEquals(Set.of("1,E,10", "2,E,5", "3,WN,7", "4,E,1", "5,WN,3"), runStep(SALES, "{\"nodeType\": \".v2019_1_4.Remap\", "
                + "\"columnName\": \"region\", \"fieldId\": \"in1-region\", \"values\": {\"E\": [\"East\"], \"WN\": [\"West\", \"North\"]}}",
                "Source Row Number", "region", "amount"));
        // over 100 values the filter joins a table of its values
        StringBuilder values = new StringBuilder("\"\\\"East\\\"\", \"\\\"North\\\"\"");
        // Adds R0 to R99, giving 102 values with East and North. Each is a JSON string whose
        // content is the region wrapped in double quotes.
        for (int i = 0; i < 100; i++) {
            values.append(", \"\\\"R").append(i).append("\\\"\"");
        }
        // With exclude false the listed values are kept: East rows 1, 2 and 4 and North row 5
        // stay, West row 3 goes, and no R value occurs.
        assertEquals(Set.of("1,East,10", "2,East,5", "4,East,1", "5,North,3"), runStep(SALES, "{\"nodeType\": \".v1.ValueFilter\", "
                + "\"exclude\": false, \"values\": {\"region\": [" + values + "]}}", "Source Row Number", "region", "amount"));
    }

    @Test
    void newRowsStepAddsTheMissingValuesOfAColumn() throws Exception {
        // Fills gaps in the integer column n with step 1, with NULL as the default for the other
        // columns.
        String newRows = "{\"nodeType\": \".v2021_3_1.NewRows\", \"newRowsGenerator\": {\"generatorType\": "
                + "\"newRowsOneColumnGenerator\", \"columnName\": \"n\"}, \"step\": {\"stepType\": \"newRowsIntStep\", \"step\": 1}, "
                + "\"globalDefaultValue\": \"NULL\"}";
        // For n = 1, 4 and 6 the gaps 2, 3 and 5 are added with empty v and no Source Row Number,
        // while the original rows keep numbers 1 to 3. Checked both as a plain step and inside
        // SuperNewRows.
        for (String step : List.of(newRows, superNode(".v2021_3_1.SuperNewRows", "", newRows))) {
            assertEquals(Set.of(",2,", ",3,", ",5,", "1,1,a", "2,4,b", "3,6,c"), runStep(
                    new String[] {"n,v\n1,a\n4,b\n6,c\n", "n:integer,v:string"}, step, "Source Row Number", "n", "v"));
        }
    }

    @Test
    void aDebugRunToAnAggregateStepAnalyzesTheRowsItCached() throws Exception {
        // the preview writes the step's rows to a cache table, reporting them by high watermark, and its analyzers read
        // them back from there: the SUM of amount as the table's column total
        LoomDoc doc = stepDoc(SALES, "{\"nodeType\": \".v1.Aggregate\", \"groupByFields\": [{\"columnName\": \"region\", "
                + "\"function\": \"GroupBy\", \"newColumnName\": \"region\"}], \"aggregateFields\": [{\"columnName\": \"amount\", "
                + "\"function\": \"SUM\", \"newColumnName\": \"total\"}]}", dir.resolve("out.csv"));
        // Grouping SALES by region gives three rows, East, West and North, which is the count
        // expected from the cached table.
        FlowResultsGatherer gatherer = new FlowResultsGatherer();
        engine().startFlowOrAnalysis(null, new FlowQueryContext(doc, List.of(new RunToNode("step1")), dir, CompilationMode.Debug,
                null, new DisplayProps(), null), null, gatherer, null, session,
                (endpoint, schema, resultant, vizportal, async) -> List.of(new TotalRowCountAnalyzer())).get(60, TimeUnit.SECONDS);

        LoomRunEndpointResult result = gatherer.resultsAsRunResults().endpointResults.values().iterator().next();
        // The endpoint's exception text is the failure message, so a failed run shows its cause
        // rather than only a wrong count.
        assertEquals(3, ((TotalRowCountAnalyzer.TotalRowCountResult) result.getAnalyzerResults().get(0).result).rowCount,
                String.valueOf(result.getLoomException()));
    }

    /**
     * Element 0 is the CSV text and element 1 the fields as name:type pairs, the form runStep and
     * stepDoc take.
     */
    private static final String[] SALES = {"region,product,amount\nEast,a,10\nEast,b,5\nWest,a,7\nEast,a,1\nNorth,c,3\n",
        "region:string,product:string,amount:integer"};

    /**
     * A literal binding puts the group name in quarter, and a column binding copies column into
     * sales.
     */
    private static String unpivotExpression(String group, String column) {
        return "{\"bindings\": [{\"bindingType\": \"literal\", \"newColumnName\": \"quarter\", \"groupName\": \"" + group
                + "\"}, {\"bindingType\": \"column\", \"newColumnName\": \"sales\", \"columnName\": \"" + column + "\"}]}";
    }

    /** The step as the action node of a super node of the type, after its annotations (JSON members, or ""). */
    private static String superNode(String type, String annotations, String step) {
        // substring(1) drops the step's opening brace, so its members follow the fixed id, name,
        // baseType and nextNodes of the action node. A non-empty annotations string must therefore
        // end with a comma and space.
        return "{\"nodeType\": \"" + type + "\", \"baseType\": \"superNode\", " + annotations + "\"actionNode\": {\"id\": "
                + "\"action1\", \"name\": \"action\", \"baseType\": \"transform\", \"nextNodes\": [], " + step.substring(1) + "}";
    }

    /** Runs a CSV input (text, fields as name:type) -> the step -> a CSV output in Batch; the output's rows of the columns. */
    private Set<String> runStep(String[] input, String step, String... columns) throws Exception {
        // Deleting first means that, when runStep is called in a loop, rowsOf cannot read an
        // earlier iteration's file if this run writes none.
        Path out = dir.resolve("out.csv");
        Files.deleteIfExists(out);
        runBatch(stepDoc(input, step, out));
        return rowsOf(out, columns);
    }

    private LoomDoc stepDoc(String[] input, String step, Path out) throws Exception {
        // The input text always goes to in.csv, replacing any earlier one.
        Path csv = Files.writeString(dir.resolve("in.csv"), input[0]);
        StringJoiner fields = new StringJoiner(", ");
        // Pairs are split on commas and each pair on its colon, so names and types may contain
        // neither; ordinals follow list order.
        String[] nameTypes = input[1].split(",");
        for (int i = 0; i < nameTypes.length; i++) {
            fields.add("{\"name\": \"" + nameTypes[i].split(":")[0] + "\", \"type\": \"" + nameTypes[i].split(":")[1]
                    + "\", \"ordinal\": " + i + "}");
        }
        // The step is spliced into node step1 the same way superNode splices into its action node;
        // in1 feeds step1, which feeds out1.
        return doc("\"in1\"", csvInput("in1", "c1", fields.toString(), "step1") + ", \"step1\": {\"id\": \"step1\", \"name\": \"step\", "
                + "\"baseType\": \"transform\", \"nextNodes\": [{\"nextNodeId\": \"out1\"}], " + step.substring(1) + ", " + csvOutput("out1", out),
                Map.of("c1", csv));
    }

    /** CSV input -> filter [amount] > 100 -> calculated REGION -> rename amount to total -> CSV output. */
    private LoomDoc flow(Path csv, Path out) throws Exception {
        // Backslashes in paths become forward slashes because a backslash inside a JSON string
        // would start an escape sequence.
        String document = "{\"majorVersion\": 1, \"minorVersion\": 8, \"documentId\": \"6c1d2f0e-7b3a-4e55-9a51-2f3e0b8c4d22\", "
                + "\"initialNodes\": [\"in1\"], \"nodes\": {"
                + "\"in1\": {\"nodeType\": \".v2022_4_1.LoadCsv\", \"id\": \"in1\", \"name\": \"orders\", \"baseType\": \"input\", "
                + "\"nextNodes\": [{\"nextNodeId\": \"filter1\"}], \"connectionId\": \"c1\", \"separator\": \",\", \"fields\": ["
                + "{\"name\": \"id\", \"type\": \"integer\", \"ordinal\": 0}, {\"name\": \"amount\", \"type\": \"real\", \"ordinal\": 1}, "
                + "{\"name\": \"region\", \"type\": \"string\", \"ordinal\": 2}]}, "
                + "\"filter1\": {\"nodeType\": \".v1.FilterOperation\", \"id\": \"filter1\", \"name\": \"Big orders\", "
                + "\"baseType\": \"transform\", \"nextNodes\": [{\"nextNodeId\": \"calc1\"}], \"filterExpression\": \"[amount] > 100\"}, "
                + "\"calc1\": {\"nodeType\": \".v1.AddColumn\", \"id\": \"calc1\", \"name\": \"Upper region\", \"baseType\": \"transform\", "
                + "\"nextNodes\": [{\"nextNodeId\": \"rename1\"}], \"columnName\": \"REGION\", \"expression\": \"IF [amount] > 200 THEN UPPER([region]) ELSE [region] + '!' END\"}, "
                + "\"rename1\": {\"nodeType\": \".v1.RenameColumn\", \"id\": \"rename1\", \"name\": \"Rename\", \"baseType\": \"transform\", "
                + "\"nextNodes\": [{\"nextNodeId\": \"out1\"}], \"columnName\": \"amount\", \"rename\": \"total\"}, "
                + "\"out1\": {\"nodeType\": \".v1.WriteToCsv\", \"id\": \"out1\", \"name\": \"Output\", \"baseType\": \"output\", "
                + "\"nextNodes\": [], \"csvOutputFile\": \"" + out.toString().replace("\\", "/") + "\"}}, "
                + "\"connectionIds\": [\"c1\"], \"connections\": {\"c1\": {\"connectionType\": \".v1.SqlConnection\", \"id\": \"c1\", "
                + "\"name\": \"c1\", \"connectionAttributes\": {\"class\": \"textscan\", \"filename\": \""
                + csv.toString().replace("\\", "/") + "\"}}}}";
        // Written to flow.tfl in the test directory and loaded from that file.
        return LoomLoader.loadDoc(Files.writeString(dir.resolve("flow.tfl"), document).toFile(), "flow.tfl");
    }

    /**
     * No analyzers are created, so only the written outputs matter; the wait is capped at 60
     * seconds.
     */
    private void runBatch(LoomDoc doc) throws Exception {
        FlowQueryContext query = new FlowQueryContext(doc, (List) null, dir, CompilationMode.Batch, null,
                new DisplayProps(), null);
        engine().startFlowOrAnalysis(null, query, null, new FlowResultsGatherer(), null, session,
                (endpoint, schema, resultant, vizportal, async) -> List.of()).get(60, TimeUnit.SECONDS);
    }

    /** The CSV file's rows, each as the values of the given columns joined by commas. */
    private static Set<String> rowsOf(Path csv, String... columns) throws Exception {
        // Lines are split on plain commas, so checked values must hold no commas, quoted or not. A
        // column missing from the header gives index -1 and an exception.
        List<String> lines = Files.readAllLines(csv);
        List<String> header = List.of(lines.get(0).split(","));
        // A set, so row order is ignored and identical rows count once.
        Set<String> rows = new HashSet<>();
        for (String line : lines.subList(1, lines.size())) {
            // The -1 limit keeps trailing empty values, such as the empty v of generated rows, so
            // every header index stays in range.
            String[] values = line.split(",", -1);
            StringJoiner row = new StringJoiner(",");
            for (String column : columns) {
                row.add(values[header.indexOf(column)]);
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Keeps backslashes out of the JSON documents and gives the form the File Paths expectations
     * use.
     */
    private static String slashes(Path path) {
        return path.toString().replace("\\", "/");
    }

    /**
     * The node is named after its id. next is pasted inside the nextNodeId string, which lets a
     * caller append a nextNamespace member.
     */
    private static String csvInput(String id, String connectionId, String fields, String next) {
        return "\"" + id + "\": {\"nodeType\": \".v2022_4_1.LoadCsv\", \"id\": \"" + id + "\", \"name\": \"" + id + "\", "
                + "\"baseType\": \"input\", \"nextNodes\": [{\"nextNodeId\": \"" + next + "\"}], \"connectionId\": \""
                + connectionId + "\", \"separator\": \",\", \"fields\": [" + fields + "]}";
    }

    private static String csvOutput(String id, Path out) {
        return "\"" + id + "\": {\"nodeType\": \".v1.WriteToCsv\", \"id\": \"" + id + "\", \"name\": \"Output\", \"baseType\": \"output\", "
                + "\"nextNodes\": [], \"csvOutputFile\": \"" + slashes(out) + "\"}";
    }

    /**
     * Each file gets a textscan connection named after its file name, and the same ids are listed
     * in connectionIds.
     */
    private LoomDoc doc(String initialNodes, String nodes, Map<String, Path> csvFiles) throws Exception {
        StringJoiner connections = new StringJoiner(", ");
        csvFiles.forEach((id, csv) -> connections.add("\"" + id + "\": {\"connectionType\": \".v1.SqlConnection\", \"id\": \""
                + id + "\", \"name\": \"" + csv.getFileName() + "\", \"connectionAttributes\": {\"class\": \"textscan\", "
                + "\"filename\": \"" + slashes(csv) + "\"}}"));
        StringJoiner ids = new StringJoiner(", ");
        csvFiles.keySet().forEach(id -> ids.add("\"" + id + "\""));
        return doc(initialNodes, nodes, connections.toString(), ids.toString());
    }

    /**
     * Wraps nodes and connections into a full document, writes it to flow.tfl (replacing any
     * earlier one) and loads it from there.
     */
    private LoomDoc doc(String initialNodes, String nodes, String connections, String connectionIds) throws Exception {
        String document = "{\"majorVersion\": 1, \"minorVersion\": 8, \"documentId\": \"6c1d2f0e-7b3a-4e55-9a51-2f3e0b8c4d23\", "
                + "\"initialNodes\": [" + initialNodes + "], \"nodes\": {" + nodes + "}, \"connectionIds\": [" + connectionIds
                + "], \"connections\": {" + connections + "}}";
        return LoomLoader.loadDoc(Files.writeString(dir.resolve("flow.tfl"), document).toFile(), "flow.tfl");
    }

    /**
     * A new engine per call. Its evaluator and query executor share one AqlRunnerProvider over an
     * AqlRunnerImpl, and compilation uses sampling limits of 1000.
     */
    private static LoomEngineImpl engine() {
        AqlRunnerProvider runners = new AqlRunnerProvider(new ArrayList<>(), new AqlRunnerImpl());
        Evaluator evaluator = new Evaluator(runners, new NoOpAsyncRunner(), LoomCompiler.getFederationCompiler(),
                new InstanceBasedNodeCompilerFactory(NodeCompilerRegistry.getStaticCompilerFactories()), null,
                null, null, null, null);
        return new LoomEngineImpl(
                new LoomCompiler(LoomCompiler.getFederationCompiler(),
                        new InstanceBasedNodeCompilerFactory(NodeCompilerRegistry.getStaticCompilerFactories()),
                        new SamplingLimits(1000)),
                evaluator, new CachingMaterializationManager(HyperTempDbProvider.INSTANCE),
                new AqlQueryExecutor(new NoOpAsyncRunner(), runners));
    }
}
