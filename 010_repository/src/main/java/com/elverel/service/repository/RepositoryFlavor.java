/*
 * Lists the database flavors. Each one ties a lowercase configuration string to four things:
 * whether the database is external, the property names that hold its master user name and
 * password, and an SSL mode string. A static map, built once from values(), lets fromString turn
 * configuration text into a constant without regard to case.
 */
package com.elverel.service.repository;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

public enum RepositoryFlavor {
    /**
     * @deprecated NONE should no longer be used
     */
    @Deprecated
    NONE("none", false, "pgsql.adminusername", "pgsql.adminpassword", "allow"),
    PACKAGED("packaged", false, "pgsql.adminusername", "pgsql.adminpassword", "verify-ca"),
    GENERIC("generic", true, "external.service.pgsql.masteruser.username", "external.service.pgsql.masteruser.password", "verify-ca"),
    RDS("rds", true, "jdbc.username", "jdbc.password", "verify-full"),
    AZURE("azure", true, "external.service.pgsql.masteruser.username", "external.service.pgsql.masteruser.password", "verify-full"),
    GCP("gcp", true, "external.service.pgsql.masteruser.username", "external.service.pgsql.masteruser.password", "verify-ca");

    /**
     * Keyed by each constant's value string. No two constants share a value, so no entry is
     * overwritten. The map is filled in the static block after all constants exist.
     */
    private static Map<String, RepositoryFlavor> s_stringToInstance;

    static {
        s_stringToInstance = new HashMap<>();
        for (RepositoryFlavor state : RepositoryFlavor.values()) {
            s_stringToInstance.put(state.m_value, state);
        }
    }

    private final String m_value;
    private final boolean m_external;
    private final String m_masterUserPropertyName;
    private final String m_masterPasswordPropertyName;
    private final String m_sslMode;

    RepositoryFlavor(String value, boolean external, String masterUser, String masterPassword, String sslMode) {
        m_value = value;
        m_external = external;
        m_masterUserPropertyName = masterUser;
        m_masterPasswordPropertyName = masterPassword;
        m_sslMode = sslMode;
    }

    public String getValue() {
        return m_value;
    }

    public boolean isExternal() {
        return m_external;
    }

    public String getMasterUserPropertyName() {
        return m_masterUserPropertyName;
    }

    public String getMasterPasswordPropertyName() {
        return m_masterPasswordPropertyName;
    }

    public String getSslMode() {
        return m_sslMode;
    }

    public static RepositoryFlavor fromString(String value) {
        // Lowercases the input, so "RDS" and "Rds" both resolve to RDS. A null value throws
        // NullPointerException here, before the check below runs.
        RepositoryFlavor flavor = s_stringToInstance.get(value.toLowerCase());
        // An unknown string such as "aws" throws IllegalArgumentException with this message
        // instead of returning null.
        Preconditions.checkArgument(flavor != null, value + " is not a valid RepositoryFlavor");
        return flavor;
    }
}
