/*
 * Starts one app for the class with REST, local file versioning, cache management and Prometheus
 * metrics enabled and its repository in the temporary directory, then calls each route over HTTP.
 * Tests share that app and directory, and several write orders.csv afresh before use. Flow
 * documents are built as text blocks, with file paths inserted using forward slashes. runToTheEnd
 * starts a run to a step and polls its status until it ends; ordersFlow and compileTo supply the
 * input, calculation, rename and output flow and the compile request that the preview, failure and
 * cache tests use.
 */
package com.vallalor.loom.rest.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jayway.jsonpath.JsonPath;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The REST API routes (maestro.rest.enabled on the desktop app, with the versioning of local files,
 * cache management and Prometheus metrics on), one test a controller, through the app started as the
 * README's REST API command starts it.
 */
class RestApiAppTest {

    /**
     * One temporary directory for the whole class, holding the repository, the CSV inputs and
     * outputs, and flow files.
     */
    @TempDir
    static Path dir;

    /**
     * Null when startup failed, which stop checks.
     */
    private static RunningLoomApp app;

    @BeforeAll
    static void startRestApi() throws Exception {
        // flowprocessor.repository.dir and loom.repositorypath both point at the same repo folder.
        // Python and R support run in rest mode, and the token manager component is registered.
        app = RunningLoomApp.start(dir, Map.of(
                "maestro.desktop.app.enabled", "true",
                "flowprocessor.repository.dir", dir.resolve("repo").toString(),
                "loom.repositorypath", dir.resolve("repo").toString(),
                "maestro.extensions.pythonsupport.mode", "rest",
                "maestro.extensions.rsupport.mode", "rest",
                "maestro.register_token_manager_component", "true",
                "maestro.rest.enabled", "true",
                "maestro.versioning_files.enabled", "true",
                "maestro.cache_management.enabled", "true",
                "maestro.prometheus.prometheus_metrics_enabled", "true"));
    }

    @AfterAll
    static void stop() {
        if (app != null) {
            app.close();
        }
    }

    /** A flow file written by the app in the document format of 2018: a CSV input of the first node version. */
    private static Path flowFileOf2018() throws Exception {
        // The .tfl file is written by the app itself; the helper only asserts the save answered
        // 200 and hands back the path.
        Path file = dir.resolve("orders-2018.tfl");
        // A document with minorVersion 0 whose input has node type .v1.LoadCsv; the tests below
        // expect that node to come back upgraded.
        String document = """
            {"majorVersion": 1, "minorVersion": 0, "documentId": "3f5e4a51-2c1b-4d9e-9c49-9a0c3b1d2e10",
             "initialNodes": ["in1"],
             "nodes": {"in1": {"nodeType": ".v1.LoadCsv", "id": "in1", "name": "Orders", "baseType": "input",
                               "nextNodes": [], "connectionId": "c1", "separator": ",",
                               "fields": [{"name": "id", "type": "integer", "ordinal": 0}]}},
             "connectionIds": ["c1"],
             "connections": {"c1": {"connectionType": ".v1.SqlConnection", "id": "c1", "name": "orders.csv",
                                    "connectionAttributes": {"class": "textscan", "filename": "orders.csv"}}}}
            """;
        // The local path goes in the query string, and the document is sent under
        // maestroDocument.loomDoc.
        HttpResponse<String> saved = app.postJson("/api/flows?localFile=" + file,
                "{\"maestroDocument\":{\"loomDoc\":" + document + "}}");
        assertEquals(200, saved.statusCode(), saved.body());
        return file;
    }

    @Test
    void uploadedFlowFileIsUpgradedToTheCurrentFormat() throws Exception {
        // The file's bytes travel Base64-encoded inside a JSON string, which is the body uploadDoc
        // takes.
        String upload = "\"" + Base64.getEncoder().encodeToString(Files.readAllBytes(flowFileOf2018())) + "\"";

        HttpResponse<String> upgraded = app.postJson("/api/versioning/uploadDoc?fileName=orders.tfl", upload);
        assertEquals(200, upgraded.statusCode(), upgraded.body());
        // Upgrading must turn the input's node type .v1.LoadCsv into .v2022_4_1.LoadCsv.
        assertEquals(".v2022_4_1.LoadCsv", JsonPath.read(upgraded.body(), "$.maestroDocument.loomDoc.nodes.in1.nodeType"));
        // Adding softwareVersion=1999.1 to the same upload must make it answer 400.
        assertEquals(400, app.postJson("/api/versioning/uploadDoc?fileName=orders.tfl&softwareVersion=1999.1", upload)
                .statusCode());
    }

