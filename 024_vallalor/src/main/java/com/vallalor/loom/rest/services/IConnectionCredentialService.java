package com.vallalor.loom.rest.services;

import java.util.Map;

/**
 * The inner maps carry stored usernames and passwords as plain Strings, so their values must not
 * be logged.
 */
public interface IConnectionCredentialService {
    /**
     * Retrieves the connection attributes of all atr-connections for the given work flow ID.
     * <p>
     * This function can be used for both draft run and normal run of the flow.
     *
     * @param workflowId The id of the work flow.
     * @return (connection_id, properties_map) for each atr-connection, where connection_id is the ID of the connection and properties_map keys are
     * ConnectionStorageKeys.SERVER, ConnectionStorageKeys.TABLE_NAME, ConnectionStorageKeys.PORT, ConnectionStorageKeys.DATABASE, ConnectionStorageKeys.USERNAME,
     * and ConnectionStorageKeys.PASSWORD.
     */
    Map<String, Map<String, String>> getSavedConnectionAttributesForFlow(String workflowId);
}
