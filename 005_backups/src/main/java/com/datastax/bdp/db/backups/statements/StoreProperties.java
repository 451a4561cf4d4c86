/*
 * Holds a store statement's settings as an immutable copy taken at construction, so later changes
 * to the caller's map do not show through; a null key or value is rejected.
 */
package com.datastax.bdp.db.backups.statements;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

/**
 * The settings given in a store statement's WITH clause.
 */
public final class StoreProperties
{
    private final Map<String, String> destinationSettings;

    public StoreProperties(Map<String, String> destinationSettings)
    {
        this.destinationSettings = ImmutableMap.copyOf(destinationSettings);
    }

    public Map<String, String> getDestinationSettings()
    {
        return destinationSettings;
    }
}
