/*
 * Static shortcuts that each read one setting from the shared ConfigSource. Every call passes null
 * as the second argument and a fixed fallback as the third: false for the flags, an empty string
 * for the database directory.
 */
package com.vallalor.loom.common.helper;

import com.vallalor.loom.common.ConfigSource;

public final class ConfigSourceUtil {

    public static boolean isOnline() {
        return (ConfigSource.getConfigSource().getBool("saas.enabled", null, false));
    }
    public static boolean isFlowOrchestrator() {
        return (ConfigSource.getConfigSource().getBool("maestro.register_flow_orchestration_beans", null, false));
    }
    public static String getDataengineDir() {
        // This is the only getter that returns text; the others return booleans.
        return (ConfigSource.getConfigSource().getString("dataengine.database_dir", null, ""));
    }

    public static boolean getIsServiceDiscoveryFromConfiguration() {
        return (ConfigSource.getConfigSource().getBool("ServiceDiscoveryFromConfiguration.enabled", null, false));
    }

    public static boolean getIsColumboEnabled() {
        return (ConfigSource.getConfigSource().getBool("features.Columbo", null, false));
    }
}