    @Test
    void localFlowFileIsOpenedInTheCurrentFormat() throws Exception {
        // Opening the file by its local path upgrades it the same way, with no upload.
        HttpResponse<String> opened = app.get("/api/flows/versioning?localFile=" + flowFileOf2018());

        assertEquals(200, opened.statusCode(), opened.body());
        assertEquals(".v2022_4_1.LoadCsv", JsonPath.read(opened.body(), "$.maestroDocument.loomDoc.nodes.in1.nodeType"));
    }

    @Test
    void formattersLocaleSettingIsChanged() throws Exception {
        // A PUT with no body sets the locale named in the path.
        HttpResponse<String> changed = app.send(HttpRequest.newBuilder(
                app.uri("/api/configuration/appSettings/formattersLocale/de_DE")).PUT(HttpRequest.BodyPublishers.noBody()));
        assertEquals(200, changed.statusCode(), changed.body());

        // The setting stays on the shared app and shows in appSettings of the configuration.
        assertEquals("de_DE", JsonPath.read(app.get("/api/configuration").body(), "$.appSettings.formattersLocale"));
    }

    @Test
    void cachedStepIsListedUntilRemoved() throws Exception {
        // a step marked to be kept (serialize) is written to the cache by the preview of a step after it
        Path csv = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n2,250\n");
        // The replace adds "serialize": true to calc1 by matching the text of its name, which
        // occurs once in ordersFlow. The Debug preview to rename1 runs calc1 ahead of it, and this
        // writes the cache entry.
        runToTheEnd(ordersFlow(csv, "[amount] * 2", dir.resolve("unused.csv"))
                .replace("\"name\": \"Calc\",", "\"name\": \"Calc\", \"serialize\": true,"), "rename1", "Debug");
        // cacheEntryStatuses is an object keyed by cache entry; the first key is taken, whichever
        // entry it is.
        Map<String, Object> entries = JsonPath.read(app.get("/api/caches").body(), "$.cacheEntryStatuses");
        assertTrue(!entries.isEmpty(), entries.toString());
        String key = entries.keySet().iterator().next();

        HttpResponse<String> removed = app.send(HttpRequest.newBuilder(app.uri("/api/caches/" + key)).DELETE());
        // Any 2xx status counts as removed.
        assertTrue(removed.statusCode() / 100 == 2, removed.statusCode() + " " + removed.body());
        Map<String, Object> left = JsonPath.read(app.get("/api/caches").body(), "$.cacheEntryStatuses");
        assertTrue(!left.containsKey(key), left.toString());
        // A key with no entry answers 404.
        assertEquals(404, app.send(HttpRequest.newBuilder(app.uri("/api/caches/no-such-entry")).DELETE()).statusCode());
    }

    @Test
    void calculationFunctionsOfTheDataServiceAreListed() throws Exception {
        HttpResponse<String> functions = app.get("/api/functions");

        assertEquals(200, functions.statusCode(), functions.body());
        // UPPER must have exactly one entry, and its returnType is Str.
        assertEquals(List.of("Str"), JsonPath.read(functions.body(), "$.results.UPPER[*].returnType"));
        List<Boolean> sumIsAggregate = JsonPath.read(functions.body(), "$.results.SUM[*].isAggregate");
        // SUM must have at least one entry, and every entry must be marked aggregate.
        assertTrue(!sumIsAggregate.isEmpty() && !sumIsAggregate.contains(false), sumIsAggregate.toString());
    }

