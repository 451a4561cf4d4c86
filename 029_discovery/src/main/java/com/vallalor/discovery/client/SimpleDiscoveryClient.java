/*
 * Abstract base for discovery clients that only answer queries. Every watcher register and
 * unregister overload throws OperationNotImplementedException marked with ErrorSource.System, and
 * findServices and findInstances are left to subclasses. A caller that tries to subscribe to
 * changes therefore gets an error, not notifications.
 */
package com.vallalor.discovery.client;

import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationNotImplementedException;
import com.vallalor.service.discovery.IServiceClusterWatcher;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.vallalor.service.discovery.IServiceHostWatcher;
import com.vallalor.service.discovery.IServiceInstanceWatcher;
import com.vallalor.service.discovery.IServiceWatcher;

public abstract class SimpleDiscoveryClient implements IServiceDiscoveryClient {
    @Override
    public void register( IServiceWatcher watcher ) {
        // A new exception is built on each call. No overload here reads its watcher argument, so a
        // null watcher is rejected in the same way as any other.
        throw new OperationNotImplementedException.Builder().withErrorSource( ErrorSource.System ).build();
    }

    @Override
    public void unregister( IServiceWatcher watcher ) {
        throw new OperationNotImplementedException.Builder().withErrorSource( ErrorSource.System ).build();
    }

    /**
     * The per-service overloads also ignore serviceName, and no watcher is stored anywhere.
     */
    @Override
    public void register( IServiceInstanceWatcher instanceWatcher, String serviceName ) {
        throw new OperationNotImplementedException.Builder().withErrorSource( ErrorSource.System ).build();
    }

    @Override
    public void unregister( IServiceInstanceWatcher instanceWatcher, String serviceName ) {
        throw new OperationNotImplementedException.Builder().withErrorSource( ErrorSource.System ).build();
    }

    /**
     * Cluster and host watchers get the same treatment, so a subclass that wants to support one
     * must override its register and unregister pair.
     */
    @Override
    public void register( IServiceClusterWatcher clusterWatcher ) {
        throw new OperationNotImplementedException.Builder().withErrorSource( ErrorSource.System ).build();
    }

    @Override
    public void unregister( IServiceClusterWatcher clusterWatcher ) {
        throw new OperationNotImplementedException.Builder().withErrorSource( ErrorSource.System ).build();
    }

    @Override
    public void register( IServiceHostWatcher hostWatcher ) {
        throw new OperationNotImplementedException.Builder().withErrorSource( ErrorSource.System ).build();
    }

    @Override
    public void unregister( IServiceHostWatcher hostWatcher ) {
        throw new OperationNotImplementedException.Builder().withErrorSource( ErrorSource.System ).build();
    }
}
