/*
 * Merges the instances of every registered ServiceRegistry into one view keyed by service name,
 * and answers lookups from that view without locking. Refresh fetches each registry in
 * registration order, builds a new view and swaps it in whole. When asked, it then tells the
 * watchers whose part changed. register, refresh, start and close share the object's lock, while
 * watcher registration uses concurrent collections instead.
 */
package com.elverel.service.discovery;

import com.vallalor.service.discovery.IServiceClusterWatcher;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.vallalor.service.discovery.IServiceHostWatcher;
import com.vallalor.service.discovery.IServiceInstanceWatcher;
import com.vallalor.service.discovery.IServiceWatcher;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Discovery over registered service registries. Lookups answer from the view built by the last
 * refresh; start() refreshes every REFRESH_SECONDS on a daemon thread until close().
 */
public class ServiceDiscoveryClient implements IServiceDiscoveryClient, AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDiscoveryClient.class);
    /**
     * Used as both the initial delay and the delay between runs, so the first scheduled refresh
     * comes ten seconds after start. Callers that need a view sooner call refresh themselves.
     */
    static final long REFRESH_SECONDS = 10;

    /** Registry to the service name it is registered under (null: the names it gives). */
    private final Map<ServiceRegistry, String> m_registries = new LinkedHashMap<>();
    /**
     * Replaced whole by each refresh, never changed in place. It holds an unmodifiable map of
     * immutable lists.
     */
    private volatile Map<String, List<ServiceInstanceInfo>> m_instancesByService = Collections.emptyMap();

    /**
     * Copy-on-write lists let watchers register or unregister while a notification is iterating,
     * without taking the lock.
     */
    private final List<IServiceWatcher> m_serviceWatchers = new CopyOnWriteArrayList<>();
    /**
     * Lists stay in the map after their last watcher is removed.
     */
    private final Map<String, List<IServiceInstanceWatcher>> m_instanceWatchers = new ConcurrentHashMap<>();
    private final List<IServiceClusterWatcher> m_clusterWatchers = new CopyOnWriteArrayList<>();
    private final List<IServiceHostWatcher> m_hostWatchers = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService m_refresher;

    /**
     * @param serviceName if not null, every instance of the registry is served as an instance of
     *                    this service
     */
    public synchronized void register(ServiceRegistry registry, String serviceName) {
        // Registering the same registry again replaces its service name rather than adding it
        // twice.
        m_registries.put(registry, serviceName);
    }

    /**
     * Fetches every registry and rebuilds the view. With notifyWatchers, the watchers whose part of
     * the view changed are told.
     */
    public synchronized void refresh(boolean notifyWatchers) {
        // The view is built aside, so an exception from any fetch leaves both the published view
        // and the watchers untouched.
        Map<String, List<ServiceInstanceInfo>> next = new LinkedHashMap<>();
        m_registries.forEach((registry, serviceName) -> {
            registry.fetch();
            for (ServiceInstanceInfo instance : registry.getInstances()) {
                // Example: an entry with no service field, registered under "pgsql", is rebuilt
                // with service "pgsql". With a null name the registry's own names are kept.
                ServiceInstanceInfo info = serviceName == null
                        ? instance : new ServiceInstanceInfo.Builder(instance).service(serviceName).build();
                next.computeIfAbsent(info.getService(), k -> new java.util.ArrayList<>()).add(info);
            }
        });
        // Freezing the lists lets readers share them and gives the next refresh a stable value to
        // compare against.
        next.replaceAll((k, v) -> List.copyOf(v));
        Map<String, List<ServiceInstanceInfo>> previous = m_instancesByService;
        m_instancesByService = Collections.unmodifiableMap(next);
        // Map equality compares each service's list in order, so a mere reordering of instances
        // counts as a change. Watchers run on the refreshing thread while the lock is held.
        if (notifyWatchers && !previous.equals(next)) {
            notifyWatchers(previous, next);
        }
    }

    public synchronized void start() {
        // Every call starts every registry registered so far, including ones already started.
        for (ServiceRegistry registry : m_registries.keySet()) {
            registry.start();
        }
        // Only the first start, or the first after close, creates the scheduler.
        if (m_refresher == null) {
            m_refresher = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "service-discovery-refresh");
                t.setDaemon(true);
                return t;
            });
            // A task that throws stops its schedule, which is why the scheduled task is the
            // exception-catching refreshQuietly.
            m_refresher.scheduleWithFixedDelay(this::refreshQuietly, REFRESH_SECONDS, REFRESH_SECONDS, TimeUnit.SECONDS);
        }
    }

    @Override
    public synchronized void close() {
        if (m_refresher != null) {
            // Interrupts a refresh in progress. Clearing the field lets a later start schedule
            // again.
            m_refresher.shutdownNow();
            m_refresher = null;
        }
    }

    private void refreshQuietly() {
        try {
            refresh(true);
        } catch (RuntimeException e) {
            LOGGER.warn("Service registry refresh failed; keeping the previous view: {}", e.getMessage());
        }
    }

    private void notifyWatchers(Map<String, List<ServiceInstanceInfo>> previous, Map<String, List<ServiceInstanceInfo>> next) {
        // Service watchers hear only of services appearing or vanishing, not of changes to their
        // instances.
        if (!previous.keySet().equals(next.keySet())) {
            Set<ServiceInfo> services = findServices();
            m_serviceWatchers.forEach(w -> w.servicesChanged(services));
        }
        m_instanceWatchers.forEach((service, watchers) -> {
            // A service absent from both views gives null on each side, so its watchers are not
            // called. A service that disappears gives them an empty list.
            if (!Objects.equals(previous.get(service), next.get(service))) {
                List<ServiceInstanceInfo> instances = findInstances(service);
                watchers.forEach(w -> w.instancesChanged(service, instances));
            }
        });
        // Called on every notification, that is whenever any part of the view changed.
        m_clusterWatchers.forEach(w -> w.clusterChanged(next));
        Set<String> previousHosts = hosts(previous);
        Set<String> nextHosts = hosts(next);
        if (!previousHosts.equals(nextHosts)) {
            m_hostWatchers.forEach(w -> w.hostsChanged(nextHosts));
        }
    }

    private static Set<String> hosts(Map<String, List<ServiceInstanceInfo>> view) {
        return view.values().stream().flatMap(List::stream).map(ServiceInstanceInfo::getHost)
                   .collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public Set<ServiceInfo> findServices() {
        return m_instancesByService.keySet().stream().map(ServiceInfo::new).collect(Collectors.toSet());
    }

    @Override
    public List<ServiceInstanceInfo> findInstances(String serviceName) {
        // An unknown service gives an empty list, never null.
        return m_instancesByService.getOrDefault(serviceName, Collections.emptyList());
    }

    @Override
    public void register(IServiceWatcher watcher) {
        m_serviceWatchers.add(watcher);
    }

    @Override
    public void unregister(IServiceWatcher watcher) {
        m_serviceWatchers.remove(watcher);
    }

    @Override
    public void register(IServiceInstanceWatcher instanceWatcher, String serviceName) {
        // ConcurrentHashMap's computeIfAbsent is atomic, so concurrent first registrations for one
        // service share a single list.
        m_instanceWatchers.computeIfAbsent(serviceName, k -> new CopyOnWriteArrayList<>()).add(instanceWatcher);
    }

    @Override
    public void unregister(IServiceInstanceWatcher instanceWatcher, String serviceName) {
        List<IServiceInstanceWatcher> watchers = m_instanceWatchers.get(serviceName);
        if (watchers != null) {
            watchers.remove(instanceWatcher);
        }
    }

    @Override
    public void register(IServiceClusterWatcher clusterWatcher) {
        m_clusterWatchers.add(clusterWatcher);
    }

    @Override
    public void unregister(IServiceClusterWatcher clusterWatcher) {
        m_clusterWatchers.remove(clusterWatcher);
    }

    @Override
    public void register(IServiceHostWatcher hostWatcher) {
        m_hostWatchers.add(hostWatcher);
    }

    @Override
    public void unregister(IServiceHostWatcher hostWatcher) {
        m_hostWatchers.remove(hostWatcher);
    }
}
