package com.elverel.maestro.sos.types;

import com.elverel.sos.Type;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/** Stand-in (stubs/sos-types) for the object store type "flow_data". */
public class FlowDataType extends Type {
    public FlowDataType(ProxyClientFactory proxyClientFactory) {
        super("flow_data");
    }
}
