/*
 * Immutable settings built only through the nested Builder, which copies its three fields into the
 * config on build without validating them. The database user identifier selects the key config
 * property that DatabaseUserContextFactory reads.
 */
package com.elverel.db.model;

/**
 * Which service asks for a database user, under which user identifier, and whether it can run with
 * a least-privilege user.
 */
public final class DatabaseUserContextConfig {
    private final String m_serviceIdentifier;
    private final String m_dbUserIdentifier;
    private final boolean m_leastPrivilegeSupported;

    private DatabaseUserContextConfig(Builder builder) {
        m_serviceIdentifier = builder.m_serviceIdentifier;
        m_dbUserIdentifier = builder.m_dbUserIdentifier;
        m_leastPrivilegeSupported = builder.m_leastPrivilegeSupported;
    }

    public String getServiceIdentifier() {
        return m_serviceIdentifier;
    }

    public String getDbUserIdentifier() {
        return m_dbUserIdentifier;
    }

    public boolean isLeastPrivilegeSupported() {
        return m_leastPrivilegeSupported;
    }

    public static final class Builder {
        /**
         * This stays null unless it is set, and build does not require it.
         */
        private String m_serviceIdentifier;
        /**
         * Unless overridden, the factory looks up pgsql.dbuser.default.keyconfig.
         */
        private String m_dbUserIdentifier = "default";
        /**
         * Defaults to false, so least privilege must be turned on explicitly.
         */
        private boolean m_leastPrivilegeSupported;

        private Builder() {
        }

        public static Builder instance() {
            return new Builder();
        }

        public Builder withServiceIdentifier(String serviceIdentifier) {
            m_serviceIdentifier = serviceIdentifier;
            return this;
        }

        public Builder withDbUserIdentifier(String dbUserIdentifier) {
            m_dbUserIdentifier = dbUserIdentifier;
            return this;
        }

        public Builder withLeastPrivilegeSupported(boolean leastPrivilegeSupported) {
            m_leastPrivilegeSupported = leastPrivilegeSupported;
            return this;
        }

        /**
         * Each call builds a new config from the builder's current values, so the builder can be
         * reused.
         */
        public DatabaseUserContextConfig build() {
            return new DatabaseUserContextConfig(this);
        }
    }
}
