package com.elverel.maestro.sos.types;

import com.elverel.sos.Type;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/** Stand-in (stubs/sos-types) for the object store type "flow_publish_extract". */
public class FlowPublishExtractType extends Type {
    public FlowPublishExtractType(ProxyClientFactory proxyClientFactory) {
        super("flow_publish_extract");
    }
}