    @Test
    void outputsAreListedWithTheInputsTheyRead() throws Exception {
        // Two placeholders, filled in order: the output file out.csv, then the input file
        // orders.csv.
        String flow = """
            {"majorVersion": 1, "minorVersion": 8, "documentId": "3f5e4a51-2c1b-4d9e-9c49-9a0c3b1d2e11", "initialNodes": ["in1"],
             "nodes": {"in1": {"nodeType": ".v2022_4_1.LoadCsv", "id": "in1", "name": "Orders", "baseType": "input",
                               "nextNodes": [{"nextNodeId": "out1"}], "connectionId": "c1", "separator": ",",
                               "fields": [{"name": "id", "type": "integer", "ordinal": 0}]},
                       "out1": {"nodeType": ".v1.WriteToCsv", "id": "out1", "name": "Output", "baseType": "output",
                                "nextNodes": [], "csvOutputFile": "%s"}},
             "connectionIds": ["c1"],
             "connections": {"c1": {"connectionType": ".v1.SqlConnection", "id": "c1", "name": "orders.csv",
                                    "connectionAttributes": {"class": "textscan", "filename": "%s"}}}}
            """.formatted(dir.resolve("out.csv").toString().replace("\\", "/"),
                    dir.resolve("orders.csv").toString().replace("\\", "/"));

        HttpResponse<String> flows = app.postJson("/api/flowOperations/flows", flow);
        assertEquals(200, flows.statusCode(), flows.body());
        // flowsMetadata lists each output by id with the ids of the inputs it reads; here out1
        // maps to in1 alone.
        assertEquals(List.of("in1"), JsonPath.read(flows.body(), "$.flowsMetadata.out1"));
    }

    @Test
    void inputStepIsLoadedWithTheFieldsOfItsFile() throws Exception {
        Path csv = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n2,250\n");
        // The node lists no fields of its own, and connectionAttrs point at the CSV written just
        // above.
        String request = "{\"node\":{\"nodeType\":\".v2022_4_1.LoadCsv\",\"id\":\"in1\",\"name\":\"Orders\","
                + "\"baseType\":\"input\",\"nextNodes\":[],\"connectionId\":\"c1\"},\"connectionAttrs\":{\"class\":\"textscan\","
                + "\"filename\":\"" + csv.toString().replace("\\", "/") + "\"},\"parameterScope\":{\"parameters\":{}}}";

        HttpResponse<String> loaded = app.postJson("/api/nodes/load", request);
        assertEquals(200, loaded.statusCode(), loaded.body());
        // Fields come from the file: the header gives the names id and amount. The values 1 and 2
        // give integer, and 9.5 and 250 give real.
        assertEquals(List.of("id", "amount"), JsonPath.read(loaded.body(), "$.nodes.in1.fields[*].name"));
        assertEquals(List.of("integer", "real"), JsonPath.read(loaded.body(), "$.nodes.in1.fields[*].type"));
    }

    @Test
    void calculationIsValidatedAgainstTheFieldsBeforeIt() throws Exception {
        // The expression uses a field of the input, so validation must answer no errors.
        HttpResponse<String> valid = validateCalculation("[amount] * 2");
        assertEquals(200, valid.statusCode(), valid.body());
        assertEquals(List.of(), JsonPath.read(valid.body(), "$.results.errors"));
        // A valid step must also have no fatalError.
        assertEquals(null, JsonPath.<Object>read(valid.body(), "$.fatalError"));

        HttpResponse<String> unknownField = validateCalculation("[nope] + 1");
        // [nope] names no field before calc1, so exactly one error must come back, with this id
        // and node calc1.
        assertEquals(List.of("UnknownFieldInExpressionMsg"), JsonPath.read(unknownField.body(), "$.results.errors[*].id"));
        assertEquals(List.of("calc1"), JsonPath.read(unknownField.body(), "$.results.errors[*].nodeId"));
    }

