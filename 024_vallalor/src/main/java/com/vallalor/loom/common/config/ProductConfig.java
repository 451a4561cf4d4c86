/*
 * Holds product settings bound from maestro.telemetry.environment and turns them into an
 * environment value and a user-agent string.
 */
package com.vallalor.loom.common.config;

import com.vallalor.loom.doc.MaestroDocumentVersioner;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "maestro.telemetry.environment")
@Component
public class ProductConfig implements IProductConfig {
    private String name;
    /**
     * Stays UNKNOWN until setName runs, so if no name is bound, getUserAgent uses the UNKNOWN
     * prefix.
     */
    private PrepEnvironment prepEnvironment = PrepEnvironment.UNKNOWN;
    private String versionString = MaestroDocumentVersioner.getCurrentMaestroReleasedVersion().getVersionString();

    /**
     * Recomputes the environment from the name on every call, so the name and the environment are
     * always set together.
     */
    public void setName(String name) {
        this.name = name;
        this.prepEnvironment = PrepEnvironment.fromConfigName(name);
    }

    public String getName() {
        return this.name;
    }

    public PrepEnvironment getPrepEnvironment() {
        return prepEnvironment;
    }

    /**
     * Joins the prefix and the version with no separator, so any spacing must already be part of
     * the prefix.
     */
    public String getUserAgent() {
        return prepEnvironment.getUserAgentPrefix() + versionString;
    }
}
