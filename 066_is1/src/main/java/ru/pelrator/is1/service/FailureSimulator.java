/*
 * Holds named on/off switches that other code checks so it can throw deliberate errors at chosen
 * points, such as S3 operations, database phases or business steps. Each simulate method builds a
 * key from a fixed prefix plus its argument and throws only when that key's flag is true, so a
 * caller names only the suffix. The flags sit in one concurrent map inside an application-scoped
 * bean, so a switch set during one request affects every later check until it is turned off or
 * reset.
 */
package ru.pelrator.is1.service;

import jakarta.enterprise.context.ApplicationScoped;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

@ApplicationScoped
public class FailureSimulator {
    private static final Logger logger = Logger.getLogger(FailureSimulator.class.getName());

    // Failure flags for different scenarios
    private final Map<String, Boolean> failureFlags = new ConcurrentHashMap<>();

    public FailureSimulator() {
        // Initialize all flags to false
        failureFlags.put("s3_upload", false);
        failureFlags.put("s3_download", false);
        failureFlags.put("s3_delete", false);
        failureFlags.put("s3_commit", false);
        failureFlags.put("db_prepare", false);
        failureFlags.put("db_commit", false);
        failureFlags.put("db_rollback", false);
        failureFlags.put("business_between_prepare", false);
        failureFlags.put("business_between_commit", false);
    }

    public void setFailureEnabled(String failureType, boolean enabled) {
        // Any string is accepted, so an unknown name adds a new key instead of being rejected.
        failureFlags.put(failureType, enabled);
        logger.info("Failure simulation " + (enabled ? "enabled" : "disabled") + " for: " + failureType);
    }

    public boolean isFailureEnabled(String failureType) {
        return failureFlags.getOrDefault(failureType, false);
    }

    public Map<String, Boolean> getAllFailureFlags() {
        // Returns a copy, so changing the returned map does not change the live flags.
        return new HashMap<>(failureFlags);
    }

    // Simulation methods

    public void simulateS3Failure(String operation) throws Exception {
        // For example, operation "upload" checks the key "s3_upload".
        String key = "s3_" + operation;
        if (failureFlags.getOrDefault(key, false)) {
            logger.warning("SIMULATING S3 FAILURE: " + operation);
            throw new Exception("Simulated S3 failure: " + operation);
        }
    }

    public void simulateDatabaseFailure(String phase) throws Exception {
        String key = "db_" + phase;
        if (failureFlags.getOrDefault(key, false)) {
            logger.warning("SIMULATING DATABASE FAILURE: " + phase);
            throw new Exception("Simulated database failure: " + phase);
        }
    }

    public void simulateBusinessLogicFailure(String location) throws Exception {
        String key = "business_" + location;
        if (failureFlags.getOrDefault(key, false)) {
            logger.warning("SIMULATING BUSINESS LOGIC FAILURE: " + location);
            // This one throws an unchecked RuntimeException, unlike the S3 and database methods.
            throw new RuntimeException("Simulated business logic failure: " + location);
        }
    }

    // Reset all failures
    public void resetAllFailures() {
        // Sets every present key to false but keeps all keys, including ones added through
        // setFailureEnabled.
        failureFlags.replaceAll((k, v) -> false);
        logger.info("All failure simulations reset");
    }
}
