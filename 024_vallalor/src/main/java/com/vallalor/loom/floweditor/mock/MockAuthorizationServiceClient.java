/*
 * Grants every capability check: userHasCapabilityForResource returns true for any user, resource
 * type, capability and luid. The superclass gets a MockGrpcClientProvider, which supplies null
 * clients.
 */
package com.vallalor.loom.floweditor.mock;

import com.vallalor.authorization.v1.AuthorizableType;
import com.vallalor.authorization.v2.Capability;
import com.vallalor.loom.grpc.AuthorizationServiceClient;

public class MockAuthorizationServiceClient extends AuthorizationServiceClient {
    public MockAuthorizationServiceClient() {
        super(new MockGrpcClientProvider());
    }

    @Override
    public boolean userHasCapabilityForResource(final int userId,
            final AuthorizableType authorizableType,
            final Capability cap,
            final String luid) {
        return true;
    }
}
