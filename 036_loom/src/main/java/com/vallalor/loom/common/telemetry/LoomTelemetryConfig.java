/*
 * Builds a fixed telemetry configuration from the builder's values and an optional properties
 * file. The constructor reads the file first and then derives the enabled flag, the two endpoints
 * and the identifiers. It also builds the product and deployment attribute sets as Resources. Each
 * construction draws a new random session id, so two configurations built in one process never
 * share one. A missing or unreadable file is logged and treated as empty.
 */
package com.vallalor.loom.common.telemetry;

import com.elverel.endeavour.client.Resource;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The telemetry settings of the process. Telemetry is on when the server setting opts in and
 * nothing opted out. The optional config file (a properties file) may give the machine id
 * ("machineId") and turn on mirroring of the events to the logs folder ("mirrorEventsToFile").
 */
public final class LoomTelemetryConfig {
    private static final Logger logger = LoggerFactory.getLogger(LoomTelemetryConfig.class);

    public final boolean isTelemetryEnabled;
    public final boolean isMirroringEventsToFile;
    public final LtEventSource eventSource;
    public final LtEndpoint deprecatedEndpoint;
    public final LtEndpoint endeavourEndpoint;
    public final Resource productResource;
    public final Resource deploymentResource;
    public final boolean invalidContextLogged;
    public final String currentRelease;
    public final String buildVersion;
    /** Identifies this run of the process. */
    public final UUID sessionId;
    public final String machineId;
    public final String tableauPodName;
    /** The pod's uuid; null outside a pod. */
    public final String pod;

    private LoomTelemetryConfig(Builder builder) {
        // Read before anything else because machineId and mirroring take their values from it,
        // falling back to defaults when a key is absent.
        Properties fileSettings = readConfigFile(builder.configLocation);
        this.eventSource = LtEventSource.fromEnvironmentName(builder.telemetryEnvironmentName);
        // Both conditions must hold: opt-in true with optOut true gives false, and the builder
        // defaults (false, false) also give false, so telemetry stays off unless
        // setServerOptInSetting(true) is called.
        this.isTelemetryEnabled = !builder.optOut && builder.serverOptInSetting;
        // parseBoolean accepts only "true" in any letter case; any other text, such as "yes" or
        // "1", gives false.
        this.isMirroringEventsToFile = Boolean.parseBoolean(fileSettings.getProperty("mirrorEventsToFile", "false"));
        // One parser serves both endpoints; the flag passed as the second argument is the only
        // thing that tells them apart.
        this.deprecatedEndpoint = LtEndpoint.fromConfigEndpoint(builder.deprecatedEndpoint, true);
        this.endeavourEndpoint = LtEndpoint.fromConfigEndpoint(builder.endeavourEndpoint, false);
        this.invalidContextLogged = builder.invalidContextLogged;
        this.currentRelease = builder.currentRelease;
        this.buildVersion = builder.buildVersion;
        this.sessionId = UUID.randomUUID();
        // A machineId in the file wins; otherwise the pod uuid is used, so outside a pod with no
        // file entry machineId is null.
        this.machineId = fileSettings.getProperty("machineId", builder.tableauPodUuid);
        this.tableauPodName = builder.tableauPodName;
        this.pod = builder.tableauPodUuid;

        // LinkedHashMap keeps the attributes in the order they are put.
        Map<String, String> product = new LinkedHashMap<>();
        putIfSet(product, "service.name", eventSource.toString());
        putIfSet(product, "service.version", currentRelease);
        putIfSet(product, "service.build", buildVersion);
        this.productResource = new Resource(product);

        Map<String, String> deployment = new LinkedHashMap<>();
        putIfSet(deployment, "deployment.pod.name", tableauPodName);
        putIfSet(deployment, "deployment.pod.uuid", pod);
        putIfSet(deployment, "deployment.cluster.id", builder.clusterId);
        // With no pod name, pod uuid or cluster id the deployment resource is null, while
        // productResource is always built even if some of its values are missing.
        this.deploymentResource = deployment.isEmpty() ? null : new Resource(deployment);
    }

    /**
     * Null and empty values are both skipped, so blank settings never become attributes with empty
     * values.
     */
    private static void putIfSet(Map<String, String> attributes, String name, String value) {
        if (value != null && !value.isEmpty()) {
            attributes.put(name, value);
        }
    }

    /**
     * An empty Properties is returned when no location is given or the file can't be opened, so
     * callers always get an object to query with defaults.
     */
    private static Properties readConfigFile(String configLocation) {
        Properties settings = new Properties();
        if (configLocation != null) {
            try (InputStream in = new FileInputStream(configLocation)) {
                settings.load(in);
            } catch (Exception e) {
                logger.warn("Unable to read the telemetry config file {}", configLocation, e);
            }
        }
        return settings;
    }

    /**
     * Fields start as null or false; each build call rereads the file and draws a new session id.
     */
    public static class Builder {
        private String configLocation;
        private String telemetryEnvironmentName;
        private String currentRelease;
        private String buildVersion;
        private boolean serverOptInSetting;
        private String tableauPodUuid;
        private String tableauPodName;
        private String clusterId;
        private String deprecatedEndpoint;
        private String endeavourEndpoint;
        private boolean invalidContextLogged;
        private boolean optOut;

        public Builder setConfigLocation(String configLocation) {
            this.configLocation = configLocation;
            return this;
        }

        public Builder setTelemetryEnvironmentName(String telemetryEnvironmentName) {
            this.telemetryEnvironmentName = telemetryEnvironmentName;
            return this;
        }

        public Builder setCurrentRelease(String currentRelease) {
            this.currentRelease = currentRelease;
            return this;
        }

        public Builder setBuildVersion(String buildVersion) {
            this.buildVersion = buildVersion;
            return this;
        }

        public Builder setServerOptInSetting(boolean serverOptInSetting) {
            this.serverOptInSetting = serverOptInSetting;
            return this;
        }

        public Builder setTableauPodUuid(String tableauPodUuid) {
            this.tableauPodUuid = tableauPodUuid;
            return this;
        }

        public Builder setTableauPodName(String tableauPodName) {
            this.tableauPodName = tableauPodName;
            return this;
        }

        public Builder setClusterId(String clusterId) {
            this.clusterId = clusterId;
            return this;
        }

        public Builder setDeprecatedEndpoint(String deprecatedEndpoint) {
            this.deprecatedEndpoint = deprecatedEndpoint;
            return this;
        }

        public Builder setEndeavourEndpoint(String endeavourEndpoint) {
            this.endeavourEndpoint = endeavourEndpoint;
            return this;
        }

        public Builder setInvalidContextLogged(boolean invalidContextLogged) {
            this.invalidContextLogged = invalidContextLogged;
            return this;
        }

        public Builder setOptOut(boolean optOut) {
            this.optOut = optOut;
            return this;
        }

        public LoomTelemetryConfig build() {
            return new LoomTelemetryConfig(this);
        }
    }
}
