/*
 * Discovers the AWS resources of one region and turns them into a linked model of virtual systems,
 * disks, snapshots, networks, security groups, S3 buckets and account elements. When the probe has
 * no target, call() only fans out one target per EC2 regional endpoint. For a given target it
 * first fills an AWSCache by running fetch tasks through clients in RECORD mode, saves that cache,
 * and then builds the model through clients over the same cache in REPLAY mode. The interrupted
 * flag carries an abort from fetchData back to call(), and getLocation keeps one shared region
 * Location for every element it places. testCredential checks a key on its own, against a fixed
 * region.
 */
package com.fennerix.discovery.probe.aws;

import com.fennerix.cim.core.collection.ConcreteCollection;
import com.fennerix.cim.core.coreelements.ConcreteJob;
import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.cim.core.physical.Location;
import com.fennerix.cim.core.resource.ResourceAllocationSettingData;
import com.fennerix.cim.core.storageextent.StorageExtent;
import com.fennerix.cim.core.virtualization.VirtualSystemManagementService;
import com.fennerix.cim.device.ports.EthernetPort;
import com.fennerix.cim.device.storageextents.LogicalDisk;
import com.fennerix.cim.device.storageservices.StorageSynchronized;
import com.fennerix.cim.metrics.basemetric.BaseMetricDefinition;
import com.fennerix.cim.metrics.basemetric.BaseMetricValue;
import com.fennerix.cim.network.protocolendpoints.IPProtocolEndpoint;
import com.fennerix.cim.network.protocolendpoints.LANEndpoint;
import com.fennerix.cim.network.systems.Network;
import com.fennerix.cim.system.fileelements.Directory;
import com.fennerix.cim.system.fileelements.RemoteFileSystem;
import com.fennerix.cim.system.logs.MessageLog;
import com.fennerix.cim.system.systemelements.VirtualComputerSystem;
import com.fennerix.cim.system.systemelements.VirtualSystemSettingData;
import com.fennerix.cim.user.account.Account;
import com.fennerix.cim.user.privilege.AuthorizedPrivilege;
import com.fennerix.discovery.AbstractProbe;
import com.fennerix.discovery.CredentialTestResult;
import com.fennerix.discovery.CredentialTester;
import com.fennerix.discovery.NoTarget;
import com.fennerix.discovery.Option;
import com.fennerix.discovery.ProbeResult;
import com.fennerix.discovery.ProbeResult.Status;
import com.fennerix.discovery.SpecifiedTarget;
import com.fennerix.discovery.Target;
import com.fennerix.discovery.cred.Credential;
import com.fennerix.discovery.cred.KeyCredential;
import com.fennerix.discovery.probe.aws.cache.CachingHttpClient;
import com.fennerix.discovery.probe.aws.client.AWSClient;
import com.fennerix.discovery.probe.aws.client.EC2;
import com.fennerix.discovery.probe.aws.client.IAM;
import com.fennerix.discovery.probe.aws.client.S3;
import com.fennerix.discovery.probe.aws.fetch.FetchTask;
import com.fennerix.discovery.probe.aws.fetch.ec2.InstanceStatuses;
import com.fennerix.discovery.probe.aws.fetch.ec2.InstanceTypes;
import com.fennerix.discovery.probe.aws.fetch.ec2.Instances;
import com.fennerix.discovery.probe.aws.fetch.ec2.Misc;
import com.fennerix.discovery.probe.aws.fetch.ec2.NetworkInterfaces;
import com.fennerix.discovery.probe.aws.fetch.ec2.ReservedInstancesTask;
import com.fennerix.discovery.probe.aws.fetch.ec2.Snapshots;
import com.fennerix.discovery.probe.aws.fetch.ec2.VolumeStatus;
import com.fennerix.discovery.probe.aws.fetch.ec2.Volumes;
import com.fennerix.discovery.probe.aws.fetch.ec2.Vpcs;
import com.fennerix.discovery.probe.aws.fetch.iam.IAMData;
import com.fennerix.discovery.probe.aws.fetch.s3.S3BucketsTask;
import com.fennerix.discovery.probe.aws.pricing.PricingManager;
import com.fennerix.logging.LogBuilder;
import com.fennerix.logging.Logger;
import com.fennerix.logging.LoggerFactory;
import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;
import com.fennerix.model.ModelUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import software.amazon.awssdk.awscore.exception.AwsErrorDetails;
import software.amazon.awssdk.awscore.exception.AwsServiceException;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.regions.ServiceMetadata;
import software.amazon.awssdk.services.ec2.model.Address;
import software.amazon.awssdk.services.ec2.model.DescribeVpcAttributeResponse;
import software.amazon.awssdk.services.ec2.model.GroupIdentifier;
import software.amazon.awssdk.services.ec2.model.Instance;
import software.amazon.awssdk.services.ec2.model.InstanceNetworkInterface;
import software.amazon.awssdk.services.ec2.model.InstanceStatus;
import software.amazon.awssdk.services.ec2.model.InstanceStatusEvent;
import software.amazon.awssdk.services.ec2.model.InstanceType;
import software.amazon.awssdk.services.ec2.model.InstanceTypeInfo;
import software.amazon.awssdk.services.ec2.model.IpPermission;
import software.amazon.awssdk.services.ec2.model.NetworkInterface;
import software.amazon.awssdk.services.ec2.model.NetworkInterfacePrivateIpAddress;
import software.amazon.awssdk.services.ec2.model.Reservation;
import software.amazon.awssdk.services.ec2.model.ReservedInstances;
import software.amazon.awssdk.services.ec2.model.SecurityGroup;
import software.amazon.awssdk.services.ec2.model.Snapshot;
import software.amazon.awssdk.services.ec2.model.Tag;
import software.amazon.awssdk.services.ec2.model.Volume;
import software.amazon.awssdk.services.ec2.model.VolumeAttachment;
import software.amazon.awssdk.services.ec2.model.VolumeStatusEvent;
import software.amazon.awssdk.services.ec2.model.VolumeStatusItem;
import software.amazon.awssdk.services.ec2.model.Vpc;
import software.amazon.awssdk.services.iam.model.GetUserResponse;
import software.amazon.awssdk.services.s3.model.Bucket;
import software.amazon.awssdk.services.s3.model.GetBucketAclResponse;
import software.amazon.awssdk.services.s3.model.GetBucketLocationResponse;
import software.amazon.awssdk.services.s3.model.GetBucketLoggingResponse;
import software.amazon.awssdk.services.s3.model.GetBucketNotificationConfigurationResponse;
import software.amazon.awssdk.services.s3.model.GetBucketTaggingResponse;
import software.amazon.awssdk.services.s3.model.GetBucketVersioningResponse;
import software.amazon.awssdk.services.s3.model.GetBucketWebsiteResponse;
import software.amazon.awssdk.services.s3.model.Grant;
import software.amazon.awssdk.services.s3.model.Grantee;
import software.amazon.awssdk.services.s3.model.Permission;
import software.amazon.awssdk.services.s3.model.RedirectAllRequestsTo;
import software.amazon.awssdk.services.s3.model.S3Object;
import software.amazon.awssdk.services.s3.model.TopicConfiguration;
import software.amazon.awssdk.services.s3.model.Type;

/**
 * Probe for AWS accounts that also acts as the credential tester. It accepts KeyCredential only;
 * any other credential type is rejected by testCredential and fails the cast in call().
 */
public class AWSProbe extends AbstractProbe implements CredentialTester {

    private static final Logger log = LoggerFactory.getLogger(AWSProbe.class);
    /**
     * Set by fetchData when the probe is aborted between fetch tasks. call() resets it before
     * fetching and reads it afterwards to raise InterruptedException once the partial cache has
     * been saved.
     */
    private boolean interrupted;
    /**
     * Region Location created lazily by getLocation on its first call and returned by every later
     * call, so all elements placed in the region share one Location.
     */
    private Location location;
    /**
     * Regions left out when call() fans out regional endpoints for a probe without a target.
     * Global regions are skipped separately through isGlobalRegion.
     */
    private static final Set<Region> ignoredRegions = new HashSet<>();

    static {
        // The ISO and GovCloud partitions (global entries and regional ones) are listed one by
        // one, so a region from these partitions that is not listed here is still probed.
        ignoredRegions.add(Region.AWS_ISO_B_GLOBAL);
        ignoredRegions.add(Region.AWS_ISO_GLOBAL);
        ignoredRegions.add(Region.US_ISO_EAST_1);
        ignoredRegions.add(Region.US_ISO_WEST_1);
        ignoredRegions.add(Region.US_ISOB_EAST_1);
        ignoredRegions.add(Region.AWS_US_GOV_GLOBAL);
        ignoredRegions.add(Region.US_GOV_EAST_1);
        ignoredRegions.add(Region.US_GOV_WEST_1);
    }

