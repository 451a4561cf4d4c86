/*
 * Holds an immutable set of connection settings for one PostgreSQL repository: its flavor, whether
 * it is hosted, the direct host and port, an optional proxy, and the IAM and assume-role options.
 * Instances are made only through the nested Builder, by setting fields one by one, by copying
 * them all from a configuration-utils object, or by setting just a flavor. The private constructor
 * copies each builder field into a final field, so changing the builder later leaves an already
 * built descriptor as it was. Builder fields that are never set keep Java defaults (null, 0,
 * false), except the proxy type, which starts as NONE.
 */
package com.elverel.service.repository;

import com.elverel.service.repository.util.IRepositoryConfigurationUtils;

/**
 * Describes a repository instance
 */
public class RepositoryDescriptor {

    private final RepositoryFlavor m_flavor;
    private final boolean m_hosted;
    private final String m_pgsqlHost;
    private final int m_pgsqlPort;
    private final RepositoryProxyType m_proxyType;
    private final String m_proxyHost;
    private final int m_proxyPort;
    private final boolean m_useIAM;
    private final boolean m_assumeRole;
    private final String m_assumeRoleArn;

    /**
     * Reads the builder's package-visible fields directly; this is the only place a descriptor
     * gets its values.
     */
    private RepositoryDescriptor (Builder builder) {
        m_flavor = builder.m_flavor;
        m_hosted = builder.m_hosted;
        m_pgsqlHost = builder.m_pgsqlHost;
        m_pgsqlPort = builder.m_pgsqlPort;
        m_useIAM = builder.m_useIAM;
        m_proxyType = builder.m_proxyType;
        m_proxyHost = builder.m_proxyHost;
        m_proxyPort = builder.m_proxyPort;
        m_assumeRole = builder.m_assumeRole;
        m_assumeRoleArn = builder.m_assumeRoleArn;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only the flavor is set, so the host is null, both ports are 0, IAM and assume-role are
     * false, and the proxy type is NONE, which makes isUsingProxy return false.
     */
    public static RepositoryDescriptor genericOfFlavor(RepositoryFlavor flavor) {
        return new Builder()
                .withFlavor(flavor)
                .build();
    }

    /**
     * Copies each setting from the configuration object as it is, with no checks, so a null or
     * zero there becomes a null or zero here.
     */
    public static RepositoryDescriptor fromRepositoryConfigurationUtils(IRepositoryConfigurationUtils repositoryConfigurationUtils) {
        return new Builder()
                .withFlavor(repositoryConfigurationUtils.getFlavor())
                .withHosted(repositoryConfigurationUtils.isHosted())
                .withPgsqlHost(repositoryConfigurationUtils.getPgsqlHost())
                .withPgsqlPort(repositoryConfigurationUtils.getPgsqlPort())
                .withUseIAM(repositoryConfigurationUtils.isUsingIAM())
                .withProxyType(repositoryConfigurationUtils.getProxyType())
                .withProxyHost(repositoryConfigurationUtils.getProxyHost())
                .withProxyPort(repositoryConfigurationUtils.getProxyPort())
                .withAssumeRole(repositoryConfigurationUtils.isUsingAssumeRole())
                .withAssumeRoleArn(repositoryConfigurationUtils.getAssumeRoleArn())
                .build();
    }

    public RepositoryFlavor getFlavor() {
        return m_flavor;
    }

    public boolean isHosted() {
        return m_hosted;
    }

    public String getPgsqlHost() {
        return m_pgsqlHost;
    }

    public int getPgsqlPort() {
        return m_pgsqlPort;
    }

    public boolean useIAM() {
        return m_useIAM;
    }

    /**
     * Calls equals on the NONE constant rather than on the field, so a null proxy type does not
     * throw; a null is counted as using a proxy, because NONE.equals(null) is false.
     * RDSIAMTokenGenerator uses this to choose the proxy endpoint over the direct one.
     */
    public boolean isUsingProxy() {
        return !RepositoryProxyType.NONE.equals(m_proxyType);
    }

    public RepositoryProxyType getProxyType() {
        return m_proxyType;
    }

    public String getProxyHost() {
        return m_proxyHost;
    }

    public int getProxyPort() {
        return m_proxyPort;
    }

    public boolean useAssumeRole() {
        return m_assumeRole;
    }

    public String getAssumeRoleArn() {
        return m_assumeRoleArn;
    }

    public static class Builder {
        RepositoryFlavor m_flavor;
        boolean m_hosted;
        String m_pgsqlHost;
        int m_pgsqlPort;
        /**
         * Starts as NONE so that a descriptor built without withProxyType reports no proxy.
         */
        RepositoryProxyType m_proxyType = RepositoryProxyType.NONE;
        String m_proxyHost;
        int m_proxyPort;
        boolean m_useIAM;
        boolean m_assumeRole;
        String m_assumeRoleArn;


        /**
         * Private so that builder() and the static factories are the only ways to get a Builder.
         */
        private Builder() {

        }

        public Builder withHosted(boolean hosted) {
            this.m_hosted = hosted;
            return this;
        }

        public Builder withPgsqlHost(String pgsqlHost) {
            this.m_pgsqlHost = pgsqlHost;
            return this;
        }

        public Builder withPgsqlPort(int pgsqlPort) {
            this.m_pgsqlPort = pgsqlPort;
            return this;
        }

        public Builder withAssumeRole(boolean assumeRole) {
            this.m_assumeRole = assumeRole;
            return this;
        }

        public Builder withAssumeRoleArn(String assumeRoleArn) {
            this.m_assumeRoleArn = assumeRoleArn;
            return this;
        }

        public Builder withFlavor(RepositoryFlavor flavor) {
            this.m_flavor = flavor;
            return this;
        }
        public Builder withUseIAM(boolean useIAM) {
            this.m_useIAM = useIAM;
            return this;
        }

        public Builder withProxyType(RepositoryProxyType proxyType) {
            this.m_proxyType = proxyType;
            return this;
        }

        public Builder withProxyHost(String proxyHost) {
            this.m_proxyHost = proxyHost;
            return this;
        }

        public Builder withProxyPort(int proxyPort) {
            this.m_proxyPort = proxyPort;
            return this;
        }


        /**
         * Each call makes a new descriptor from the builder's current values, so one builder can
         * produce several descriptors.
         */
        public RepositoryDescriptor build() {
            return new RepositoryDescriptor(this);
        }
    }
}