    /** Validates the calculation step of a flow of a CSV input and a column calculated by the expression. */
    private static HttpResponse<String> validateCalculation(String expression) throws Exception {
        // The CSV is written again on each call, so the input file exists whichever test runs
        // first.
        Path csv = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n2,250\n");
        // Formatted with the expression, then the CSV path. The expression goes raw into a JSON
        // string, so it must hold no quote or backslash.
        String flow = """
            {"majorVersion": 1, "minorVersion": 8, "documentId": "3f5e4a51-2c1b-4d9e-9c49-9a0c3b1d2e12", "initialNodes": ["in1"],
             "nodes": {"in1": {"nodeType": ".v2022_4_1.LoadCsv", "id": "in1", "name": "Orders", "baseType": "input",
                               "nextNodes": [{"nextNodeId": "calc1"}], "connectionId": "c1", "separator": ",",
                               "fields": [{"name": "id", "type": "integer", "ordinal": 0},
                                          {"name": "amount", "type": "real", "ordinal": 1}]},
                       "calc1": {"nodeType": ".v1.AddColumn", "id": "calc1", "name": "Double", "baseType": "transform",
                                 "nextNodes": [], "columnName": "twice", "expression": "%s"}},
             "connectionIds": ["c1"],
             "connections": {"c1": {"connectionType": ".v1.SqlConnection", "id": "c1", "name": "orders.csv",
                                    "connectionAttributes": {"class": "textscan", "filename": "%s"}}}}
            """.formatted(expression, csv.toString().replace("\\", "/"));
        // nodePath picks calc1 as the step to validate; filePath names a flow file orders.tfl in
        // the temporary directory.
        return app.postJson("/api/nodeValidation",
                "{\"loomDoc\":" + flow + ",\"nodePath\":\"calc1\",\"filePath\":\"" + dir.resolve("orders.tfl") + "\"}");
    }

    @Test
    void unionOfFilesMatchesOnlyTheFilesOfItsPattern() throws Exception {
        // Three files: two start with orders-, and customers.csv does not match the pattern.
        Path folder = Files.createDirectories(dir.resolve("union"));
        Files.writeString(folder.resolve("orders-2023.csv"), "id,amount\n1,2\n");
        Files.writeString(folder.resolve("orders-2024.csv"), "id,amount\n3,4\n");
        Files.writeString(folder.resolve("customers.csv"), "id\n1\n");
        // inclusiveFilePattern true keeps the files that match orders-*, and includeSubDirectory
        // false limits the search to the folder itself.
        String request = "{\"node\":{\"nodeType\":\".v2022_2_1.LoadCsvInputUnion\",\"id\":\"u1\",\"name\":\"Orders\","
                + "\"baseType\":\"input\",\"nextNodes\":[],\"connectionId\":\"c1\",\"filePattern\":\"orders-*\","
                + "\"inclusiveFilePattern\":true,\"includeSubDirectory\":false,\"separator\":\",\"},"
                + "\"connectionAttrs\":{\"class\":\"textscan\",\"filename\":\"orders-2023.csv\",\"directory\":\""
                + folder.toString().replace("\\", "/") + "\"},\"parameterScope\":{\"parameters\":{}}}";

        HttpResponse<String> matches = app.postJson("/api/inputUnion/matches", request);
        assertEquals(200, matches.statusCode(), matches.body());
        List<String> files = JsonPath.read(matches.body(), "$.matchedInputs[*].fileName");
        // Sorted before comparing, since the order of the matches is not checked.
        assertEquals(List.of("orders-2023.csv", "orders-2024.csv"), files.stream().sorted().toList());
    }

    @Test
    void flowRunWritesItsOutputAndReportsItFinished() throws Exception {
        Path csv = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n2,250\n");
        Path out = dir.resolve("renamed.csv");
        String flow = """
            {"majorVersion": 1, "minorVersion": 8, "documentId": "3f5e4a51-2c1b-4d9e-9c49-9a0c3b1d2e13", "initialNodes": ["in1"],
             "nodes": {"in1": {"nodeType": ".v2022_4_1.LoadCsv", "id": "in1", "name": "Orders", "baseType": "input",
                               "nextNodes": [{"nextNodeId": "rename1"}], "connectionId": "c1", "separator": ",",
                               "fields": [{"name": "id", "type": "integer", "ordinal": 0},
                                          {"name": "amount", "type": "real", "ordinal": 1}]},
                       "rename1": {"nodeType": ".v1.RenameColumn", "id": "rename1", "name": "Rename", "baseType": "transform",
                                   "nextNodes": [{"nextNodeId": "out1"}], "columnName": "id", "rename": "order_id"},
                       "out1": {"nodeType": ".v1.WriteToCsv", "id": "out1", "name": "Output", "baseType": "output",
                                "nextNodes": [], "csvOutputFile": "%s"}},
             "connectionIds": ["c1"],
             "connections": {"c1": {"connectionType": ".v1.SqlConnection", "id": "c1", "name": "orders.csv",
                                    "connectionAttributes": {"class": "textscan", "filename": "%s"}}}}
            """.formatted(out.toString().replace("\\", "/"), csv.toString().replace("\\", "/"));

        // Runs in Batch mode up to the output step, so renamed.csv is written.
        String status = runToTheEnd(flow, "out1", "Batch");

        assertEquals("Finished", JsonPath.read(status, "$.status.runningStatus"));
        List<String> written = Files.readAllLines(out);
        // The output's first column is Source Row Number, then id renamed to order_id, then
        // amount.
        assertEquals("Source Row Number,order_id,amount", written.get(0));
        // Rows are sorted since their order is not fixed. Source row 1 gives "1,1,9.5", and row 2
        // gives "2,2,250".
        assertEquals(List.of("1,1,9.5", "2,2,250"), written.subList(1, written.size()).stream().sorted().toList());
        // The cast picks the int overload of assertEquals. The count is 2, one per data row of the
        // CSV.
        assertEquals(2, (int) JsonPath.read(status, "$.status.outputRowCounts.outputRowCounts.out1.outputRowCount"));
        assertEquals("complete", JsonPath.read(status, "$.status.outputRowCounts.outputRowCounts.out1.runningStatus"));
    }

