package com.vallalor.loom.rest.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jayway.jsonpath.JsonPath;
import com.vallalor.stubs.genai.GenAiStandIn;
import com.vallalor.stubs.minerva.MinervaStandIn;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop mode's routes, one test a controller, through the app started as the README's desktop
 * command starts it (stubs/minerva as the data service, stubs/genai as the generative AI service, the
 * Prep repository in a temporary folder).
 */
class DesktopAppTest {

    @TempDir
    static Path dir;

    private static GenAiStandIn genAi;
    private static RunningLoomApp app;

    @BeforeAll
    static void startDesktopApp() throws Exception {
        genAi = new GenAiStandIn(0);
        genAi.start();
        app = RunningLoomApp.start(dir, Map.of(
                "maestro.desktop.app.enabled", "true",
                "flowprocessor.repository.dir", dir.resolve("repo").toString(),
                "loom.repositorypath", dir.resolve("repo").toString(),
                "maestro.extensions.pythonsupport.mode", "rest",
                "maestro.extensions.rsupport.mode", "rest",
                "maestro.register_token_manager_component", "true",
                "maestro.tableauGPT.serviceUrl", "http://127.0.0.1:" + genAi.port() + "/einstein-gpt"));
    }

    @AfterAll
    static void stop() {
        try {
            if (app != null) {
                app.close();
            }
        } finally {
            genAi.stop();
        }
    }

    private static <T> T read(HttpResponse<String> response, String path) {
        assertEquals(200, response.statusCode(), response.body());
        return JsonPath.read(response.body(), path);
    }

    /** A flow of a CSV input and a rename step, the CSV written beside the flow file. */
    private static String ordersFlow() throws Exception {
        Path csv = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n2,250\n");
        return """
            {"majorVersion": 1, "minorVersion": 8, "documentId": "3f5e4a51-2c1b-4d9e-9c49-9a0c3b1d2e10",
             "initialNodes": ["in1"],
             "nodes": {
               "in1": {"nodeType": ".v2022_4_1.LoadCsv", "id": "in1", "name": "Orders", "baseType": "input",
                       "nextNodes": [{"nextNodeId": "rename1"}], "connectionId": "c1", "separator": ",",
                       "fields": [{"name": "id", "type": "integer", "ordinal": 0},
                                  {"name": "amount", "type": "real", "ordinal": 1}]},
               "rename1": {"nodeType": ".v1.RenameColumn", "id": "rename1", "name": "Rename", "baseType": "transform",
                           "nextNodes": [], "columnName": "id", "rename": "order_id"}},
             "connectionIds": ["c1"],
             "connections": {"c1": {"connectionType": ".v1.SqlConnection", "id": "c1", "name": "orders.csv",
                                    "connectionAttributes": {"class": "textscan", "filename": "%s"}}}}
            """.formatted(csv.toString().replace("\\", "/"));
    }

    @Test
    void recentFlowsAreSavedInTheRepositoryAndReadBack() throws Exception {
        app.postJson("/api/mruFlows", "{\"mostRecentListOfDocs\":[],\"viewType\":\"grid\",\"sampleFlowsMetadata\":{}}");

        assertEquals("grid", read(app.get("/api/mruFlows"), "$.viewType"));
        assertTrue(Files.isRegularFile(dir.resolve("repo").resolve("mruFlows.json")));
    }

    @Test
    void localeIsTheUsersFormatLocale() throws Exception {
        Locale format = Locale.getDefault(Locale.Category.FORMAT);
        assertEquals(format.getLanguage() + "_" + format.getCountry(),
                read(app.get("/api/locale/osUserLocale"), "$.osUserLocale"));
    }

    @Test
    void autosavedDraftOfAClosedWindowIsOfferedUntilRemoved() throws Exception {
        String save = "{\"maestroDoc\":{\"maestroDocument\":{\"loomDoc\":" + ordersFlow() + "}},\"docVersion\":\"\","
                + "\"autosaveDraftMetadata\":{\"originalFileLocation\":\"/flows/orders.tfl\",\"draftVersion\":1,"
                + "\"draftIdentifier\":{\"sessionIdentifier\":\"window-1\",\"docIdentifier\":\"doc-1\"},"
                + "\"lastModifiedISO\":\"2026-12-18T10:00:00Z\"}}";

        assertEquals(true, read(app.postJson("/api/autosave/saveDraft", save), "$.success"));
        assertEquals(List.of("/flows/orders.tfl"), read(app.postJson("/api/autosave/getAvailableDrafts",
                "{\"openPrepWindowUuids\":[\"window-2\"]}"), "$[*].originalFileLocation"));
        assertEquals(true, read(app.postJson("/api/autosave/removeDraft", "{\"sessionIdentifier\":\"window-1\"}"),
                "$.success"));
        assertEquals(List.of(), read(app.postJson("/api/autosave/getAvailableDrafts",
                "{\"openPrepWindowUuids\":[]}"), "$"));
    }

