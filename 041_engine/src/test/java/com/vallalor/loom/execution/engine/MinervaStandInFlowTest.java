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
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine against the Minerva data service stand-in (stubs/minerva, started here on a free port,
 * its queries on the local PostgreSQL): the calc functions come from the service, and a flow of a
 * CSV input, clean steps (filter, calculated column, rename) and a CSV output runs through LoomEngineImpl, the Evaluator and AqlRunnerImpl, and its
 * endpoint is analyzed from the rows the service sends back.
 */
class MinervaStandInFlowTest {
    private static Server server;
    private static FlowEditSession session;

    @TempDir
    Path dir;

    @BeforeAll
    static void startDataService(@TempDir Path sessions) throws Exception {
        ConfigUtils.setAppConfig(new AllowAllPathsConfig());
        MaestroLocalizationFactory.initialize();
        server = MinervaStandIn.start(0, sessions);
        MinervaStartupParams params = new MinervaStartupParams();
        params.host = "127.0.0.1";
        params.port = server.getPort();
        MinervaClient.getInstance().init(params);
        NativeApiSingleton.resetInstanceForTesting();
        session = new FlowEditSession(1, "engine-test", null, 0, null, 0, null, null, null, null, "en", null, null);
        NativeApiSingleton.getInstance().initSession(session, "test", "");
        LoomCompiler.initializeExpressionCompilerWithHyperFunctions(session);
    }

    @AfterAll
    static void stopDataService() throws Exception {
        NativeApiSingleton.getInstance().removeSession(session);
        MinervaClient.getInstance().shutdown();
        server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
    }

    @Test
    void theCalcFunctionsAreThoseTheDataServiceLists() {
        ImmutableListMultimap<String, ExpressionFunction> functions = LoomCompiler.getFederationFunctions();
        assertTrue(functions.containsKey("SUM") && functions.containsKey("UPPER") && functions.containsKey(">"),
                functions.keySet().toString());
        assertTrue(functions.get("SUM").get(0).isAggregate);
    }

    @Test
    void aFlowOfACsvInputCleanStepsAndACsvOutputWritesTheCleanedRows() throws Exception {
        Path csv = Files.writeString(dir.resolve("orders.csv"), "id,amount,region\n1,9.5,East\n2,250,West\n3,120.25,\"North, far\"\n");
        Path out = dir.resolve("big-orders.csv");
        LoomDoc doc = flow(csv, out);

        LoomEngineImpl engine = engine();

        FlowQueryContext query = new FlowQueryContext(doc, (List) null, dir, CompilationMode.Batch, null,
                new DisplayProps(), null);
        FlowResultsGatherer gatherer = new FlowResultsGatherer();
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
        FlowQueryContext query = new FlowQueryContext(flow(csv, dir.resolve("big-orders.csv")),
                List.of(new RunToNode("rename1")), dir, CompilationMode.Debug, null, new DisplayProps(), null);

        LoomCompileResults compiled = engine().compileFlow(query, LoomEngine.EMPTY_ANALYSIS_CONTEXT, session);

        List<String> names = new ArrayList<>();
        compiled.flowMetadata.nodeMetadata.get("rename1").outputIntermediateFields.get("Default").forEach(f -> names.add(f.name));
        assertTrue(names.containsAll(List.of("total", "id", "region", "REGION")) && !names.contains("amount"), names.toString());
    }

    /** CSV input -> filter [amount] > 100 -> calculated REGION -> rename amount to total -> CSV output. */
    private LoomDoc flow(Path csv, Path out) throws Exception {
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
        return LoomLoader.loadDoc(Files.writeString(dir.resolve("flow.tfl"), document).toFile(), "flow.tfl");
    }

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