    /**
     * Tests a key by connecting to EC2, S3 and IAM in EU_WEST_1; the target argument is not used.
     * Only the EC2 outcome decides the result: OK when EC2 is reachable, ACCESS_DENIED on
     * NO_VALID_CREDENTIALS, ERROR on EXCEPTION, and FAILED for any other status. The S3 and IAM
     * statuses are only appended to the message, e.g. "EC2: OK (S3: OK) (IAM:
     * NO_VALID_CREDENTIALS: <message>)".
     */
    @Override
    public CredentialTestResult testCredential(Credential cred, Target target) {
        // A wrong credential type returns at once, before any client is built or any network call
        // is made.
        if (!(cred instanceof KeyCredential)) {
            return new CredentialTestResult(CredentialTestResult.Result.WRONG_TYPE, "Expected credentials of type KeyCredential");
        }
        KeyCredential keyCred = (KeyCredential) cred;

        // Use some region to test credentials.
        AWSCache cache = new AWSCache();
        // A region must be set on the cache before clients are built from it. Any enabled
        // commercial region would serve, since only access is tested here.
        cache.setRegion(Region.EU_WEST_1.id());

        // Three separate builders share one cache in RECORD mode. The cache is never saved here,
        // so whatever it records during the test is dropped when the method returns.
        EC2 ec2 = new ClientBuilder(keyCred, cache, CachingHttpClient.Mode.RECORD).ec2();
        S3 s3 = new ClientBuilder(keyCred, cache, CachingHttpClient.Mode.RECORD).s3();
        IAM iam = new ClientBuilder(keyCred, cache, CachingHttpClient.Mode.RECORD).iam();

        // All three connections are tried, even when EC2 fails, so the message can report S3 and
        // IAM as well. connect never throws: each failure becomes an AuthResult.
        AuthResult ec2Result = connect(ec2);
        AuthResult s3Result = connect(s3);
        AuthResult iamResult = connect(iam);

        if (ec2Result.getStatus() == Status.OK) {
            String msg = "EC2: " + ec2Result.getMessage();
            // The service message follows a status only when that status is not OK, e.g. " (S3:
            // FAILED: <exception text>)".
            msg += " (S3: " + s3Result.getStatus() + (s3Result.getStatus() == Status.OK ? "" : ": " + s3Result.getMessage()) + ")";
            msg += " (IAM: " + iamResult.getStatus() + (iamResult.getStatus() == Status.OK ? "" : ": " + iamResult.getMessage()) + ")";
            return new CredentialTestResult(CredentialTestResult.Result.OK, msg);
        } else if (ec2Result.getStatus() == Status.NO_VALID_CREDENTIALS) {
            return new CredentialTestResult(CredentialTestResult.Result.ACCESS_DENIED, ec2Result.getMessage());
        } else if (ec2Result.getStatus() == Status.EXCEPTION) {
            return new CredentialTestResult(CredentialTestResult.Result.ERROR, ec2Result.getMessage());
        }
        // Reached only for statuses other than OK, NO_VALID_CREDENTIALS and EXCEPTION, which in
        // connect means the FAILED case.
        return new CredentialTestResult(CredentialTestResult.Result.FAILED, ec2Result.getMessage());
    }

    /**
     * Runs the probe in two modes. With NoTarget it only registers one SpecifiedTarget per
     * regional EC2 endpoint and returns OK, with no model. With a real target it loads the cache
     * saved under the target's hash, or records a new one by fetching. It then replays the cache
     * to build the model. Progress runs 0, then up to 90 during fetching, then 90 and 100 around
     * model building.
     */
    @Override
    public ProbeResult call() throws Exception {

        progress(0);

        KeyCredential keyCred = null;
        Region region = null;
        Target target = null;

        // A SpecifiedTarget carries its own credential, which is cast to KeyCredential. Otherwise
        // the first KeyCredential configured for the probe is used. keyCred stays null when there
        // is none, and it is then passed on to the client builders as null.
        if (getTarget() instanceof SpecifiedTarget) {
            target = ((SpecifiedTarget) getTarget()).getTarget();
            keyCred = (KeyCredential) ((SpecifiedTarget) getTarget()).getCredential();
        } else {
            target = getTarget();
            List<KeyCredential> credentials = getCredentials(KeyCredential.class);
            if (!credentials.isEmpty()) {
                keyCred = credentials.iterator().next();
            }
        }

        // The no-target case is a fan-out step: each region becomes its own probe target, and
        // every later run handles exactly one region.
        if (target.equals(NoTarget.INSTANCE)) {

            // Add all endpoints as additional targets

            for (Region r : Region.regions()) {
                if (ignoredRegions.contains(r) || r.isGlobalRegion()) {
                    continue;
                }

                String serviceEndpoint = ServiceMetadata.of("ec2").endpointFor(r).toString();

                Target t = new Target(serviceEndpoint);
                // The same credential is attached to every fanned-out target, so each regional run
                // finds it through the SpecifiedTarget branch above.
                foundTarget(new SpecifiedTarget(t, getPlatformName(), false, keyCred, new Option[0]), null, new Option[0]);

            }

            // Nothing is fetched or modelled in this case, so the result carries no model.
            return new ProbeResult(Status.OK);
        }

        // Abort flag. The exception should be used for cleanly cancel a running process and still keep the cached data.
        interrupted = false;

        // The cache key is the hash code of the whole SpecifiedTarget as text. For any other
        // target the key stays null, and that null is passed to both loadCache and saveCache.
        String queryHash = null;
        if (getTarget() instanceof SpecifiedTarget) {
            queryHash = getTarget().hashCode() + "";
        }

        // When a saved cache exists, the whole fetch block is skipped and the model is built only
        // from that cache, with no connection test.
        AWSCache cache = loadCache(AWSCache.class, queryHash);
        if (cache == null) {

            // The region is the second dot-separated label of the address:
            // "ec2.eu-west-1.amazonaws.com" splits into five parts, so host[1] is "eu-west-1". An
            // address with no dot is taken as the region id itself.
            String[] host = target.getAddress().split("\\.");
            if (host.length < 2){
                region = Region.of(host[0]);
            } else {
                region = Region.of(host[1]);
            }

            // Guards the lookup above. Returning here leaves no cache saved for this target.
            if (region == null) {
                return new ProbeResult(Status.FAILED, "Could not translate target into AWS region");
            }

            cache = new AWSCache();
            cache.setRegion(region.id());

            // This builder's clients record the service responses into the fresh cache as the
            // fetch tasks run.
            ClientBuilder cb = new ClientBuilder(keyCred, cache, CachingHttpClient.Mode.RECORD);

            EC2 ec2 = cb.ec2();
            S3 s3 = cb.s3();
            IAM iam = cb.iam();

            // Only the EC2 connection is tested before fetching. A failed test returns its status
            // and message with no cache saved, so the next run tries again from scratch.
            AuthResult result = connect(ec2);
            if (result.getStatus() != Status.OK) {
                AWSProbe.log.debug("Connect failed for region '" + region.id() + ": " + result.getMessage());
                return new ProbeResult(result.getStatus(), result.getMessage());
            }

            // The finally block saves the cache whether fetching completes, is aborted or throws.
            // A later run with the same key then replays the partial data rather than fetching
            // again.
            try {
                fetchData(ec2, s3, iam, region, cache);

                // Thrown inside the try so the cache is saved first. The exception then leaves
                // call(), and no model is built for an aborted run.
                if (interrupted) {
                    throw new InterruptedException();
                }
            } finally {
                // Save in case of exceptions
                saveCache(cache, queryHash);
            }
        }

        // Fetching leaves progress at 90, so this also covers the path where the cache was loaded
        // and no fetching took place.
        progress(90);

        // Clients over the same cache in REPLAY mode. The model pass works from the data the fetch
        // pass filled and saved, or from the cache that was loaded.
        ClientBuilder cb = new ClientBuilder(keyCred, cache, CachingHttpClient.Mode.REPLAY);

        EC2 ec2 = cb.ec2();
        S3 s3 = cb.s3();
        IAM iam = cb.iam();

        // The model is created with false; that argument is passed through to the model
        // implementation unchanged.
        CachingModelInstanceImpl m = new CachingModelInstanceImpl(false);
        try {
            // Any exception from model building returns an error result. The partly built model is
            // discarded.
            populateModel(ec2, s3, iam, m, cache);
        } catch (Exception e) {
            AWSProbe.log.error("Caught exception while populating model ", e);
            return new ProbeResult(e);
        }

        progress(100);

        // The model has been assigned just above, so this test always passes. freeMemory runs
        // before the model is wrapped in the result.
        if (m != null) {
            m.freeMemory();
        }

        return new ProbeResult(m);
    }