    @Test
    void theDataServiceHoldsNoLicence() throws Exception {
        HttpResponse<String> state = app.get("/api/licensing/licenses/licenseState");

        assertEquals("no-license", read(state, "$.licenseStateInfo.licenseState"));
        assertEquals(false, read(state, "$.extendedLicenseStateInfo.isProductLicensed"));
        assertEquals(List.of(), read(app.get("/api/licensing/licenses"), "$.entitlementInfos"));
        assertEquals(Map.of(), read(app.get("/api/licensing/registrations/registrationInfo"), "$.registrationFields"));
    }

    @Test
    void hostInformationComesFromTheDataService() throws Exception {
        // the stand-in's own: its build version (that of its jar), no desktop application beside it, no crash dumps
        Map<String, Object> version = read(app.get("/api/application/version"), "$");
        assertEquals(MinervaStandIn.class.getPackage().getImplementationVersion(), version.get("appBuildVersionPrep"));
        assertEquals(version.get("appBuildVersionPrep"), version.get("appProductVersionPrep"));

        HttpResponse<String> desktop = app.get("/api/desktopIntegration/tableauInfo");
        assertEquals(null, JsonPath.<Map<String, Object>>read(desktop.body(), "$").get("tableauPath"));
        assertTrue(DesktopAppTest.<String>read(desktop, "$.errorMessagePrep").contains("No desktop application"), desktop.body());
        assertEquals(false, read(app.get("/api/crashReporting/newCrashDumpExists"), "$.newCrashDumpsExist"));
    }

    @Test
    void savedFlowFileIsReadBack() throws Exception {
        String file = dir.resolve("orders.tfl").toString();
        HttpResponse<String> saved = app.postJson("/api/flows?localFile=" + file,
                "{\"maestroDocument\":{\"loomDoc\":" + ordersFlow() + "}}");
        assertEquals(200, saved.statusCode(), saved.body());

        HttpResponse<String> opened = app.get("/api/flows?localFile=" + file);
        assertEquals("3f5e4a51-2c1b-4d9e-9c49-9a0c3b1d2e10", read(opened, "$.loomDoc.documentId"));
        assertEquals("order_id", read(opened, "$.loomDoc.nodes.rename1.rename"));
        assertEquals(404, app.get("/api/flows?localFile=" + dir.resolve("missing.tfl")).statusCode());
        assertEquals(409, app.postJson("/api/flows?localFile=" + dir.resolve("no-such-folder").resolve("orders.tfl"),
                "{\"maestroDocument\":{\"loomDoc\":" + ordersFlow() + "}}").statusCode());
    }

    @Test
    void flowDocumentIsValidatedStepByStep() throws Exception {
        HttpResponse<String> result = app.postJson("/api/loomDocValidation",
                "{\"loomDoc\":" + ordersFlow() + ",\"filePath\":\"" + dir.resolve("orders.tfl") + "\"}");

        assertEquals(Map.of(), read(result, "$.results.errorInfo.nodeErrors"));
        assertEquals(List.of(), read(result, "$.results.errorInfo.generalErrors"));

        HttpResponse<String> missingColumn = app.postJson("/api/loomDocValidation", "{\"loomDoc\":"
                + ordersFlow().replace("\"columnName\": \"id\"", "\"columnName\": \"nosuch\"") + ",\"filePath\":\""
                + dir.resolve("orders.tfl") + "\"}");
        Map<String, Object> errors = read(missingColumn, "$.results.errorInfo.nodeErrors");
        assertEquals(List.of("rename1"), List.copyOf(errors.keySet()));
    }

