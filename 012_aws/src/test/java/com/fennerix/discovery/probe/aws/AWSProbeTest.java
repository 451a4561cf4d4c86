package com.fennerix.discovery.probe.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennerix.cim.core.collection.ConcreteCollection;
import com.fennerix.cim.core.coreelements.ConcreteJob;
import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.cim.core.storageextent.StorageExtent;
import com.fennerix.cim.core.virtualization.VirtualSystemManagementService;
import com.fennerix.cim.device.storageextents.LogicalDisk;
import com.fennerix.cim.network.protocolendpoints.LANEndpoint;
import com.fennerix.cim.network.systems.Network;
import com.fennerix.cim.system.fileelements.Directory;
import com.fennerix.cim.system.fileelements.RemoteFileSystem;
import com.fennerix.cim.system.systemelements.VirtualComputerSystem;
import com.fennerix.cim.user.account.Account;
import com.fennerix.discovery.CredentialTestResult;
import com.fennerix.discovery.ExampleHost;
import com.fennerix.discovery.NoTarget;
import com.fennerix.discovery.ProbeResult;
import com.fennerix.discovery.SpecifiedTarget;
import com.fennerix.discovery.Target;
import com.fennerix.discovery.cred.Credential;
import com.fennerix.discovery.cred.KeyCredential;
import com.fennerix.model.CachingModelInstanceImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.awscloud.AwsCloud;

/** The probe's jobs, run as the engine runs them (ExampleHost), against the local AWS stand-in. */
class AWSProbeTest {

    static final KeyCredential GOOD = new KeyCredential("AKIAEXAMPLEDISCOVERY", "example/SecretKey/for+the+stand-in");
    static final String PROBE = AWSProbe.class.getName();

    @TempDir
    Path storage;
    AwsCloud cloud;

    @BeforeEach
    void startCloud() throws Exception {
        cloud = AwsCloud.start(0, null);
        System.setProperty("aws.endpointUrl", cloud.url());
    }

    @AfterEach
    void stopCloud() {
        if (cloud != null) {
            cloud.close();
        }
        System.clearProperty("aws.endpointUrl");
    }

    private CredentialTestResult test(Credential cred) throws Exception {
        ExampleHost host = new ExampleHost(storage, cred);
        return ((AWSProbe) host.probe(PROBE, new Target("eu-west-1"))).testCredential(cred, new Target("eu-west-1"));
    }

    @Test
    void testsCredentials() throws Exception {
        CredentialTestResult ok = test(GOOD);
        assertEquals(CredentialTestResult.Result.OK, ok.getResult());
        assertEquals("EC2: OK (S3: OK) (IAM: OK)", ok.getMessage());

        CredentialTestResult wrongSecret = test(new KeyCredential(GOOD.getKeyId(), "not-the-secret"));
        assertEquals(CredentialTestResult.Result.ACCESS_DENIED, wrongSecret.getResult());
        assertEquals(CredentialTestResult.Result.ACCESS_DENIED, test(new KeyCredential("AKIAUNKNOWN", "x")).getResult());
        assertEquals(CredentialTestResult.Result.WRONG_TYPE, test(new Credential() { }).getResult());

        cloud.close();
        cloud = null;
        assertEquals(CredentialTestResult.Result.ERROR, test(GOOD).getResult());
    }

    private static <T extends ManagedElement> T element(CachingModelInstanceImpl m, Class<T> type, String id) {
        T e = m.getElement(type, id);
        assertNotNull(e, type.getSimpleName() + " " + id);
        return e;
    }