    /**
     * Maps the outcome of one testAccess call to an AuthResult. OK on success.
     * NO_VALID_CREDENTIALS when the AWS error code contains "AuthFailure" or "403". FAILED for
     * other AWS service errors. EXCEPTION for anything else, such as a network failure.
     */
    private AuthResult connect(AWSClient client) {
        try {

            client.testAccess();

            return new AuthResult(Status.OK, "OK");

        } catch (AwsServiceException e) {
            // Missing error details leave the code as "", which matches neither test below. That
            // is why errorDetails can be dereferenced safely inside the branch.
            AwsErrorDetails errorDetails = e.awsErrorDetails();
            String code = "";
            if (errorDetails != null && errorDetails.errorCode() != null) {
                code = errorDetails.errorCode();
            }

            // This is a substring test on the code, so any code containing either text counts as a
            // credential failure. The message falls back to the whole details text when AWS sent
            // none.
            if (code.contains("AuthFailure") || code.contains("403")) {
                return new AuthResult(Status.NO_VALID_CREDENTIALS, (errorDetails.errorMessage() != null ? errorDetails.errorMessage() : errorDetails.toString()));
            }

            return new AuthResult(Status.FAILED, e.toString());

        } catch (Exception e) {
            // getMessage can be null here, and that null becomes the message of the result.
            return new AuthResult(Status.EXCEPTION, e.getMessage());
        }
    }

    /**
     * Runs every fetch task in a fixed order, so that their responses are recorded into the cache
     * behind the RECORD clients. A failing task is logged and skipped, and the next one still
     * runs. An abort stops the loop early and sets interrupted. After each task progress moves by
     * an equal share of 90.
     */
    private void fetchData(EC2 ec2, S3 s3, IAM iam, Region region, AWSCache cache) throws InterruptedException {

        long startTime = System.currentTimeMillis();

        // EC2 contributes ten tasks, S3 one and IAM one. A null client only drops its own tasks.
        List<FetchTask> tasks = new ArrayList<>();

        if (ec2 != null) {

            tasks.add(new InstanceTypes(ec2));
            tasks.add(new InstanceStatuses(ec2));
            tasks.add(new Instances(ec2));
            tasks.add(new NetworkInterfaces(ec2));
            tasks.add(new ReservedInstancesTask(ec2));
            tasks.add(new VolumeStatus(ec2));
            tasks.add(new Volumes(ec2));
            tasks.add(new Snapshots(ec2));
            tasks.add(new Vpcs(ec2));
            tasks.add(new Misc(ec2));
        }

        if (s3 != null) {
            tasks.add(new S3BucketsTask(s3, region));
        }

        if (iam != null) {
            tasks.add(new IAMData(iam));
        }

        double progressTick = 0.0;
        // With all three clients there are 12 tasks, so each adds 7.5 and the last brings progress
        // to 90. With no tasks the division gives infinity, but the loop never runs and so never
        // uses it.
        double progressTickAdder = 90.0 / tasks.size();

        for (FetchTask fetchTask : tasks) {

            // Flags the abort and returns. call() still saves whatever was recorded before the abort.
            if (aborted()) {
                log.warn("Fetching aborted");
                interrupted = true;
                return;
            }

            try {
                fetchTask.call();
            } catch (Exception e) {
                // A task error is only logged. The data of that task is missing from the cache,
                // and the model pass later sees it as empty or null through its ErrorHandler.
                new ErrorHandler().logError(fetchTask.toString(), e);
            }

            progressTick += progressTickAdder;
            progress(progressTick);
        }

        // Logs the time the whole fetch pass took, in milliseconds.
        LogBuilder logb = log.debugp("Fetching complete");
        logb.p("time", System.currentTimeMillis() - startTime);
        logb.log();

    }