    @Test
    void runToAStepAnswersTheStepsSchemaAtOnce() throws Exception {
        HttpResponse<String> run = app.postJson("/api/flowOperations", "{\"doc\":" + ordersFlow() + ",\"runToSpecifiers\":"
                + "[{\"runToSpecifier\":\".RunToNode\",\"nodeId\":\"rename1\",\"runType\":\"FULL\"}]}");

        List<String> columns = read(run, "$.flowState.schema.columnSchema[*].name");
        assertTrue(columns.containsAll(List.of("order_id", "amount")) && !columns.contains("id"), columns.toString());
        assertEquals(36, JsonPath.<String>read(run.body(), "$.flowState.uuid").length());
    }

    @Test
    void flowWhoseFileIsMissingIsRefused() throws Exception {
        String flow = ordersFlow().replace(dir.resolve("orders.csv").toString().replace("\\", "/"),
                dir.resolve("missing.csv").toString().replace("\\", "/"));

        assertEquals(400, app.postJson("/api/loomDocValidation", "{\"loomDoc\":" + flow + ",\"filePath\":\""
                + dir.resolve("orders.tfl") + "\"}").statusCode());
    }

    @Test
    void flowIsCompiledToTheSchemaOfTheStepRunTo() throws Exception {
        HttpResponse<String> compiled = app.postJson("/api/flowOperations/compileFlow", "{\"doc\":" + ordersFlow()
                + ",\"runToSpecifiers\":[{\"runToSpecifier\":\".RunToNode\",\"nodeId\":\"rename1\",\"runType\":\"FULL\"}]}");

        Map<String, Object> steps = read(compiled, "$.fullFlowMetadata.nodeToSchema");
        assertTrue(steps.containsKey("rename1"), steps.toString());
        List<String> fields = JsonPath.read(compiled.body(), "$.fullFlowMetadata.intermediateFields[*].name");
        assertTrue(fields.contains("order_id") && !fields.contains("id"), fields.toString());
    }

    @Test
    void calculationAssistantAnswersWithAFormulaAndKeepsTheChat() throws Exception {
        HttpResponse<String> first = app.postJson("/api/tableauGPTResource/completeChat", "{\"instruction\":{\"role\":\"user\","
                + "\"content\":\"average sales per region\"},\"fieldNamesWithTypes\":[{\"name\":\"Sales\",\"datatype\":\"DOUBLE\"},"
                + "{\"name\":\"Region\",\"datatype\":\"STRING\"}],\"sessionMessages\":[]}");
        assertTrue(JsonPath.<String>read(first.body(), "$.message.content").contains("```"), first.body());
        String session = read(first, "$.sessionId");

        HttpResponse<String> next = app.postJson("/api/tableauGPTResource/completeChat", "{\"instruction\":{\"role\":\"user\","
                + "\"content\":\"now the maximum instead\"},\"sessionId\":\"" + session + "\"}");
        assertEquals("assistant", read(next, "$.message.role"));
        assertEquals(200, app.send(HttpRequest.newBuilder(app.uri("/api/tableauGPTResource/chat/" + session))
                .DELETE()).statusCode());
    }

    @Test
    void extensionCredentialsAreStoredButSecretsNotSentBack() throws Exception {
        app.postJson("/api/extensibility/credentials/pythonsupport",
                "{\"regular\":{\"host\":\"127.0.0.1\",\"port\":\"9004\"},\"sensitive\":{\"password\":\"s3cret\"}}");

        String stored = app.get("/api/extensibility/credentials/pythonsupport").body();
        assertEquals("9004", JsonPath.read(stored, "$.regular.port"));
        assertFalse(stored.contains("s3cret"), stored);
        assertTrue(Files.isRegularFile(dir.resolve("repo").resolve("Credentials").resolve("pythonSupport.json")));
    }

    @Test
    void startupTimingsRecordTheServletStart() throws Exception {
        Map<String, Long> timings = read(app.get("/api/startupTimings"), "$");
        assertTrue(timings.containsKey("springServletInitialized"), timings.toString());
    }

    @Test
    void cancellingAnUnknownAnalysisIsRefused() throws Exception {
        HttpResponse<String> response = app.send(HttpRequest.newBuilder(
                app.uri("/api/analyzers/jobs/123e4567-e89b-12d3-a456-426614174000"))
                .PUT(HttpRequest.BodyPublishers.noBody()));

        assertEquals(501, response.statusCode());
        assertEquals(false, JsonPath.read(response.body(), "$.cancellationSuccess"));
    }
}
