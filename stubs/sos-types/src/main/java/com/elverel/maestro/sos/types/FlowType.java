package com.elverel.maestro.sos.types;

import com.elverel.sos.Type;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/** Stand-in (stubs/sos-types) for the object store type "flow". */
public class FlowType extends Type {
    public FlowType(ProxyClientFactory proxyClientFactory) {
        super("flow");
    }
}
