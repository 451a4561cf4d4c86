package com.vallalor.loom.floweditor.resources;

import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.rest.spring.configHelpers.ConditionalOnStringApplicationProperty;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.ServletContext;

import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Endpoint for basic diagnostic information
 */
@Tag(name = "diagnostics")
@RestController
@RequestMapping("/diagnostics")
@ConditionalOnStringApplicationProperty(property = "maestro.diagnostics_apis", val = "true")
@Conditional(FlowEditorMode.class)
public class DiagnosticsResource
{
    private static Logger logger = LoggerFactory.getLogger(DiagnosticsResource.class);

    /** autowired servlet context to read the manifest */
    @Autowired
    private ServletContext servletContext;

    /**
     * The response never carries a null version. A null or empty version is replaced with a
     * placeholder message.
     */
    @Operation(summary = "diagnostics", operationId = "diagnostics" )
    @RequestMapping(method = RequestMethod.GET)
    @Instrumented(value = "diagnostics")
    public DiagnosticsViewModel getDiagnostics()
    {
        String warVersion = getVersion("META-INF/MANIFEST.MF");

        if(warVersion == null || warVersion.isEmpty()) {
            warVersion = "No version found.";
        }

        return new DiagnosticsViewModel(warVersion);
    }

    /**
     * Get the application version
     *
     * First attempts to get the version from the package information.
     * If that is not available, extracts the version from the war MANIFEST.MF file.
     *
     * @param fileName          The path to the MANIFEST.MF
     * @return                  The application version
     */
    private String getVersion(String fileName)
    {
        // This comes from the manifest of whatever defined this class's package and can be null.
        // Only in that case is the war manifest read through the servlet context.
        String version = getClass().getPackage().getImplementationVersion();
        if(null != version)
        {
            return version;
        }

        // Try to extract the version from the MANIFEST.MF
        try (InputStream inputStream = servletContext.getResourceAsStream(fileName))
        {
            // Any exception while opening or parsing the manifest is logged, and version stays
            // null. The caller then turns null into the placeholder.
            Manifest manifest = new Manifest(inputStream);
            Attributes mainAttributes = manifest.getMainAttributes();
            version = mainAttributes.getValue("Implementation-Version");
        }
        catch(Exception e)
        {
            logger.error("Error getting version for flow-editor", e);
        }

        return version;
    }

    /**
     * Serialized as the response body, with a single warVersion value exposed through its getter.
     */
    private static class DiagnosticsViewModel {

        private final String warVersion;

        /**
         * Basic constructor for diagnostics information
         */
        public DiagnosticsViewModel(String warVersion)
        {
            this.warVersion = warVersion;
        }

        /**
         * Get the version for the war
         * @return The current war version
         */
        public String getWarVersion()
        {
            return warVersion;
        }
    }
}
