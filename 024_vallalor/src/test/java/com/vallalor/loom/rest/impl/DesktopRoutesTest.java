package com.vallalor.loom.rest.impl;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.vallalor.loom.common.security.EmptyAppContext;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.rest.desktop.resources.MruFlowResource;
import com.vallalor.loom.rest.resources.AutosaveResource;
import com.vallalor.loom.rest.resources.LocaleResource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotatedBeanDefinitionReader;
import org.springframework.core.env.MapPropertySource;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * The desktop routes for the most recently used flows, autosaved drafts and the user's locale,
 * through a Spring web context in desktop mode.
 */
class DesktopRoutesTest {

    @EnableWebMvc
    static class WebConfig {
    }

    private GenericWebApplicationContext context;

    private MockMvc desktopApp(Path mruFile) {
        context = new GenericWebApplicationContext(new MockServletContext());
        context.getEnvironment().getPropertySources()
                .addFirst(new MapPropertySource("test", Map.of("maestro.desktop.app.enabled", "true")));
        new AnnotatedBeanDefinitionReader(context).register(WebConfig.class, MruFlowResource.class, LocaleResource.class,
                LocaleService.class, AutosaveResource.class, AutosaveService.class);
        context.registerBean(PrepAppContext.class, () -> EmptyAppContext.setInstance(mruFile.toString(), "en_US"));
        context.registerBean(LocalMruFlowService.class, () -> new LocalMruFlowService(mruFile));
        context.refresh();
        return MockMvcBuilders.webAppContextSetup(context).build();
    }

    @AfterEach
    void close() {
        if (context != null) {
            context.close();
        }
        System.clearProperty("loom.repository.recoveredFlowsPath");
    }

    @Test
    void savedRecentFlowsAreReadBack(@TempDir Path dir) throws Exception {
        MockMvc app = desktopApp(dir.resolve("repo").resolve("mruFlows.json"));

        app.perform(get("/api/mruFlows")).andExpect(status().isOk())
                .andExpect(jsonPath("$.mostRecentListOfDocs").isEmpty());
        app.perform(post("/api/mruFlows").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"mostRecentListOfDocs\":[],\"viewType\":\"grid\",\"sampleFlowsMetadata\":{}}"))
                .andExpect(status().isOk()).andExpect(content().string("true"));
        app.perform(get("/api/mruFlows")).andExpect(jsonPath("$.viewType").value("grid"));
    }

    @Test
    void aSaveThatCannotBeWrittenAnswersFalse(@TempDir Path dir) throws Exception {
        Path notAFolder = Files.writeString(dir.resolve("repo"), "");
        MockMvc app = desktopApp(notAFolder.resolve("mruFlows.json"));

        app.perform(post("/api/mruFlows").contentType(MediaType.APPLICATION_JSON).content("{\"viewType\":\"list\"}"))
                .andExpect(status().isOk()).andExpect(content().string("false"));
    }

    @Test
    void autosavedDraftsOfClosedWindowsAreOfferedUntilRemoved(@TempDir Path dir) throws Exception {
        System.setProperty("loom.repository.recoveredFlowsPath", dir.resolve("recovered").toString());
        MockMvc app = desktopApp(dir.resolve("mru.json"));
        String document = LoomLoader.OBJECT_MAPPER.writeValueAsString(new MaestroDocument(new LoomDoc()));
        String save = "{\"maestroDoc\":{\"maestroDocument\":" + document + "},\"docVersion\":\"\","
                + "\"autosaveDraftMetadata\":{\"originalFileLocation\":\"/flows/orders.tfl\",\"draftVersion\":1,"
                + "\"draftIdentifier\":{\"sessionIdentifier\":\"window-1\",\"docIdentifier\":\"doc-1\"},"
                + "\"lastModifiedISO\":\"2026-12-18T10:00:00Z\"}}";

        app.perform(post("/api/autosave/saveDraft").contentType(MediaType.APPLICATION_JSON).content(save))
                .andExpect(jsonPath("$.success").value(true));
        app.perform(post("/api/autosave/getAvailableDrafts").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"openPrepWindowUuids\":[\"window-1\"]}"))
                .andExpect(jsonPath("$").isEmpty());
        app.perform(post("/api/autosave/getAvailableDrafts").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"openPrepWindowUuids\":[]}"))
                .andExpect(jsonPath("$[0].originalFileLocation").value("/flows/orders.tfl"))
                .andExpect(jsonPath("$[0].draftIdentifier.docIdentifier").value("doc-1"));
        app.perform(post("/api/autosave/removeDraft").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"sessionIdentifier\":\"window-1\"}"))
                .andExpect(jsonPath("$.success").value(true));
        app.perform(post("/api/autosave/getAvailableDrafts").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"openPrepWindowUuids\":[]}"))
                .andExpect(jsonPath("$").isEmpty());
    }

    @Test
    void localeIsTheUsersFormatLocale(@TempDir Path dir) throws Exception {
        Locale saved = Locale.getDefault(Locale.Category.FORMAT);
        Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY);
        try {
            desktopApp(dir.resolve("mru.json")).perform(get("/api/locale/osUserLocale"))
                    .andExpect(jsonPath("$.osUserLocale").value("de_DE"));
        } finally {
            Locale.setDefault(Locale.Category.FORMAT, saved);
        }
    }
}
