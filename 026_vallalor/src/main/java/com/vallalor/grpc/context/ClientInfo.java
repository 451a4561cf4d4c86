/*
 * Immutable holder of a calling service's name and authentication, built through Builder. Unset
 * builder fields stay null.
 */
package com.vallalor.grpc.context;

import com.vallalor.microservices.context.IClientInfo;

/**
 * Immutable {@link IClientInfo}: the calling service and how it was authenticated.
 */
public final class ClientInfo implements IClientInfo {
    private final String m_callingServiceName;
    private final String m_callerAuthentication;

    /**
     * Copies the builder's values, so later setter calls on the same builder do not change an
     * instance already built.
     */
    private ClientInfo(Builder builder) {
        m_callingServiceName = builder.m_callingServiceName;
        m_callerAuthentication = builder.m_callerAuthentication;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getCallingServiceName() {
        return m_callingServiceName;
    }

    @Override
    public String getCallerAuthentication() {
        return m_callerAuthentication;
    }

    @Override
    public String toString() {
        return "ClientInfo{" + m_callingServiceName + ", " + m_callerAuthentication + "}";
    }

    public static final class Builder {
        private String m_callingServiceName;
        private String m_callerAuthentication;

        private Builder() {
        }

        public Builder setCallingServiceName(String callingServiceName) {
            m_callingServiceName = callingServiceName;
            return this;
        }

        public Builder setCallerAuthentication(String callerAuthentication) {
            m_callerAuthentication = callerAuthentication;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new instance with the builder's
         * current values.
         */
        public ClientInfo build() {
            return new ClientInfo(this);
        }
    }
}
