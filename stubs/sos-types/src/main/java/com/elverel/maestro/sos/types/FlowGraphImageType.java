package com.elverel.maestro.sos.types;

import com.elverel.sos.Type;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/** Stand-in (stubs/sos-types) for the object store type "flow_graph_image". */
public class FlowGraphImageType extends Type {
    public FlowGraphImageType(ProxyClientFactory proxyClientFactory) {
        super("flow_graph_image");
    }
}
