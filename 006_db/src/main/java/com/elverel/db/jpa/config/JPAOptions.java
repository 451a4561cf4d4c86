/*
 * Immutable JPA settings: the set of packages scanned for entities and a site isolation flag.
 * BLANK_OPTIONS scans nothing and has isolation off.
 */
package com.elverel.db.jpa.config;

import java.util.Set;

/**
 * The packages whose entities JPA manages, and whether transactions run site isolated.
 */
public class JPAOptions {
    public static final JPAOptions BLANK_OPTIONS = new JPAOptions(Set.of(), false);

    private final Set<String> m_packagesToScan;
    private final boolean m_siteIsolationEnabled;

    public JPAOptions(Set<String> packagesToScan, boolean siteIsolationEnabled) {
        // Set.copyOf gives an unmodifiable copy and throws NullPointerException for a null set or
        // a null element.
        m_packagesToScan = Set.copyOf(packagesToScan);
        m_siteIsolationEnabled = siteIsolationEnabled;
    }

    public Set<String> getPackagesToScan() {
        return m_packagesToScan;
    }

    public boolean isSiteIsolationEnabled() {
        return m_siteIsolationEnabled;
    }
}