    @Test
    void runWhoseStepFailsIsReportedFailedWithItsError() throws Exception {
        Path csv = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n2,250\n");
        // 9223372036854775807 is Long.MAX_VALUE: id 1 yields exactly that, and id 2 overflows, so
        // the calculation fails.
        String status = runToTheEnd(ordersFlow(csv, "[id] * 9223372036854775807", dir.resolve("overflow.csv")), "out1", "Batch");

        assertEquals("Failed", JsonPath.read(status, "$.status.runningStatus"));
        // The run's error text must mention out of range, and the whole status is shown if it does
        // not.
        assertTrue(JsonPath.<String>read(status, "$.status.errorMessage.string").contains("out of range"), status);
        // The output step itself is reported failed.
        assertEquals("failed", JsonPath.read(status, "$.status.outputRowCounts.outputRowCounts.out1.runningStatus"));

        // a preview of a step that is no output lists no output status
        String preview = runToTheEnd(ordersFlow(csv, "[id] * 9223372036854775807", dir.resolve("unused.csv")), "rename1", "Debug");
        // The preview to rename1 meets the same overflow in calc1.
        assertEquals("Failed", JsonPath.read(preview, "$.status.runningStatus"));
        assertEquals(Map.of(), JsonPath.read(preview, "$.status.outputRowCounts.outputRowCounts"), preview);
    }

    @Test
    void stepCompiledOrValidatedBeforeIsPreviewedToTheEnd() throws Exception {
        Path csv = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n2,250\n");
        // Each part uses its own multiplier (3, 4 and 5), so the three flows differ from each
        // other.
        String compiled = ordersFlow(csv, "[amount] * 3", dir.resolve("unused.csv"));
        // Compiling only up to rename1 must succeed, and then the Debug preview to that step must
        // finish.
        assertEquals(200, compileTo(compiled, "rename1").statusCode());
        assertEquals("Finished", JsonPath.read(runToTheEnd(compiled, "rename1", "Debug"), "$.status.runningStatus"));

        String validated = ordersFlow(csv, "[amount] * 4", dir.resolve("unused.csv"));
        // Validating rename1 instead of compiling it must also let the later preview finish.
        assertEquals(200, app.postJson("/api/nodeValidation", "{\"loomDoc\":" + validated
                + ",\"nodePath\":\"rename1\",\"filePath\":\"" + dir.resolve("orders.tfl") + "\"}").statusCode());
        assertEquals("Finished", JsonPath.read(runToTheEnd(validated, "rename1", "Debug"), "$.status.runningStatus"));

        // the steps before a previewed output are compiled on what the preview cached
        String previewed = ordersFlow(csv, "[amount] * 5", dir.resolve("unused.csv"));
        // The Debug preview runs through to the output out1 before calc1 is compiled.
        assertEquals("Finished", JsonPath.read(runToTheEnd(previewed, "out1", "Debug"), "$.status.runningStatus"));
        HttpResponse<String> calc = compileTo(previewed, "calc1");
        assertEquals(200, calc.statusCode(), calc.body());
    }