    /**
     * Builds the model from the replayed EC2, S3 and IAM data in a fixed order: account,
     * unattached addresses, instance statuses and types, instances, reserved instances, volumes
     * with snapshots and status events, security groups, S3 buckets, and VPCs. Later steps rely on
     * maps filled by earlier ones. Volumes use instanceIdMap and security groups use smap, so the
     * instances must come first. Each lookup goes through the ErrorHandler, so a failed call is
     * meant to yield an empty list or null, and that part of the model is skipped.
     */
    private void populateModel(EC2 ec2, S3 s3, IAM iam, CachingModelInstanceImpl m, AWSCache cache) {

        // Mapping of management elements to AWS IDs
        Map<String, VirtualComputerSystem> instanceIdMap = new HashMap<>();
        // Volume event logs keyed by event id, so an event reported for several volumes becomes
        // one MessageLog linked to each of them.
        Map<String, MessageLog> logIdMap = new HashMap<>();
        // Addresses attached to an instance, keyed by instance id. They are read only by the
        // branch for instances without network interfaces, to detect an elastic IP.
        Map<String, Address> ipAddressMap = new HashMap<>();
        // Security group id mapped to the instances that belong to it. A group is modelled later
        // only when it has an entry here.
        Map<String, List<VirtualComputerSystem>> smap = new HashMap<>();
        Map<String, InstanceStatus> isMap = new HashMap<>();

        // S3 grantee id mapped to its Account, shared across all buckets so the same grantee
        // becomes one Account element.
        Map<String, Account> s3AccountMap = new HashMap<>();

        ErrorHandler handler = new ErrorHandler();

        // Stays null when IAM is missing or getUser fails. Every later link to the account element
        // checks for null and is skipped in that case.
        VirtualSystemManagementService vm = null;

        if (iam != null) {
            GetUserResponse gur = handler.response("User", () -> iam.getUser());

            if (gur != null) {
                String val = gur.user().arn();
                // Field 4 of the user ARN is the account id: "arn:aws:iam::<account>:user/<name>"
                // splits on ":" into six parts, and index 4 holds the account.
                String account = val.split(":")[4];

                vm = new VirtualSystemManagementService(m);
                // TODO: better unique identity
                vm.setInstanceID("AWSAccount." + account);
                vm.setElementName("AWS Account");
                vm.setCustomAttribute("type", "AWS Account");
                vm.setCustomAttribute("accountId", account);

                // Extra names
                List<String> names = handler.list("Aliases", () -> iam.accountAliases());
                // The first alias, when it is not blank, becomes the caption. Otherwise the
                // account id is used.
                if (!names.isEmpty()) {
                    String _name = names.get(0);
                    if (_name != null && _name != "" && !_name.isEmpty()) {
                        vm.setCaption(_name);
                    }
                }
                if (vm.getCaption() == null) {
                    vm.setCaption(account);
                }
            }
        }

        // Get Public IPs
        List<Address> addresses = handler.list("Addresses", () -> ec2.addresses());

        // Each address is handled in one of two ways: addresses bound to an instance are kept for
        // the instance loop, and unbound ones become standalone endpoints placed in the region.
        for (Address address : addresses) {
            String instanceId = address.instanceId();

            // An empty instance id counts as unbound, the same as a null one.
            if (instanceId != null && !instanceId.equals("")) {
                ipAddressMap.put(instanceId, address);
            } else {
                // Elastic (=floating) IP addresses (not attached)

                IPProtocolEndpoint publicIP = new IPProtocolEndpoint(m);
                // The public IP forms the instance id, so each unbound address yields one distinct
                // endpoint.
                publicIP.setInstanceID("IPProtocolEndpoint_unused_" + address.publicIp());
                publicIP.setIPv4Address(address.publicIp());
                publicIP.setProperty("elementLabel", "IPv4");

                getLocation(cache, m).assocAddElementLocationElement(publicIP);

                publicIP.setCustomAttribute("price", 0.1); // in theory we need to log this because its price is
                // non-zero when unused
            }
        }

        // Get Instance Status

        List<InstanceStatus> instancesStatus = handler.list("Instance Statuses", () -> ec2.instanceStatuses());

        // A later status for the same instance id replaces an earlier one.
        for (InstanceStatus is : instancesStatus) {
            isMap.put(is.instanceId(), is);
        }

        // Get Instance Types

        Map<InstanceType, InstanceTypeInfo> instanceTypes = new HashMap<>();
        // Keyed by the InstanceType enum, so the lookup at 717 uses the instance's enum type, not
        // its string form.
        List<InstanceTypeInfo> instances = handler.list("Instance Types", () -> ec2.instanceTypes());

        for (InstanceTypeInfo instance : instances) {
            instanceTypes.put(instance.instanceType(), instance);
        }

        // ---- Build model ----

        PricingManager pm = new PricingManager(ClientBuilder.httpClient(), getProbeStorage("pricing"));

        // Each instance of each reservation becomes a VirtualComputerSystem keyed by its instance
        // id. A failure anywhere in one instance is caught at 785. Elements created before the
        // failure stay in the model, and the loop moves on to the next instance.
        List<Reservation> reservations = handler.list("Reservations", () -> ec2.reservations());
        for (Reservation r : reservations) {
            List<Instance> reservationInstances = r.instances();
            for (Instance ri : reservationInstances) {

                try {

                    VirtualComputerSystem vi = new VirtualComputerSystem(m);
                    // Registered before anything else can fail, so volumes can still attach to an
                    // instance whose later steps threw.
                    instanceIdMap.put(ri.instanceId(), vi);

                    try {

                        // The on-demand price for the instance in USD. A pricing failure is only
                        // logged, and the instance simply has no price attribute.
                        Double price = pm.getEC2Price(Region.of(cache.getRegion()), PricingManager.Terms.ON_DEMAND, ri, PricingManager.CapacityStatus.Used, "USD");
                        if (price != null) {
                            vi.setCustomAttribute("price", price);
                        }

                    } catch (Exception e) {
                        log.error("Failed to get price for instance " + ri.instanceId(), e);
                    }

                    vi.setInstanceID(ri.instanceId());
                    vi.setDescription("A VM running on Amazon EC2");
                    vi.setElementName("Amazon EC2 Instance");

                    // Links the instance under the account element only when the account could be
                    // built from IAM.
                    if (vm != null) {
                        vm.assocAddConcreteComponentPartComponent(vi);
                    }

                    // Optional: WWN, MSName, Caption, Tag, CreationClassName

                    List<String> identifyingDescriptions = new ArrayList<>();
                    List<String> otherIds = new ArrayList<>();
                    // The two lists are parallel: entry 0 of the descriptions names what entry 0
                    // of the other ids holds.
                    identifyingDescriptions.add("AWS Instance ID");
                    otherIds.add(ri.instanceId());

                    vi.setIdentifyingDescriptions(identifyingDescriptions);
                    vi.setOtherIdentifyingInfo(otherIds);

                    vi.setCustomAttribute("architecture", ri.architectureAsString());
                    vi.setCustomAttribute("ebsOptimized", ri.ebsOptimized());
                    vi.setCustomAttribute("hypervisor", ri.hypervisorAsString());
                    vi.setCustomAttribute("instanceType", ri.instanceTypeAsString());
                    vi.setCustomAttribute("region", cache.getRegion());
                    vi.setCustomAttribute("kernelID", ri.kernelId());
                    if (ri.monitoring() != null) {
                        vi.setCustomAttribute("monitoring", ri.monitoring().stateAsString());
                    }
                    // Blank strings are stored as null by stringValueSanitizer, so an instance
                    // without a public DNS name gets a null attribute rather than "".
                    vi.setCustomAttribute("publicDNSName", stringValueSanitizer(ri.publicDnsName()));
                    vi.setCustomAttribute("privateDNSName", stringValueSanitizer(ri.privateDnsName()));
                    vi.setCustomAttribute("ramdiskID", stringValueSanitizer(ri.ramdiskId()));
                    vi.setCustomAttribute("spotInstanceRequestID", stringValueSanitizer(ri.spotInstanceRequestId()));
                    vi.setCustomAttribute("subnetID", stringValueSanitizer(ri.subnetId()));
                    vi.setCustomAttribute("virtualizationType", stringValueSanitizer(ri.virtualizationTypeAsString()));
                    vi.setCustomAttribute("vpcID", stringValueSanitizer(ri.vpcId()));
                    // Defaults to false. Only the branch for instances without network interfaces
                    // sets it to true.
                    vi.setCustomAttribute("elasticIP", false);

                    // Examples:
                    // - User initiated shutdown (2016-03-18 17:56:24 GMT)
                    // - <container/custom text> (<date>)
                    String stateTransitionReason = ri.stateTransitionReason();
                    // The regex needs the whole reason to end with ')'. The text before the first
                    // '(' becomes the reason, and the text between the first '(' and the first ')'
                    // becomes the date, both trimmed. A reason with no bracket pair is stored
                    // whole, and no date attribute is set.
                    if (stateTransitionReason != null && stateTransitionReason.matches(".*\\(.*\\)")) {
                        String reason = stateTransitionReason.substring(0, stateTransitionReason.indexOf("("));
                        String date = stateTransitionReason.substring(stateTransitionReason.indexOf("(") + 1,
                                stateTransitionReason.indexOf(")"));
                        vi.setCustomAttribute("stateTransitionReason", stringValueSanitizer(reason));
                        vi.setCustomAttribute("stateTransitionDate", stringValueSanitizer(date));
                    } else {
                        vi.setCustomAttribute("stateTransitionReason", stringValueSanitizer(stateTransitionReason));
                    }

                    // Every instance is placed in the single shared region Location.
                    vi.assocAddElementLocationPhysicalLocation(getLocation(cache, m));

                    // Both metric instance ids include the instance id, so each instance gets its
                    // own boot time definition and value.
                    BaseMetricDefinition bootTimeDefinition = new BaseMetricDefinition(m);
                    bootTimeDefinition.setInstanceID("BMD_bootTime_" + ri.instanceId());
                    bootTimeDefinition.setName("bootTime");

                    BaseMetricValue bootTimeValue = new BaseMetricValue(m);
                    bootTimeValue.setInstanceID("BMV_bootTime_" + ri.instanceId());
                    // With no launch time the value element still exists and is linked, but it has
                    // no metric value.
                    if (ri.launchTime() != null) {
                        bootTimeValue.setMetricValue(ModelUtil.getDateFormat().format(new Date(ri.launchTime().toEpochMilli())));
                    }

                    vi.assocAddMetricDefForMEDependent(bootTimeDefinition);
                    bootTimeDefinition.assocAddMetricInstanceDependent(bootTimeValue);

                    List<String> groupNameList = new ArrayList<>();
                    List<String> groupIdList = new ArrayList<>();
                    // Collects the names and ids of the instance's security groups and adds the
                    // instance to each group's list in smap.
                    for (GroupIdentifier ig : ri.securityGroups()) {

                        String id = ig.groupId();
                        groupNameList.add(ig.groupName());
                        groupIdList.add(id);

                        // The list is read and written with the same group id. Putting it back
                        // after adding covers the case where the list was created just now.
                        List<VirtualComputerSystem> list = smap.get(ig.groupId());
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(vi);
                        smap.put(id, list);
                    }

                    List<String> tags = new ArrayList<>();
                    // A Name tag sets the name only when it is not blank. Every other tag is kept
                    // as "key=value" in taglist.
                    for (Tag t : ri.tags()) {
                        if (t.key().equals("Name")) {
                            // XXX some names are null/empty
                            if (t.value() != null && !t.value().trim().isEmpty()) {
                                vi.setName(t.value());
                            }
                        } else {
                            tags.add(t.key() + "=" + t.value());
                        }
                    }

                    // TODO: we should rather use AWS tags for proper VM tagging
                    if (tags.size() > 0) {
                        vi.setCustomAttribute("taglist", tags);
                    }

                    // Instances without a usable Name tag fall back to their instance id, so every
                    // instance has a name.
                    if (vi.getName() == null) {
                        vi.setName(ri.instanceId());
                    }

                    if (ri.state() != null) {

                        // Only the EC2 state codes 0, 16, 32, 48, 64 and 80 set an operational
                        // status. Each becomes a one-element list, e.g. code 16 gives [0x0B],
                        // which is [11]. Any other code leaves the status unset.
                        int code = ri.state().code();
                        if (code == 0) {
                            vi.setOperationalStatus(Arrays.asList(0x08));
                        } else if (code == 16) {
                            vi.setOperationalStatus(Arrays.asList(0x0B));
                        } else if (code == 32) {
                            vi.setOperationalStatus(Arrays.asList(0x09));
                        } else if (code == 48) {
                            vi.setOperationalStatus(Arrays.asList(0x0A));
                        } else if (code == 64) {
                            vi.setOperationalStatus(Arrays.asList(0x09));
                        } else if (code == 80) {
                            vi.setOperationalStatus(Arrays.asList(0x0A));
                        }

                    }

                    // Each network interface gets one EthernetPort and one LANEndpoint, with ids
                    // built from the instance id and the interface id. Each private IP of the
                    // interface, and each public IP tied to one, is bound to that endpoint.
                    for (InstanceNetworkInterface ni : ri.networkInterfaces()) {

                        // The full interface record is fetched through the EC2 client. The
                        // attachment record on the instance holds only the id that is used here.
                        NetworkInterface nx = ec2.getNetworkInterface(ni.networkInterfaceId());

                        // The port and endpoint are looked up in the model first, so one interface
                        // listed twice on the instance reuses them and is not created again.
                        EthernetPort port = m.getElement(EthernetPort.class, "EtherPort_" + ri.instanceId() + "_" + nx.networkInterfaceId());
                        if (port == null) {
                            port = new EthernetPort(m);
                            port.setInstanceID("EtherPort_" + ri.instanceId() + "_" + nx.networkInterfaceId());
                            vi.assocAddSystemDevicePartComponent(port);
                        }

                        LANEndpoint ep = m.getElement(LANEndpoint.class,
                                "LANEndpoint_" + ri.instanceId() + "_" + nx.networkInterfaceId());
                        if (ep == null) {
                            // A LANEndpoint is a special kind of ProtocolEndpoint, one per network interface
                            ep = new LANEndpoint(m);
                            ep.setInstanceID("LANEndpoint_" + ri.instanceId() + "_" + nx.networkInterfaceId());
                            ep.setMACAddress(nx.macAddress());

                            vi.assocAddHostedAccessPointDependent(ep);
                        }

                        // The association is checked first so that a reused port and endpoint pair
                        // is not linked twice.
                        if (!doesAssocExist(port, ep, null)) {
                            port.assocAddPortImplementsEndpointDependent(ep);
                        }

                        // With several private addresses, privateIP and publicIP hold whichever
                        // address came last.
                        for (NetworkInterfacePrivateIpAddress ip : nx.privateIpAddresses()) {

                            String priIP = ip.privateIpAddress();
                            String pubIP = null;
                            if (ip.association() != null) {
                                pubIP = ip.association().publicIp();
                            }

                            // TODO: availability of these public IPs needs to be
                            // populated better

                            if (priIP != null) {
                                // The endpoint id joins the IP and the interface id. The same
                                // private IP on two interfaces therefore yields two distinct
                                // endpoints.
                                IPProtocolEndpoint privateIP = new IPProtocolEndpoint(m);
                                privateIP.setInstanceID("IPProtocolEndpoint_" + priIP + "_" + nx.networkInterfaceId());
                                privateIP.setIPv4Address(priIP);
                                privateIP.setProperty("elementLabel", "IPv4");

                                ep.assocAddBindsToLANEndpointDependent(privateIP);

                                vi.setCustomAttribute("privateIP", priIP);
                            }

                            if (pubIP != null) {
                                IPProtocolEndpoint publicIP = new IPProtocolEndpoint(m);
                                publicIP.setInstanceID("IPProtocolEndpoint_" + pubIP + "_" + nx.networkInterfaceId());
                                publicIP.setIPv4Address(pubIP);
                                publicIP.setProperty("elementLabel", "IPv4");

                                ep.assocAddBindsToLANEndpointDependent(publicIP);

                                vi.setCustomAttribute("publicIP", pubIP);
                            }
                        }
                    }

                    // Fallback for instances that list no network interfaces. One port and one
                    // endpoint are keyed by the instance id alone, and the instance's own private
                    // and public IPs, plus any elastic IP from ipAddressMap, are bound to them.
                    if (ri.networkInterfaces().size() == 0) {

                        String priIP = ri.privateIpAddress();
                        String pubIP = ri.publicIpAddress();

                        // ipAddressMap was filled from the addresses bound to instances, so a hit
                        // here means an elastic IP is attached to this instance.
                        Address elasticIP = ipAddressMap.get(ri.instanceId());
                        String eIP = (elasticIP != null ? elasticIP.publicIp() : null);

                        EthernetPort port = new EthernetPort(m);
                        port.setInstanceID("EtherPort_" + ri.instanceId());

                        LANEndpoint ep = new LANEndpoint(m);
                        ep.setInstanceID("LANEndpoint_" + ri.instanceId());

                        vi.assocAddSystemDevicePartComponent(port);

                        vi.assocAddHostedAccessPointDependent(ep);
                        port.assocAddPortImplementsEndpointDependent(ep);

                        if (pubIP != null) {
                            IPProtocolEndpoint publicIP = new IPProtocolEndpoint(m);
                            publicIP.setInstanceID("IPProtocolEndpoint_" + pubIP);
                            publicIP.setIPv4Address(pubIP);
                            publicIP.setProperty("elementLabel", "IPv4");

                            ep.assocAddBindsToLANEndpointDependent(publicIP);

                            vi.setCustomAttribute("publicIP", pubIP);
                        }

                        if (priIP != null) {
                            IPProtocolEndpoint privateIP = new IPProtocolEndpoint(m);
                            privateIP.setInstanceID("IPProtocolEndpoint_" + priIP);
                            privateIP.setIPv4Address(priIP);
                            privateIP.setProperty("elementLabel", "IPv4");

                            ep.assocAddBindsToLANEndpointDependent(privateIP);

                            vi.setCustomAttribute("privateIP", priIP);
                        }

                        // The instance is flagged whenever an elastic IP is attached. A separate
                        // endpoint is added only when that IP differs from both the public and the
                        // private IP.
                        if (eIP != null) {

                            vi.setCustomAttribute("elasticIP", true);

                            // Elastic (=floating) IP address (attached)
                            if (ModelUtil.safeEquals(pubIP, eIP) || ModelUtil.safeEquals(priIP, eIP)) {
                                // do not add, for consistency, the IPProtocolEndpoint for elastic ip must have
                                // unique instance id
                            } else {

                                // The "ElasticIP" infix keeps this endpoint's id apart from the
                                // ids made for the public and private IPs.
                                IPProtocolEndpoint elasticIp = new IPProtocolEndpoint(m);
                                elasticIp.setInstanceID("IPProtocolEndpoint_ElasticIP_" + eIP);
                                elasticIp.setIPv4Address(eIP);
                                elasticIp.setProperty("elementLabel", "IPv4");

                                ep.assocAddBindsToLANEndpointDependent(elasticIp);
                            }

                        }
                    }

                    try {

                        // Instances whose type is not in the type list get no settings data at
                        // all.
                        InstanceTypeInfo instanceType = instanceTypes.get(ri.instanceType());
                        if (instanceType != null) {

                            VirtualSystemSettingData vssd = new VirtualSystemSettingData(m);
                            // Settings ids are the instance id with a suffix: "vssd" for the
                            // settings, and "rasd3" and "rasd4" for the CPU and memory
                            // allocations.
                            vssd.setInstanceID(ri.instanceId() + "vssd");
                            vssd.setElementName("VirtualMachineConfig");

                            vi.assocAddSettingsDefineStateSettingData(vssd);

                            if (instanceType.vCpuInfo() != null) {

                                if (instanceType.vCpuInfo().defaultVCpus() != null) {

                                    // Resource type 3 holds the default vCPU count in "CPUs". It
                                    // is added only when the type reports that count.
                                    ResourceAllocationSettingData rasd = new ResourceAllocationSettingData(m);
                                    rasd.setInstanceID(ri.instanceId() + "rasd3");
                                    rasd.setResourceType(3);
                                    rasd.setVirtualQuantity(instanceType.vCpuInfo().defaultVCpus().longValue());
                                    rasd.setVirtualQuantityUnits("CPUs");

                                    vssd.assocAddVirtualSystemSettingDataComponentPartComponent(rasd);
                                }
                            }

                            if (instanceType.memoryInfo() != null) {
                                if (instanceType.memoryInfo().sizeInMiB() != null) {

                                    // Resource type 4 holds the memory as reported in MiB, so the
                                    // units are "bytes*2^20": sizeInMiB 8192 means 8192 × 2^20
                                    // bytes.
                                    ResourceAllocationSettingData rasd = new ResourceAllocationSettingData(m);
                                    rasd.setInstanceID(ri.instanceId() + "rasd4");
                                    rasd.setResourceType(4);
                                    rasd.setVirtualQuantity(instanceType.memoryInfo().sizeInMiB());
                                    rasd.setVirtualQuantityUnits("bytes*2^20");

                                    vssd.assocAddVirtualSystemSettingDataComponentPartComponent(rasd);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AWSProbe.log.warn("Failed to parse instance information: ", e);
                    }

                    // add events as job elements
                    InstanceStatus is = isMap.get(ri.instanceId());
                    // Each status event becomes a ConcreteJob that affects the instance. The job
                    // id joins the instance id, the event code and the formatted start and end
                    // times.
                    if (is != null) {
                        try {
                            // A missing notBefore or notAfter throws here. The catch at 780 then
                            // skips the rest of this instance's events, and the instance itself is
                            // kept.
                            for (InstanceStatusEvent ise : is.events()) {
                                String notBeforeString = ModelUtil.getDateFormat().format(new Date(ise.notBefore().toEpochMilli()));
                                String notAfterString = ModelUtil.getDateFormat().format(new Date(ise.notAfter().toEpochMilli()));

                                String code = ise.codeAsString();
                                String description = ise.description();

                                ConcreteJob job = new ConcreteJob(m);
                                // Two events of one instance with the same code and the same time
                                // window produce the same job id.
                                job.setInstanceID(vi.getInstanceID() + "-job_" + code + "-" + notBeforeString + "-" + notAfterString);
                                job.setElementName("EC2InstanceStatusEvent");

                                job.assocAddAffectedJobElementAffectedElement(vi);

                                job.setDescription(code + " " + description);
                                job.setStartTime(notBeforeString);
                                job.setUntilTime(notAfterString);
                            }

                        } catch (Exception e) {
                            log.error("Exception parsing status events for reserved instance: " + ri + " ", e);
                        }
                    }

                } catch (Exception e) {
                    log.error("Exception parsing reserved instance: " + ri + " ", e);
                }
            }
        }

        // TODO: - set specific prices for on-demand
        // - set prices (as metrics) for all used IP addresses

        // Get all reserved instances from region

        List<ReservedInstances> instances2 = handler.list("Reserved Instances", () -> ec2.reservedInstances());

        // Each reservation becomes a BaseMetricDefinition that holds its prices, count, term and
        // dates as attributes. It is linked to the account element when present and always to the
        // region Location.
        for (ReservedInstances _instance : instances2) {

            try {
                Location loc = getLocation(cache, m);

                BaseMetricDefinition bmd = new BaseMetricDefinition(m);
                // The id is the reservation id with "_bmd", so each reservation gives one
                // definition.
                bmd.setInstanceID(_instance.reservedInstancesId() + "_bmd");
                bmd.setCustomAttribute("currencyCode", stringValueSanitizer(_instance.currencyCodeAsString()));
                bmd.setCustomAttribute("duration", _instance.duration());
                bmd.setCustomAttribute("fixedPrice", _instance.fixedPrice());
                bmd.setCustomAttribute("usagePrice", _instance.usagePrice());
                bmd.setCustomAttribute("instanceCount", _instance.instanceCount());
                bmd.setCustomAttribute("instanceType", stringValueSanitizer(_instance.instanceTypeAsString()));
                if (_instance.start() != null) {
                    bmd.setCustomAttribute("startDate", ModelUtil.getDateFormat().format(new Date(_instance.start().toEpochMilli())));
                }
                if (_instance.end() != null) {
                    bmd.setCustomAttribute("endDate", ModelUtil.getDateFormat().format(new Date(_instance.end().toEpochMilli())));
                }
                bmd.setCustomAttribute("productDescription", stringValueSanitizer(_instance.productDescriptionAsString()));

                if (vm != null) {
                    bmd.assocSetHostedDependencyAntecedent(vm);
                }
                bmd.assocAddMetricDefForMEAntecedent(loc);

            } catch (Exception e) {
                log.error("Exception parsing price and usage for reserved instance: " + _instance + " ", e);
            }
        }

        // Volumes
        List<Volume> volumes = handler.list("Volumes", () -> ec2.volumes());

        // Each volume becomes a LogicalDisk keyed by its volume id. It is attached to the
        // instances it is mounted on, and then gets its snapshots and status events.
        for (Volume volume : volumes) {
            LogicalDisk vd = new LogicalDisk(m);
            vd.setElementName("AWSVirtualDisk");
            // With a block size of 1, the number of blocks is the size in bytes. volume.size() is
            // in GiB, so 8 becomes 8 × 1024³ = 8589934592 blocks. The long factors keep the
            // product from overflowing int.
            vd.setBlockSize(1L);
            vd.setInstanceID(volume.volumeId());
            vd.setDeviceID(volume.volumeId());                      
            vd.setNumberOfBlocks(volume.size()*1024L*1024L*1024L);

            List<String> tags = new ArrayList<>();
            for (Tag tag : volume.tags()) {
                if (tag.key().equals("Name")) {
                    vd.setName(tag.value());
                } else {
                    tags.add(tag.key() + "=" + tag.value());
                }
            }

            if (tags.size() > 0) {
                vd.setCustomAttribute("taglist", tags);
            }

            // With several attachments, exposedAs holds the device of the last one that names a
            // device. The disk is linked to every attached instance known from the instance loop.
            for (VolumeAttachment attachment : volume.attachments()) {
                VirtualComputerSystem vc = instanceIdMap.get(attachment.instanceId());
                
                if ( (attachment.device()!=null) && (!attachment.device().isEmpty()) )  {
                    vd.setCustomAttribute("exposedAs", attachment.device());
                }                                

                if (vc != null) {
                    vc.assocAddSystemDevicePartComponent(vd);
                }
            }

            // The snapshot list is requested once per volume and filtered by volume id, so each
            // snapshot attaches only to the volume it came from.
            List<Snapshot> snapshots = handler.list("Snapshots", () -> ec2.snapshots());

            for (Snapshot snapshot : snapshots) {
                if (!Objects.equals(volume.volumeId(), snapshot.volumeId())) {
                    continue;
                }

                StorageExtent se = new StorageExtent(m);
                // The snapshot extent is synchronized with the disk through a copy of type 4. The
                // snapshot state then sets the sync state of that association.
                StorageSynchronized ss = vd.assocAddStorageSynchronizedSystemElement(se);
                ss.setCopyType(4);

                se.setInstanceID(snapshot.snapshotId());
                se.setElementName("AmazonEBSSnapshot");
                se.setDescription(stringValueSanitizer(snapshot.description()));
                if (snapshot.startTime() != null) {
                    se.setCustomAttribute("startTime",
                            ModelUtil.getDateFormat().format(new Date(snapshot.startTime().toEpochMilli())));
                    se.setCustomAttribute("creationDate", snapshot.startTime().toEpochMilli());
                }
                se.setCustomAttribute("snapshotID", snapshot.snapshotId());
                se.setDeviceID(snapshot.snapshotId());

                if (snapshot.volumeId() != null) {
                    se.setCustomAttribute("volumeID", snapshot.volumeId());
                }

                // Only "completed", "pending" and "error" set a sync state (6, 2 and 12). Any
                // other state leaves it unset.
                String state = snapshot.stateAsString();
                if (state.equals("completed")) {
                    ss.setSyncState(6);
                } else if (state.equals("pending")) {
                    ss.setSyncState(2);
                } else if (state.equals("error")) {
                    ss.setSyncState(12);
                }

                List<String> snapshotTags = new ArrayList<>();
                for (Tag tag : snapshot.tags()) {
                    if (tag.key().equals("Name")) {
                        se.setName(stringValueSanitizer(tag.value()));
                    } else {
                        snapshotTags.add(tag.key() + "=" + tag.value());
                    }
                }

                if (snapshotTags.size() > 0) {
                    se.setCustomAttribute("taglist", snapshotTags);
                }
            }

            // Volume statuses are also requested per volume and filtered by volume id, like the
            // snapshots above.
            List<VolumeStatusItem> volumeStatuses = handler.list("Volume Statuses", () -> ec2.volumeStatus());

            for (VolumeStatusItem volumeStatus : volumeStatuses) {
                if (!Objects.equals(volume.volumeId(), volumeStatus.volumeId())) {
                    continue;
                }

                for (VolumeStatusEvent e : volumeStatus.events()) {
                    // Inside this loop, log names the MessageLog, not the class logger. An event
                    // id seen before reuses the log from logIdMap.
                    MessageLog log = logIdMap.get(e.eventId());
                    if (log == null) {
                        log = new MessageLog(m);
                        log.setInstanceID(e.eventId());
                        log.setElementName("AmazonEvent");

                        log.setCustomAttribute("eventType", stringValueSanitizer(e.eventType()));
                        log.setDescription(stringValueSanitizer(e.description()));
                        if (e.notBefore() != null) {
                            log.setCustomAttribute("starting",
                                    ModelUtil.getDateFormat().format(new Date(e.notBefore().toEpochMilli())));
                        }

                        if (e.notAfter() != null) {
                            log.setCustomAttribute("ending",
                                    ModelUtil.getDateFormat().format(new Date(e.notAfter().toEpochMilli())));
                        }

                        logIdMap.put(e.eventId(), log);
                    }

                    // Each volume that reports the event is linked to the shared log.
                    log.assocAddUseOfLogDependent(vd);
                }
            }
        }

        // TODO: add following items
        /*
         * - instance console output - instance scheduled events -
         * instance/vm/volume tags - instance/vm/volume public ip -
         * instance/vm/volume DNS names - job history checks!
         */

        // Get all EC 2 Security Groups and process them

        List<SecurityGroup> securityGroups = handler.list("Security Groups", () -> ec2.securityGroups());

        // Only groups used by at least one instance (an entry in smap) become a
        // ConcreteCollection, with those instances as members and their allowed TCP and UDP ports
        // as attributes.
        for (SecurityGroup sg : securityGroups) {
            List<VirtualComputerSystem> list = smap.get(sg.groupId());
            if (list == null) {
                continue;
            }

            ConcreteCollection cc = new ConcreteCollection(m);
            cc.setInstanceID(sg.groupId());
            cc.setElementName("AmazonSecurityGroup");
            cc.setCaption(sg.groupName());

            if (sg.description() != null && !sg.description().trim().isEmpty()) {
                cc.setDescription(sg.description().trim());
            }

            for (VirtualComputerSystem vi : list) {
                cc.assocAddMemberOfCollectionMember(vi);
            }

            List<String> tcp = new ArrayList<>();
            List<String> udp = new ArrayList<>();

            // Only rules with ipRanges count, and only the protocols "tcp" and "udp". Other
            // protocols are ignored.
            for (IpPermission ic : sg.ipPermissions()) {
                if (ic.ipRanges() != null) {
                    String fromTo = null;
                    String protocol = ic.ipProtocol();
                    if (protocol.equals("tcp")) {
                        // A single port is written as "22", a range as "1000-2000". The ports are
                        // compared with equals because they are Integer objects.
                        if (ic.fromPort().equals(ic.toPort())) {
                            fromTo = ic.fromPort() + "";
                            tcp.add(fromTo);
                        } else {
                            fromTo = ic.fromPort() + "-" + ic.toPort();
                            tcp.add(fromTo);
                        }
                    } else if (protocol.equals("udp")) {
                        if (ic.fromPort().equals(ic.toPort())) {
                            fromTo = ic.fromPort() + "";
                            udp.add(fromTo);
                        } else {
                            fromTo = ic.fromPort() + "-" + ic.toPort();
                            udp.add(fromTo);
                        }
                    }

                }
            }

            if (tcp.size() > 0) {
                cc.setCustomAttribute("tcpPorts", tcp);
            }
            if (udp.size() > 0) {
                cc.setCustomAttribute("udpPorts", udp);
            }
        }

        // Get all buckets
        if (s3 != null) {

            // Each bucket in the cache's region becomes a RemoteFileSystem, with website, logging,
            // notification, versioning, folder size, ACL and tag data taken from separate S3
            // calls. Any of those calls may yield null, and its attributes are then left out.
            List<Bucket> buckets = handler.list("S3 Buckets", () -> s3.buckets());

            for (Bucket bucket : buckets) {

                // Skip buckets from other regions

                GetBucketLocationResponse gblr = handler.response("Bucket Location", () -> s3.getBucketLocation(bucket.name()));
                // The bucket list is account-wide, so the location check keeps only buckets whose
                // location matches the region of this run.
                if (!S3BucketsTask.correctRegion(cache.getRegion(), gblr)) {
                    continue;
                }

                // The id joins the bucket name and the creation time in epoch milliseconds.
                // Directory ids below are built from it.
                String bucketId = bucket.name() + "_" + bucket.creationDate().toEpochMilli();
                RemoteFileSystem fs = new RemoteFileSystem(m);
                fs.setElementName("Bucket");
                fs.setName(bucket.name());
                fs.setFileSystemType("S3");
                fs.setInstanceID(bucketId);

                if (vm != null) {
                    vm.assocAddConcreteComponentPartComponent(fs);
                }

                if (bucket.creationDate() != null) {
                    fs.setCustomAttribute("creationDate", bucket.creationDate().toEpochMilli());
                }

                // Website
                GetBucketWebsiteResponse gbwr = handler.response("Bucket Website", () -> s3.getBucketWebsite(bucket.name()));

                // Null indicates website is disabled for bucket
                if (gbwr == null) {
                    fs.setCustomAttribute("websiteMode", "disabled");

                } else {

                    // Redirect of general website
                    RedirectAllRequestsTo redirect = gbwr.redirectAllRequestsTo();
                    // A website that redirects all requests is recorded with its target host. Any
                    // other website configuration counts as "enabled".
                    if (redirect != null) {
                        fs.setCustomAttribute("websiteMode", "redirect");
                        fs.setCustomAttribute("redirectPage", stringValueSanitizer(redirect.hostName()));
                    } else {
                        fs.setCustomAttribute("websiteMode", "enabled");
                    }
                }

                // Logging
                GetBucketLoggingResponse loggingResponse = handler.response("Bucket Logging",
                        () -> s3.getBucketLogging(bucket.name()));

                // A null logging response leaves the logging attribute unset, which differs from
                // false: false means the call succeeded and logging is off.
                if (loggingResponse != null) {
                    // Null indicates no logging
                    if (loggingResponse.loggingEnabled() != null) {
                        fs.setCustomAttribute("logging", true);
                        fs.setCustomAttribute("loggingDestinationBucket",
                                stringValueSanitizer(loggingResponse.loggingEnabled().targetBucket()));
                        fs.setCustomAttribute("loggingLogfilePrefix",
                                stringValueSanitizer(loggingResponse.loggingEnabled().targetPrefix()));
                    } else {
                        fs.setCustomAttribute("logging", false);
                    }
                }

                // Notifications - TopicConfiguration
                GetBucketNotificationConfigurationResponse notificationResponse = handler.response("Bucket Notification",
                        () -> s3.getBucketNotificationConfiguration(bucket.name()));

                if (notificationResponse != null) {
                    // Only topic configurations are read. The topic ARNs and all their event names
                    // are collected into two flat lists.
                    List<TopicConfiguration> tcl = notificationResponse.topicConfigurations();
                    if (tcl.size() > 0) {
                        ArrayList<String> arns = new ArrayList<>();
                        ArrayList<String> events = new ArrayList<>();

                        for (TopicConfiguration tc : tcl) {
                            arns.add(tc.topicArn());
                            events.addAll(tc.eventsAsStrings());
                        }

                        fs.setCustomAttribute("notificationTopics", arns);
                        fs.setCustomAttribute("notificationEvents", events);
                        fs.setCustomAttribute("notifications", "enabled");
                    } else {
                        fs.setCustomAttribute("notifications", "disabled");
                    }
                }

                // Versioning
                GetBucketVersioningResponse obbr = handler.response("Bucket Versioning",
                        () -> s3.getBucketVersioning(bucket.name()));
                // statusAsString is stored as returned, which may be null when versioning was
                // never configured.
                if (obbr != null) {
                    fs.setCustomAttribute("versioning", obbr.statusAsString());
                }

                Map<String, Directory> dirMap = new HashMap<>();

                // List all objects in the bucket/folder

                Iterator<S3Object> output = handler.iterator("Bucket Objects", () -> s3.listObjects(bucket.name()));
                // Objects are grouped into top-level folders, and the sizes of each folder's
                // objects are summed, including everything in its subfolders.
                long count = 0;
                String path;
                // Captures the first path segment after the root, e.g. "/logs/daily" gives "/logs"
                // and "/" gives "/".
                Pattern pattern = Pattern.compile("^(\\/[^\\/]*)(?:\\/.*|$)");// Matches first subfolder from the root
                while (output.hasNext()) {
                    count++;
                    S3Object object = output.next();
                    String key = object.key();
                    long size = object.size() != null ? object.size() : 0;

                    // The folder path is the key up to its last slash, with a leading slash added.
                    // For "logs/daily/a.txt" that gives "/logs/daily", which the regex then cuts
                    // to "/logs". A key with no slash, or with a slash only at index 0, belongs to
                    // "/".
                    int lastSlash = key.lastIndexOf('/');
                    // Extract directory path from key file: <path>/<fileName> and skip first slash
                    if (lastSlash > 0) {
                        path = key.substring(0, lastSlash);
                        if (!path.startsWith("/")) {
                            path = "/" + path;
                        }
                    } else {
                        // Does not matter, we have <path>/<filename> or <filename>
                        // It must always start with slash
                        path = "/";
                    }

                    // Extract first subfolder from root, to be sure all subfolder of
                    // /<userData>/... will be included in /<userData>
                    // And transform it to a form which is acceptable from Directory.name property
                    Matcher m2 = pattern.matcher(path);
                    // The folder path always starts with "/" at this point, so the match succeeds
                    // and only the top-level folder is kept.
                    if (m2.matches()) {
                        path = m2.group(1);
                    }

                    // One Directory per top-level folder in each bucket, linked to the bucket.
                    // totalSize is a running Long sum that starts at the first object's size.
                    Directory folder = dirMap.get(path);
                    if (folder == null) {
                        folder = new Directory(m);
                        // its name must be unique
                        folder.setInstanceID(bucketId + "_" + path);
                        folder.setName(path);
                        folder.assocSetFileStorageGroupComponent(fs);
                        dirMap.put(path, folder);
                    }
                    // totalSize will aggregate all files belong to the folder itself and its
                    // subfolder since we truncate them
                    Long totalSize = (Long) folder.getCustomAttribute("totalSize");
                    // If the attribute not exist create it
                    folder.setCustomAttribute("totalSize", totalSize != null ? totalSize + size : size);
                }

                if (count > 0) {
                    // Logs the object count and the number of top-level folders, only for buckets
                    // that listed at least one object.
                    AWSProbe.log.debug("Objects in bucket " + bucket.name() + ": " + count + " (folders: " + dirMap.size() + ")");
                }

                // Add the root directory if there is something, skip if there is nothing
                // (empty bucket or IAM does not allow)
                if (!dirMap.isEmpty() && dirMap.get("/") == null) {
                    // A root directory of size 0 is added when objects exist but none sits at the
                    // root, so every non-empty bucket has a "/" directory.
                    Directory rootDir = new Directory(m);
                    rootDir.setInstanceID(bucketId + "_" + "/");
                    rootDir.setName("/");
                    rootDir.setCustomAttribute("totalSize", 0);
                    rootDir.assocSetFileStorageGroupComponent(fs);
                    dirMap.put("/", rootDir);
                }

                // Get Permissions on specific bucket

                GetBucketAclResponse gbar = handler.response("Bucket ACL", () -> s3.getBucketAcl(bucket.name()));

                // Each non-group grantee becomes an Account, shared across buckets, and gets one
                // AuthorizedPrivilege per bucket and permission that links the account to the
                // bucket.
                if (gbar != null) {

                    if (gbar.owner() != null) {
                        fs.setCustomAttribute("owner", stringValueSanitizer(gbar.owner().displayName()));
                    }

                    for (Grant grant : gbar.grants()) {
                        Grantee grantee = grant.grantee();
                        Permission permission = grant.permission();

                        String id = grantee.id();

                        // Group grantees are skipped, so only grants to individual accounts are
                        // modelled.
                        if (grantee.type() == Type.GROUP) {
                            continue; // skip those for all users
                        }

                        Account account = s3AccountMap.get(id);
                        if (account == null) {
                            account = new Account(m);

                            AWSProbe.log.debug(cache.getRegion() + " got instance id: " + id);
                            account.setInstanceID("s3_account_" + id);
                            account.setElementName("AmazonS3User");

                            // Canonical users are named by their display name. Other grantee types
                            // use their id as the name.
                            if (grantee.type() == Type.CANONICAL_USER) {
                                account.setName(grantee.displayName());
                            } else {
                                account.setName(id);
                            }

                            s3AccountMap.put(id, account);
                        }

                        // The privilege id joins bucket, grantee and permission, so a repeated
                        // grant of the same permission creates no second element.
                        AuthorizedPrivilege apriv = m.getElement(AuthorizedPrivilege.class,
                                "s3_permission_" + bucket.name() + "_" + id + "_" + permission.toString());
                        if (apriv == null) {

                            apriv = new AuthorizedPrivilege(m);
                            apriv.setInstanceID(
                                    "s3_permission_" + bucket.name() + "_" + id + "_" + permission.toString());
                            apriv.setPrivilegeGranted(true);
                            apriv.setCustomAttribute("permission", stringValueSanitizer(permission.toString()));

                            apriv.assocAddAuthorizedSubjectPrivilegedElement(account);
                            apriv.assocAddAuthorizedTargetTargetElement(fs);
                        }
                    }
                }

                // Bucket tags become "key=value" entries, and taglist is set only when there is at
                // least one tag.
                GetBucketTaggingResponse rs = handler.response("Bucket Tagging", () -> s3.getBucketTagging(bucket.name()));
                if (rs != null) {
                    List<String> tags = new ArrayList<>();
                    for (software.amazon.awssdk.services.s3.model.Tag tag : rs.tagSet()) {
                        tags.add(tag.key() + "=" + tag.value());
                    }
                    if (tags.size() > 0) {
                        fs.setCustomAttribute("taglist", tags);
                    }
                }

            }
        }

        // VPC - Virtual Private Cloud

        List<Vpc> vpcs = handler.list("VPCs", () -> ec2.vpcs());
        // Each VPC with an id becomes a Network placed in the region Location, with its core
        // settings as attributes and the DNS support flag taken from a separate attribute call.
        for (Vpc vpc : vpcs) {

            if ((vpc.vpcId()==null) || (vpc.vpcId().isEmpty()))
                continue;
            
            // The Network id is the VPC id with an "AWSVPC." prefix.
            Network net = new Network(m);
            // TODO: better unique ID
            net.setInstanceID("AWSVPC." + vpc.vpcId());
            net.setElementName("VPC");

            net.setCustomAttribute("vpcId", vpc.vpcId());
            net.setCustomAttribute("state", vpc.stateAsString());
            net.setCustomAttribute("ipv4Cidr", vpc.cidrBlock());
            net.setCustomAttribute("dhcpOptionsId", vpc.dhcpOptionsId());
            net.setCustomAttribute("instanceTenancy", vpc.instanceTenancyAsString());
            net.setCustomAttribute("isDefault", vpc.isDefault());

            // Only the Name tag is used for VPCs. Other tags are not stored.
            for (Tag tag : vpc.tags()) {
                if (tag.key().equals("Name")) {
                    net.setName(tag.value());
                }
            }

            net.assocAddElementLocationPhysicalLocation(getLocation(cache, m));

            // TODO: if needed there are multiple traffic mirror target attributes
            DescribeVpcAttributeResponse dvar = handler.response("VPC attribute 'enableDnsSupport'",
                    () -> ec2.describeVpcAttribute(vpc.vpcId(), "enableDnsSupport"));
            // The flag is set only when the attribute call succeeds and returns a value.
            if (dvar != null && dvar.enableDnsSupport() != null) {
                net.setCustomAttribute("enableDnsSupport", dvar.enableDnsSupport().value());
            }

        }
    }

    /**
     * True when lhs has an association whose other end equals rhs. A null clazz accepts any
     * association type. Otherwise the association's runtime class must equal clazz exactly, so
     * subclasses do not match.
     */
    private boolean doesAssocExist(ManagedElement lhs, ManagedElement rhs, Class<? extends AssociationClass> clazz) {
        for (AssociationClass association : lhs.getAssociations()) {
            if (clazz == null || clazz.equals(association.getClass())) {
                if (Objects.equals(association.getOtherEnd(lhs), rhs)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps null and blank text to null, and trims everything else: "  web01 " becomes "web01" and
     * "   " becomes null.
     */
    private String stringValueSanitizer(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }

    /**
     * The first call creates the Location with the cache's region as both id and caption. Later
     * calls return the same object and ignore their arguments.
     */
    private Location getLocation(AWSCache cache, CachingModelInstanceImpl m) {
        if (location == null) {
            location = new Location(m);
            location.setInstanceID(cache.getRegion());
            location.setElementName("AmazonRegion");
            location.setCaption(cache.getRegion());
        }
        return location;
    }

}
