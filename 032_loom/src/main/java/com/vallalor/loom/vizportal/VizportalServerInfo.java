/*
 * Immutable snapshot of a server's version, build, platform and deployment details, built either
 * directly or through the nested Builder. Equality and hashing are value-based over all six
 * fields, so two instances describing the same server compare equal and behave as one key in
 * hashed collections. The Builder collects fields one at a time and hands them to the constructor
 * in its expected order.
 */
package com.vallalor.loom.vizportal;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VizportalServerInfo {

    private final String productVersionBuild;
    private final String productVersion;
    private final String prepConductorSoftwareVersion;
    private final String restApiVersion;
    private final String platform;
    private final boolean isOnPrem;

    /**
     * The parameter order differs from the field order: restApiVersion comes third and
     * prepConductorSoftwareVersion fifth. Positional callers must follow this list rather than the
     * field declarations.
     */
    public VizportalServerInfo(String productVersionBuild,
                               String productVersion,
                               String restApiVersion,
                               String platform,
                               String prepConductorSoftwareVersion,
                               boolean isOnPrem) {
        this.productVersionBuild = productVersionBuild;
        this.productVersion = productVersion;
        this.prepConductorSoftwareVersion = prepConductorSoftwareVersion;
        this.restApiVersion = restApiVersion;
        this.platform = platform;
        this.isOnPrem = isOnPrem;
    }

    public String getProductVersion() {
        return this.productVersion;
    }

    public String getProductVersionBuild() {
        return this.productVersionBuild;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getRestApiVersion() {
        return this.restApiVersion;
    }

    public String getPrepConductorSoftwareVersion() {
        return this.prepConductorSoftwareVersion;
    }

    public boolean getIsOnPrem() {
        return this.isOnPrem;
    }

    /**
     * Compares all six fields with null-safe equality; any object that is not a
     * VizportalServerInfo, including null, is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (null == obj) {
            return false;
        }

        if (!(obj instanceof VizportalServerInfo)) {
            return false;
        }

        VizportalServerInfo other = (VizportalServerInfo) obj;
        return new EqualsBuilder().append(productVersionBuild, other.productVersionBuild)
                .append(productVersion, other.productVersion).append(platform, other.platform)
                .append(restApiVersion, other.restApiVersion)
                .append(prepConductorSoftwareVersion, other.prepConductorSoftwareVersion)
                .append(isOnPrem, other.isOnPrem).isEquals();
    }

    /**
     * Hashes the same six fields that equals compares, keeping hashCode consistent with equals;
     * changing one list without the other breaks hashed collections.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(productVersionBuild).append(productVersion).append(platform)
                .append(restApiVersion).append(prepConductorSoftwareVersion).append(isOnPrem).toHashCode();
    }

    /**
     * Mutable collector for the constructor arguments. Each setter returns the same builder for
     * chaining, fields never set stay null, and isOnPrem defaults to false.
     */
    public static class Builder {
        private String productVersionBuild;
        private String productVersion;
        private String prepConductorSoftwareVersion;
        private String restApiVersion;
        private String platform;
        private boolean isOnPrem;

        public Builder setProductVersionBuild(String productVersionBuild) {
            this.productVersionBuild = productVersionBuild;
            return Builder.this;
        }

        public Builder setProductVersion(String productVersion) {
            this.productVersion = productVersion;
            return Builder.this;
        }

        public Builder setRestApiVersion(String restApiVersion) {
            this.restApiVersion = restApiVersion;
            return Builder.this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return Builder.this;
        }

        public Builder setPrepConductorSoftwareVersion(String prepConductorSoftwareVersion) {
            this.prepConductorSoftwareVersion = prepConductorSoftwareVersion;
            return Builder.this;
        }

        public Builder setIsOnPrem(boolean isOnPrem) {
            this.isOnPrem = isOnPrem;
            return Builder.this;
        }

        /**
         * Creates a new instance from the current values each time it is called, so one builder
         * can produce several objects. Later setter calls do not affect objects already built.
         */
        public VizportalServerInfo build() {
            return new VizportalServerInfo(
                productVersionBuild,
                productVersion,
                restApiVersion,
                platform,
                prepConductorSoftwareVersion,
                isOnPrem
            );
        }
    }
}
