package com.elverel.maestro.sos.types;

import com.elverel.sos.Type;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/** Stand-in (stubs/sos-types) for the object store type "extract". */
public class ExtractType extends Type {
    public ExtractType(ProxyClientFactory proxyClientFactory) {
        super("extract");
    }
}
