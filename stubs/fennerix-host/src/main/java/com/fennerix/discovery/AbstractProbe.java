/*
 * Stand-in for the discovery engine's AbstractProbe: the base of a probe plug-in. The engine (here
 * ExampleHost) creates the probe, gives it its target, and answers what the probe asks: the
 * credentials, storage, cache and abort flag; it collects the targets the probe finds.
 */
package com.fennerix.discovery;

import com.fennerix.discovery.cred.Credential;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class AbstractProbe implements Callable<ProbeResult> {

    ExampleHost host;
    Target target;
    private volatile double progress;

    protected Target getTarget() {
        return target;
    }

    protected <T extends Credential> List<T> getCredentials(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Credential c : host.credentials) {
            if (type.isInstance(c)) {
                result.add(type.cast(c));
            }
        }
        return result;
    }

    protected void progress(double percent) {
        progress = percent;
    }

    public double getProgress() {
        return progress;
    }

    protected void foundTarget(SpecifiedTarget found, String comment, Option[] options) {
        host.found.add(found);
    }

    protected boolean aborted() {
        return host.aborted;
    }

    /** The cache this probe saved for its target under key, or null. */
    protected <T> T loadCache(Class<T> type, String key) {
        return type.cast(host.caches.get(cacheKey(key)));
    }

    protected void saveCache(Object cache, String key) {
        host.caches.put(cacheKey(key), cache);
    }

    private String cacheKey(String key) {
        return getClass().getName() + "|" + target.getAddress() + "|" + key;
    }

    protected ProbeStorage getProbeStorage(String name) {
        return new ProbeStorage(host.storage.resolve(getPlatformName()).resolve(name));
    }

    /** The platform a probe class serves: its simple name less "Probe", e.g. "AWS". */
    protected String getPlatformName() {
        return getClass().getSimpleName().replaceFirst("Probe$", "");
    }
}
