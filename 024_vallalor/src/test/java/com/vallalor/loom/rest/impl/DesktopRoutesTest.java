package com.vallalor.loom.rest.impl;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.vallalor.loom.common.security.EmptyAppContext;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.rest.desktop.resources.MruFlowResource;

import java.nio.file.Files;
import java.nio.file.Path;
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
 * The desktop route for the most recently used flows when the Prep repository can't be written
 * (its jobs through the whole app are in rest.spring.DesktopAppTest).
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
        new AnnotatedBeanDefinitionReader(context).register(WebConfig.class, MruFlowResource.class);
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
    }

    @Test
    void aSaveThatCannotBeWrittenAnswersFalse(@TempDir Path dir) throws Exception {
        Path notAFolder = Files.writeString(dir.resolve("repo"), "");
        MockMvc app = desktopApp(notAFolder.resolve("mruFlows.json"));

        app.perform(post("/api/mruFlows").contentType(MediaType.APPLICATION_JSON).content("{\"viewType\":\"list\"}"))
                .andExpect(status().isOk()).andExpect(content().string("false"));
    }
}