    private static HttpResponse<String> compileTo(String flow, String step) throws Exception {
        // Unlike runToTheEnd, the request has no compMode or runType. The answer is returned
        // unchecked, for the caller to assert.
        return app.postJson("/api/flowOperations/compileFlow", "{\"doc\":" + flow
                + ",\"runToSpecifiers\":[{\"runToSpecifier\":\".RunToNode\",\"nodeId\":\"" + step + "\"}]}");
    }

    /** A flow of a CSV input, a calculated column, a rename and a CSV output. */
    private static String ordersFlow(Path csv, String expression, Path out) {
        // Three placeholders, filled in order: the expression, the output path, the input path.
        // The steps chain in1, calc1, rename1, out1. For example, ordersFlow(csv, "[amount] * 2",
        // out) gives calc1 the expression [amount] * 2, which writes the column calculated.
        return """
            {"majorVersion": 1, "minorVersion": 8, "documentId": "3f5e4a51-2c1b-4d9e-9c49-9a0c3b1d2e14", "initialNodes": ["in1"],
             "nodes": {"in1": {"nodeType": ".v2022_4_1.LoadCsv", "id": "in1", "name": "Orders", "baseType": "input",
                               "nextNodes": [{"nextNodeId": "calc1"}], "connectionId": "c1", "separator": ",",
                               "fields": [{"name": "id", "type": "integer", "ordinal": 0},
                                          {"name": "amount", "type": "real", "ordinal": 1}]},
                       "calc1": {"nodeType": ".v1.AddColumn", "id": "calc1", "name": "Calc", "baseType": "transform",
                                 "nextNodes": [{"nextNodeId": "rename1"}], "columnName": "calculated", "expression": "%s"},
                       "rename1": {"nodeType": ".v1.RenameColumn", "id": "rename1", "name": "Rename", "baseType": "transform",
                                   "nextNodes": [{"nextNodeId": "out1"}], "columnName": "id", "rename": "order_id"},
                       "out1": {"nodeType": ".v1.WriteToCsv", "id": "out1", "name": "Output", "baseType": "output",
                                "nextNodes": [], "csvOutputFile": "%s"}},
             "connectionIds": ["c1"],
             "connections": {"c1": {"connectionType": ".v1.SqlConnection", "id": "c1", "name": "orders.csv",
                                    "connectionAttributes": {"class": "textscan", "filename": "%s"}}}}
            """.formatted(expression, out.toString().replace("\\", "/"), csv.toString().replace("\\", "/"));
    }

    /** Runs the flow to the step in the compilation mode and answers its status once the run has ended. */
    private static String runToTheEnd(String flow, String step, String mode) throws Exception {
        // Starts the run; the compilation mode is put into compMode, and the run goes FULL up to
        // the given step.
        HttpResponse<String> started = app.postJson("/api/flowOperations", "{\"doc\":" + flow + ",\"compMode\":\"" + mode
                + "\",\"runToSpecifiers\":[{\"runToSpecifier\":\".RunToNode\",\"nodeId\":\"" + step + "\",\"runType\":\"FULL\"}]}");
        assertEquals(200, started.statusCode(), started.body());
        // The run's uuid names it in the status route polled below.
        String uuid = JsonPath.read(started.body(), "$.flowState.uuid");
        String status = app.get("/api/flowOperations/" + uuid).body();
        // At most 300 polls 100 ms apart, about 30 seconds, stopping at Finished, Failed or
        // Cancelled. After the limit, the last status is returned even if still running, and the
        // caller's assertion on runningStatus then fails.
        for (int poll = 0; poll < 300 && !List.of("Finished", "Failed", "Cancelled").contains(
                JsonPath.<String>read(status, "$.status.runningStatus")); poll++) {
            Thread.sleep(100);
            status = app.get("/api/flowOperations/" + uuid).body();
        }
        return status;
    }

    @Test
    void metricsAreServedInPrometheusFormat() throws Exception {
        // name%5B%5D is name[] URL-encoded, asking for this one metric by name.
        HttpResponse<String> metrics = app.get("/metrics?name%5B%5D=max_thread_pool_saturation_sum");

        assertEquals(200, metrics.statusCode(), metrics.body());
        // The Prometheus text must contain the requested metric name.
        assertTrue(metrics.body().contains("max_thread_pool_saturation_sum"), metrics.body());
    }
}
