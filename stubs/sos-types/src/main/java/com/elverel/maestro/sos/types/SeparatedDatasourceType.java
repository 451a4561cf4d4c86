package com.elverel.maestro.sos.types;

import com.elverel.sos.Type;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/** Stand-in (stubs/sos-types) for the object store type "separated_datasource". */
public class SeparatedDatasourceType extends Type {
    public SeparatedDatasourceType(ProxyClientFactory proxyClientFactory) {
        super("separated_datasource");
    }
}
