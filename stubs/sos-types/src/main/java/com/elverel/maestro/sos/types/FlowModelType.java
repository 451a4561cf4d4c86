package com.elverel.maestro.sos.types;

import com.elverel.sos.Type;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/** Stand-in (stubs/sos-types) for the object store type "flow_model". */
public class FlowModelType extends Type {
    public FlowModelType(ProxyClientFactory proxyClientFactory) {
        super("flow_model");
    }
}