    @Test
    void discoversARegionIntoTheModel() throws Exception {
        // the bucket carries a second tag
        cloud.close();
        String world = new String(AwsCloud.class.getResourceAsStream("/aws-world.json").readAllBytes(), StandardCharsets.UTF_8)
                .replace("[{\"key\": \"team\", \"value\": \"ops\"}]", "[{\"key\": \"team\", \"value\": \"ops\"}, {\"key\": \"cost\", \"value\": \"shared\"}]");
        cloud = AwsCloud.start(0, new ByteArrayInputStream(world.getBytes(StandardCharsets.UTF_8)));
        System.setProperty("aws.endpointUrl", cloud.url());
        ProbeResult result = new ExampleHost(storage, GOOD).probe(PROBE, new Target("eu-west-1")).call();
        assertEquals(ProbeResult.Status.OK, result.getStatus(), result.getMessage());
        CachingModelInstanceImpl m = result.getModel();

        VirtualSystemManagementService account = element(m, VirtualSystemManagementService.class, "AWSAccount.123456789012");
        assertEquals("example-corp", account.getCaption());

        VirtualComputerSystem web = element(m, VirtualComputerSystem.class, "i-0web1");
        assertEquals("web-1", web.getName());
        assertEquals(0.0114, web.getCustomAttribute("price"));
        assertEquals("203.0.113.10", web.getCustomAttribute("publicIP"));
        assertEquals(List.of("env=prod"), web.getCustomAttribute("taglist"));
        assertEquals(List.of(0x0B), web.getProperty("OperationalStatus"));
        VirtualComputerSystem db = element(m, VirtualComputerSystem.class, "i-0db1");
        assertEquals("User initiated shutdown", db.getCustomAttribute("stateTransitionReason"));
        assertEquals("2024-05-01 10:00:00 GMT", db.getCustomAttribute("stateTransitionDate"));
        element(m, ConcreteJob.class, "i-0web1-job_system-reboot-2024-06-01T02:00:00.000Z-2024-06-01T04:00:00.000Z");
        assertEquals("0a:1b:2c:3d:4e:01", element(m, LANEndpoint.class, "LANEndpoint_i-0web1_eni-0web1").getProperty("MACAddress"));

        LogicalDisk root = element(m, LogicalDisk.class, "vol-0web1");
        assertEquals(8L * 1024 * 1024 * 1024, root.getProperty("NumberOfBlocks"));
        assertEquals("/dev/xvda", root.getCustomAttribute("exposedAs"));
        assertEquals("web-1 nightly", element(m, StorageExtent.class, "snap-0web1").getName());
        assertNull(m.getElement(StorageExtent.class, "snap-0public"), "snapshots of other owners are not listed");

        Network vpc = element(m, Network.class, "AWSVPC.vpc-0a1b2c3d");
        assertEquals("main", vpc.getName());
        assertEquals(true, vpc.getCustomAttribute("enableDnsSupport"));
        assertEquals(List.of("22", "8000-8080"), element(m, ConcreteCollection.class, "sg-0web").getCustomAttribute("tcpPorts"));
        assertNull(m.getElement(ConcreteCollection.class, "sg-0unused"));

        RemoteFileSystem bucket = element(m, RemoteFileSystem.class, "example-logs-eu_1643702400000");
        assertEquals("Enabled", bucket.getCustomAttribute("versioning"));
        assertEquals("example-owner", bucket.getCustomAttribute("owner"));
        assertEquals(List.of("team=ops", "cost=shared"), bucket.getCustomAttribute("taglist"));
        // five objects over three pages of two
        assertEquals(300L, element(m, Directory.class, "example-logs-eu_1643702400000_/logs").getCustomAttribute("totalSize"));
        assertEquals(55L, element(m, Directory.class, "example-logs-eu_1643702400000_/").getCustomAttribute("totalSize"));
        List<String> accounts = m.getElements().stream().filter(e -> e instanceof Account).map(ManagedElement::getName)
                .collect(Collectors.toList());
        assertEquals(List.of("example-owner", "auditor"), accounts, "group grantees are skipped");
        assertTrue(m.getElements().stream().noneMatch(e -> e.getName() != null && e.getName().equals("example-data-us")),
                "a bucket of another region is left to that region's run");
    }

    @Test
    void replaysTheSavedCacheWithoutTheEndpoints() throws Exception {
        ExampleHost host = new ExampleHost(storage, GOOD);
        ProbeResult recorded = host.probe(PROBE, new Target("ec2.us-east-1.amazonaws.com")).call();
        cloud.close();
        cloud = null;
        ProbeResult replayed = host.probe(PROBE, new Target("ec2.us-east-1.amazonaws.com")).call();

        assertEquals(ProbeResult.Status.OK, replayed.getStatus(), replayed.getMessage());
        assertEquals(ids(recorded.getModel()), ids(replayed.getModel()));
        VirtualComputerSystem vm = element(replayed.getModel(), VirtualComputerSystem.class, "i-0use1");
        assertEquals(0.0104, vm.getCustomAttribute("price"));
        element(replayed.getModel(), RemoteFileSystem.class, "example-data-us_1683356889000");

        ProbeResult otherTarget = host.probe(PROBE, new Target("eu-west-1")).call();
        assertEquals(ProbeResult.Status.EXCEPTION, otherTarget.getStatus(), "another target has no cache to replay");
    }

    @Test
    void anAbortedRunEndsInterrupted() throws Exception {
        ExampleHost host = new ExampleHost(storage, GOOD);
        host.abort();
        assertThrows(InterruptedException.class, host.probe(PROBE, new Target("eu-west-1"))::call);
    }

    private static List<String> ids(CachingModelInstanceImpl m) {
        return m.getElements().stream().map(e -> e.getClass().getSimpleName() + ":" + e.getInstanceID()).collect(Collectors.toList());
    }

    @Test
    void fansOutOneTargetPerStandardRegion() throws Exception {
        ExampleHost host = new ExampleHost(storage, GOOD);
        assertEquals(ProbeResult.Status.OK, host.probe(PROBE, NoTarget.INSTANCE).call().getStatus());

        List<SpecifiedTarget> found = host.foundTargets();
        List<String> addresses = found.stream().map(Target::getAddress).collect(Collectors.toList());
        assertTrue(addresses.contains("ec2.eu-west-1.amazonaws.com"), addresses.toString());
        assertFalse(addresses.contains("ec2.us-gov-west-1.amazonaws.com"));
        assertTrue(addresses.stream().noneMatch(a -> a.contains("us-iso-east-1") || a.equals("ec2.amazonaws.com")), addresses.toString());
        assertTrue(found.stream().allMatch(t -> t.getCredential() == GOOD && "AWS".equals(t.getPlatformName())));

        ProbeResult child = host.probe(PROBE, found.get(addresses.indexOf("ec2.eu-west-1.amazonaws.com"))).call();
        assertNotNull(child.getModel().getElement(VirtualComputerSystem.class, "i-0web1"));
    }
}
