/*
 * Supplies no clients: constructClient returns null for any requested client class.
 */
package com.vallalor.loom.floweditor.mock;

import com.vallalor.loom.grpc.IGrpcClientProvider;

public class MockGrpcClientProvider implements IGrpcClientProvider {

    @Override
    public <GrpcClient> GrpcClient constructClient(final Class<GrpcClient> clientClazz) {
        return null;
    }
}
