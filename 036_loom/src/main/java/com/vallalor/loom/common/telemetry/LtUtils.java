/*
 * Holds a package-private generic interface that checks whether a configuration is valid.
 */
package com.vallalor.loom.common.telemetry;

public class LtUtils {
    interface ConfigurationChecker<C> {
        boolean isValid(C configuration);
    }
}
