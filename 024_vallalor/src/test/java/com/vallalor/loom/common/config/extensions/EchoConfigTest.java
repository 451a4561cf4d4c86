/*
 * Starts a Spring context from the classes found in two configuration packages, with the echo mode
 * property set to "on", and checks which ExtensibilityPlugin beans it ends up holding. The test
 * passes only if the scan yields exactly one such plugin, the one named "echosupport".
 */
package com.vallalor.loom.common.config.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.loom.extensibility.plugin.ExtensibilityPlugin;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * The script-extension configurations as the app scans them (com.vallalor.loom.common.config), with
 * the echo extension switched on.
 */
class EchoConfigTest {

    @Test
    void echoModeOnGivesOneEchoPlugin() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // With overriding off, two scanned configurations that define a bean of the same name
            // make refresh fail instead of one silently replacing the other.
            context.setAllowBeanDefinitionOverriding(false);
            // addFirst gives this map the highest precedence, so the "on" value wins over any
            // other source that sets the same key.
            context.getEnvironment().getPropertySources()
                    .addFirst(new MapPropertySource("test", Map.of("maestro.extensions.echo.mode", "on")));
            context.scan("com.vallalor.loom.common.config.extensions",
                    "com.vallalor.loom.common.config.extensibility.echoSupport");
            // Beans are only created here, so the property and the scanned packages must be in
            // place before this call.
            context.refresh();

            List<String> plugins = context.getBeansOfType(ExtensibilityPlugin.class).values().stream()
                    .map(ExtensibilityPlugin::getName).toList();
            assertEquals(List.of("echosupport"), plugins);
        }
    }
}
