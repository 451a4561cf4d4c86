package com.elverel.maestro.sos.types;

import com.elverel.sos.Type;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/** Stand-in (stubs/sos-types) for the object store type "flow_thumbnail". */
public class FlowThumbnailType extends Type {
    public FlowThumbnailType(ProxyClientFactory proxyClientFactory) {
        super("flow_thumbnail");
    }
}
