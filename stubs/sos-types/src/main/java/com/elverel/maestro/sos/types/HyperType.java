package com.elverel.maestro.sos.types;

import com.elverel.sos.Type;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/** Stand-in (stubs/sos-types) for the object store type "hyper". */
public class HyperType extends Type {
    public HyperType(ProxyClientFactory proxyClientFactory) {
        super("hyper");
    }
}
