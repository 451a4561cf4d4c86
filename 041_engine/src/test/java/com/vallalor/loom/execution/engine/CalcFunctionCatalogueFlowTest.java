package com.vallalor.loom.execution.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.loom.cache.CachingMaterializationManager;
import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.evaluators.aql.AqlQueryExecutor;
import com.vallalor.loom.execution.engine.impl.FlowResultsGatherer;
import com.vallalor.loom.execution.engine.impl.LoomEngineImpl;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.lang.api.AllowAllPathsConfig;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.lang.api.runtime.NoOpAsyncRunner;
import com.vallalor.loom.lang.backend.HyperTempDbProvider;
import com.vallalor.loom.lang.operationRegistry.InstanceBasedNodeCompilerFactory;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerRegistry;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.runtime.AqlRunnerImpl;
import com.vallalor.loom.runtime.AqlRunnerProvider;
import com.vallalor.loom.runtime.Evaluator;
import com.vallalor.minerva.grpc.MinervaClient;
import com.vallalor.minerva.lifecycle.MinervaStartupParams;
import com.vallalor.stubs.minerva.MinervaStandIn;

import io.grpc.Server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The functions of the calc function catalogue (025's default-functions.json) that the flow steps
 * write into their calcs (type change, null filter, date grouping, aggregates) and the other scalar
 * ones, in one flow run against the Minerva data-service stand-in (its queries on the local
 * PostgreSQL).
 */
class CalcFunctionCatalogueFlowTest {

    /** CSV -> type change (amount to real, day to date) -> null filter on amount -> aggregate by month, and -> calc. */
    @Test
    void aFlowRunEvaluatesTheCataloguesFunctions(@TempDir Path dir) throws Exception {
        ConfigUtils.setAppConfig(new AllowAllPathsConfig());
        MaestroLocalizationFactory.initialize();
        Server server = MinervaStandIn.start(0, dir.resolve("sessions"));
        MinervaStartupParams params = new MinervaStartupParams();
        params.host = "127.0.0.1";
        params.port = server.getPort();
        MinervaClient.getInstance().init(params);
        NativeApiSingleton.resetInstanceForTesting();
        FlowEditSession session = new FlowEditSession(1, "catalogue-test", null, 0, null, 0, null, null, null, null, "en",
                null, null);
        try {
            NativeApiSingleton.getInstance().initSession(session, "test", "");
            LoomCompiler.initializeExpressionCompilerWithHyperFunctions(session);
            Path csv = Files.writeString(dir.resolve("orders.csv"), "id,amount,region,day,note\n"
                    + "1,10,East,2024-01-05,  a b \n2,20,West,2024-01-20,x\n3,n/a,East,2024-01-25,y\n"
                    + "4,30,East,2024-02-03,v\n5,60,East,2024-02-10,z\n6,90,North,2024-02-29,w\n");
            Path byMonth = dir.resolve("by-month.csv");
            Path calcs = dir.resolve("calcs.csv");

            engine().startFlowOrAnalysis(null, new FlowQueryContext(flow(dir, csv, byMonth, calcs), (List) null, dir,
                    CompilationMode.Batch, null, new DisplayProps(), null), null, new FlowResultsGatherer(), null, session,
                    (endpoint, schema, resultant, vizportal, async) -> List.of()).get(60, TimeUnit.SECONDS);

            // date truncation, count distinct and the statistics (row 3's "n/a" amount is null and filtered out)
            assertEquals(List.of("2024-01-01,2,15,12.5,7.0710678118654755,5,50,25",
                    "2024-02-01,2,60,45,30,24.49489742783178,900,600"),
                    columns(byMonth, "month", "regions", "median", "pct25", "stdev", "stdevp", "var", "varp"));
            // the scalar functions, row by row
            assertEquals(List.of("1,a b|as|3|st|  |3|true|false|10|1|2024|2024-01-01|2024-01-05 00:00:00|2024-03-04|42|1.5",
                    "2,x|es|3|st|  |3|false|true|20|2|2024|2024-01-01|2024-01-20 00:00:00|2024-03-04|42|1.5",
                    "4,v|as|3|st|  |4|true|false|30|4|2024|2024-02-01|2024-02-03 00:00:00|2024-03-04|42|1.5",
                    "5,z|as|3|st|  |5|true|false|60|5|2024|2024-02-01|2024-02-10 00:00:00|2024-03-04|42|1.5",
                    "6,w|or|0|rth|  |6|false|false|90|6|2024|2024-02-01|2024-02-29 00:00:00|2024-03-04|42|1.5"),
                    columns(calcs, "id", "check"));
        } finally {
            NativeApiSingleton.getInstance().removeSession(session);
            MinervaClient.getInstance().shutdown();
            server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    private static LoomDoc flow(Path dir, Path csv, Path byMonth, Path calcs) throws Exception {
        String check = "IIF(ISNULL([note]), 'none', TRIM([note])) + '|' + MID([region], 2, 2) + '|' + STR(FIND([region], 'st'))"
                + " + '|' + MID([region], 3, 3) + '|' + SPACE(MAX(0, 2)) + '|' + STR(MAX([id], 3)) + '|' + STR(STARTSWITH([region], 'Ea'))"
                + " + '|' + STR(ENDSWITH([region], 'st') AND NOT STARTSWITH([region], 'Ea')) + '|' + STR(INT([amount]))"
                + " + '|' + STR(FLOAT([id])) + '|' + STR(DATEPART('year', [day])) + '|' + STR(DATETRUNC('month', [day]))"
                + " + '|' + STR(DATETIME([day])) + '|' + STR(DATE('2024-03-04 10:00:00')) + '|' + STR(INT('42.7'))"
                + " + '|' + STR(FLOAT('1.5'))";
        String aggregates = measure("region", "COUNTD", "regions") + ", " + measure("amount", "MEDIAN", "median") + ", "
                + measure("amount", "PCT25", "pct25") + ", " + measure("amount", "STDEV", "stdev") + ", "
                + measure("amount", "STDEVP", "stdevp") + ", " + measure("amount", "VAR", "var") + ", "
                + measure("amount", "VARP", "varp");
        String document = "{\"majorVersion\": 1, \"minorVersion\": 8, \"documentId\": \"0b7e4f7a-2c1d-4c8e-9f3a-6d2e1a5b7c90\", "
                + "\"initialNodes\": [\"in1\"], \"nodes\": {"
                + "\"in1\": {\"nodeType\": \".v2022_4_1.LoadCsv\", \"id\": \"in1\", \"name\": \"orders\", \"baseType\": \"input\", "
                + "\"nextNodes\": [{\"nextNodeId\": \"type1\"}], \"connectionId\": \"c1\", \"separator\": \",\", \"fields\": ["
                + "{\"name\": \"id\", \"type\": \"integer\", \"ordinal\": 0}, {\"name\": \"amount\", \"type\": \"string\", \"ordinal\": 1}, "
                + "{\"name\": \"region\", \"type\": \"string\", \"ordinal\": 2}, {\"name\": \"day\", \"type\": \"string\", \"ordinal\": 3}, "
                + "{\"name\": \"note\", \"type\": \"string\", \"ordinal\": 4}]}, "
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
                + output("out1", byMonth) + ", " + output("out2", calcs) + "}, "
                + "\"connectionIds\": [\"c1\"], \"connections\": {\"c1\": {\"connectionType\": \".v1.SqlConnection\", \"id\": \"c1\", "
                + "\"name\": \"c1\", \"connectionAttributes\": {\"class\": \"textscan\", \"filename\": \""
                + csv.toString().replace("\\", "/") + "\"}}}}";
        return LoomLoader.loadDoc(Files.writeString(dir.resolve("flow.tfl"), document).toFile(), "flow.tfl");
    }

    /** The values of the named columns, row by row, in the order of the rows' text (aggregate groups come in no set order). */
    private static List<String> columns(Path csv, String... names) throws Exception {
        List<String> lines = Files.readAllLines(csv);
        List<String> header = List.of(lines.get(0).split(","));
        List<String> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            rows.add(String.join(",", Stream.of(names).map(name -> values[header.indexOf(name)]).toList()));
        }
        rows.sort(null);
        return rows;
    }

    private static String measure(String column, String function, String name) {
        return "{\"columnName\": \"" + column + "\", \"function\": \"" + function + "\", \"newColumnName\": \"" + name + "\"}";
    }

    private static String output(String id, Path file) {
        return "\"" + id + "\": {\"nodeType\": \".v1.WriteToCsv\", \"id\": \"" + id + "\", \"name\": \"" + id + "\", "
                + "\"baseType\": \"output\", \"nextNodes\": [], \"csvOutputFile\": \"" + file.toString().replace("\\", "/") + "\"}";
    }

    private static LoomEngineImpl engine() {
        AqlRunnerProvider runners = new AqlRunnerProvider(new ArrayList<>(), new AqlRunnerImpl());
        InstanceBasedNodeCompilerFactory compilers = new InstanceBasedNodeCompilerFactory(NodeCompilerRegistry.getStaticCompilerFactories());
        Evaluator evaluator = new Evaluator(runners, new NoOpAsyncRunner(), LoomCompiler.getFederationCompiler(), compilers,
                null, null, null, null, null);
        return new LoomEngineImpl(new LoomCompiler(LoomCompiler.getFederationCompiler(), compilers, new SamplingLimits(1000)),
                evaluator, new CachingMaterializationManager(HyperTempDbProvider.INSTANCE),
                new AqlQueryExecutor(new NoOpAsyncRunner(), runners));
    }
}
