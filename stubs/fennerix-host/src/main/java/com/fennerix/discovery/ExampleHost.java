/*
 * Example host standing in for the discovery engine's scheduler. It loads a probe by class name,
 * gives it a target and a key credential, tests the credential, runs the probe and then each
 * target the probe found, and prints the results and the model elements.
 *
 * java com.fennerix.discovery.ExampleHost PROBE_CLASS TARGET|- KEY_ID SECRET_KEY [STORAGE_FOLDER]
 * ("-" runs the probe with NoTarget, so it fans out.)
 */
package com.fennerix.discovery;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.discovery.cred.Credential;
import com.fennerix.discovery.cred.KeyCredential;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExampleHost {

    final Path storage;
    final List<Credential> credentials;
    final Map<String, Object> caches = new ConcurrentHashMap<>();
    final List<SpecifiedTarget> found = new CopyOnWriteArrayList<>();
    volatile boolean aborted;

    public ExampleHost(Path storage, Credential... credentials) {
        this.storage = storage;
        this.credentials = Arrays.asList(credentials);
    }

    public AbstractProbe probe(String probeClass, Target target) throws ReflectiveOperationException {
        AbstractProbe probe = (AbstractProbe) Class.forName(probeClass).getDeclaredConstructor().newInstance();
        probe.host = this;
        probe.target = target;
        return probe;
    }

    /** Targets found so far, in the order the probes reported them. */
    public List<SpecifiedTarget> foundTargets() {
        return new ArrayList<>(found);
    }

    public void abort() {
        aborted = true;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: ExampleHost PROBE_CLASS TARGET|- KEY_ID SECRET_KEY [STORAGE_FOLDER]");
            System.exit(2);
        }
        ExampleHost host = new ExampleHost(Path.of(args.length > 4 ? args[4] : "probe-storage"),
                new KeyCredential(args[2], args[3]));
        Target target = "-".equals(args[1]) ? NoTarget.INSTANCE : new Target(args[1]);
        AbstractProbe probe = host.probe(args[0], target);
        if (probe instanceof CredentialTester) {
            System.out.println("credential test: " + ((CredentialTester) probe).testCredential(host.credentials.get(0), target));
        }
        print(target, probe.call());
        for (SpecifiedTarget t : host.foundTargets()) {
            print(t, host.probe(args[0], t).call());
        }
    }

    private static void print(Target target, ProbeResult result) {
        System.out.println("target " + target + ": " + result.getStatus() + (result.getMessage() != null ? " " + result.getMessage() : ""));
        if (result.getModel() != null) {
            for (ManagedElement e : result.getModel().getElements()) {
                System.out.println("  " + e.getClass().getSimpleName() + " " + e.getInstanceID()
                        + (e.getName() != null ? " name=" + e.getName() : "") + " " + e.getCustomAttributes()
                        + " associations=" + e.getAssociations().size());
            }
        }
    }
}
