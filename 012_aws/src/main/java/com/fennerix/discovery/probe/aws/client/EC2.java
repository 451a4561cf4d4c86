/*
 * Wraps an EC2 SDK client in describe calls that return EC2 resources as plain lists. Most list
 * methods page through results with ResultIterator, giving it three lambdas: one reads a
 * response's token, one fetches the page for a token from a copy of the base request, and one
 * extracts that page's items. The methods return the list that exhaust() produces. The remaining
 * list methods make one call and return that response's list as it is. Attribute methods send one
 * ID and one attribute per request and return the raw response. Besides the client, the only state
 * is a map of network interfaces that getNetworkInterface builds on first use and then keeps.
 */
package com.fennerix.discovery.probe.aws.client;

import com.fennerix.discovery.probe.aws.iterator.ResultIterator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import software.amazon.awssdk.services.ec2.Ec2Client;
import software.amazon.awssdk.services.ec2.model.AccountAttribute;
import software.amazon.awssdk.services.ec2.model.Address;
import software.amazon.awssdk.services.ec2.model.AvailabilityZone;
import software.amazon.awssdk.services.ec2.model.BundleTask;
import software.amazon.awssdk.services.ec2.model.CustomerGateway;
import software.amazon.awssdk.services.ec2.model.DescribeDhcpOptionsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeDhcpOptionsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeImageAttributeRequest;
import software.amazon.awssdk.services.ec2.model.DescribeImageAttributeResponse;
import software.amazon.awssdk.services.ec2.model.DescribeImagesRequest;
import software.amazon.awssdk.services.ec2.model.DescribeInstanceAttributeRequest;
import software.amazon.awssdk.services.ec2.model.DescribeInstanceAttributeResponse;
import software.amazon.awssdk.services.ec2.model.DescribeInstanceStatusRequest;
import software.amazon.awssdk.services.ec2.model.DescribeInstanceStatusResponse;
import software.amazon.awssdk.services.ec2.model.DescribeInstanceTypesRequest;
import software.amazon.awssdk.services.ec2.model.DescribeInstanceTypesResponse;
import software.amazon.awssdk.services.ec2.model.DescribeInstancesRequest;
import software.amazon.awssdk.services.ec2.model.DescribeInstancesResponse;
import software.amazon.awssdk.services.ec2.model.DescribeInternetGatewaysRequest;
import software.amazon.awssdk.services.ec2.model.DescribeInternetGatewaysResponse;
import software.amazon.awssdk.services.ec2.model.DescribeNetworkAclsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeNetworkAclsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeNetworkInterfaceAttributeRequest;
import software.amazon.awssdk.services.ec2.model.DescribeNetworkInterfaceAttributeResponse;
import software.amazon.awssdk.services.ec2.model.DescribeNetworkInterfacesRequest;
import software.amazon.awssdk.services.ec2.model.DescribeNetworkInterfacesResponse;
import software.amazon.awssdk.services.ec2.model.DescribeReservedInstancesListingsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeReservedInstancesOfferingsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeReservedInstancesOfferingsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeReservedInstancesRequest;
import software.amazon.awssdk.services.ec2.model.DescribeRouteTablesRequest;
import software.amazon.awssdk.services.ec2.model.DescribeRouteTablesResponse;
import software.amazon.awssdk.services.ec2.model.DescribeSecurityGroupsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeSecurityGroupsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeSnapshotAttributeRequest;
import software.amazon.awssdk.services.ec2.model.DescribeSnapshotAttributeResponse;
import software.amazon.awssdk.services.ec2.model.DescribeSnapshotsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeSnapshotsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeSpotInstanceRequestsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeSpotInstanceRequestsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeSpotPriceHistoryRequest;
import software.amazon.awssdk.services.ec2.model.DescribeSpotPriceHistoryResponse;
import software.amazon.awssdk.services.ec2.model.DescribeSubnetsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeSubnetsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeTagsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeTagsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeVolumeAttributeRequest;
import software.amazon.awssdk.services.ec2.model.DescribeVolumeAttributeResponse;
import software.amazon.awssdk.services.ec2.model.DescribeVolumeStatusRequest;
import software.amazon.awssdk.services.ec2.model.DescribeVolumeStatusResponse;
import software.amazon.awssdk.services.ec2.model.DescribeVolumesRequest;
import software.amazon.awssdk.services.ec2.model.DescribeVolumesResponse;
import software.amazon.awssdk.services.ec2.model.DescribeVpcAttributeRequest;
import software.amazon.awssdk.services.ec2.model.DescribeVpcAttributeResponse;
import software.amazon.awssdk.services.ec2.model.DescribeVpcsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeVpcsResponse;
import software.amazon.awssdk.services.ec2.model.DhcpOptions;
import software.amazon.awssdk.services.ec2.model.ExportTask;
import software.amazon.awssdk.services.ec2.model.Image;
import software.amazon.awssdk.services.ec2.model.InstanceAttributeName;
import software.amazon.awssdk.services.ec2.model.InstanceStatus;
import software.amazon.awssdk.services.ec2.model.InstanceTypeInfo;
import software.amazon.awssdk.services.ec2.model.InternetGateway;
import software.amazon.awssdk.services.ec2.model.KeyPairInfo;
import software.amazon.awssdk.services.ec2.model.NetworkAcl;
import software.amazon.awssdk.services.ec2.model.NetworkInterface;
import software.amazon.awssdk.services.ec2.model.NetworkInterfaceAttribute;
import software.amazon.awssdk.services.ec2.model.PlacementGroup;
import software.amazon.awssdk.services.ec2.model.Region;
import software.amazon.awssdk.services.ec2.model.Reservation;
import software.amazon.awssdk.services.ec2.model.ReservedInstances;
import software.amazon.awssdk.services.ec2.model.ReservedInstancesListing;
import software.amazon.awssdk.services.ec2.model.ReservedInstancesOffering;
import software.amazon.awssdk.services.ec2.model.RouteTable;
import software.amazon.awssdk.services.ec2.model.SecurityGroup;
import software.amazon.awssdk.services.ec2.model.Snapshot;
import software.amazon.awssdk.services.ec2.model.SpotDatafeedSubscription;
import software.amazon.awssdk.services.ec2.model.SpotInstanceRequest;
import software.amazon.awssdk.services.ec2.model.SpotPrice;
import software.amazon.awssdk.services.ec2.model.Subnet;
import software.amazon.awssdk.services.ec2.model.TagDescription;
import software.amazon.awssdk.services.ec2.model.Volume;
import software.amazon.awssdk.services.ec2.model.VolumeStatusItem;
import software.amazon.awssdk.services.ec2.model.Vpc;
import software.amazon.awssdk.services.ec2.model.VpnConnection;
import software.amazon.awssdk.services.ec2.model.VpnGateway;

public class EC2 extends AWSClient {
    /**
     * Every method in this class goes through this one injected client, so its region and
     * credentials decide what each method sees.
     */
    private final Ec2Client ec2;
    /**
     * Cache keyed by network interface ID. It stays null until the first getNetworkInterface call
     * and is never rebuilt afterwards, so interfaces created or changed later are not reflected.
     * It is transient, so Java serialization leaves it out and a deserialized copy starts with
     * null.
     */
    private transient Map<String, NetworkInterface> networkInterfaces = null;

    public EC2(Ec2Client ec2) {
        this.ec2 = ec2;
    }

    @Override
    public void testAccess() {
        ec2.describeAccountAttributes();
    }

    /**
     * The request sets ownerIds to "self", so only snapshots owned by the calling account are
     * listed, not every snapshot the account can see.
     */
    public List<Snapshot> snapshots() {
        DescribeSnapshotsRequest request = DescribeSnapshotsRequest.builder()
                .ownerIds("self")
                .build();
        // The fetch lambda rebuilds the request with toBuilder and adds only the token, so the
        // ownerIds filter stays on every page. The extractor takes just the snapshots from each
        // response. The same three-lambda pattern is repeated, changing only the request and
        // response types, in the paged methods below.
        return new ResultIterator<DescribeSnapshotsRequest, DescribeSnapshotsResponse, Snapshot>(
                result -> result.nextToken(),
                nextToken -> ec2.describeSnapshots(request.toBuilder().nextToken(nextToken).build()),
                result -> result.snapshots())
                .exhaust();
    }

    /**
     * The request carries no filters, so every instance type the service reports for the client's
     * region is listed, page by page.
     */
    public List<InstanceTypeInfo> instanceTypes() {
        DescribeInstanceTypesRequest request = DescribeInstanceTypesRequest.builder().build();
        return new ResultIterator<DescribeInstanceTypesRequest, DescribeInstanceTypesResponse, InstanceTypeInfo>(
                result -> result.nextToken(),
                nextToken -> ec2.describeInstanceTypes(request.toBuilder().nextToken(nextToken).build()),
                result -> result.instanceTypes())
                .exhaust();
    }

    /**
     * The result is a list of reservations, each grouping one or more instances, so callers that
     * need instances must flatten each reservation's instance list themselves.
     */
    public List<Reservation> reservations() {
        DescribeInstancesRequest request = DescribeInstancesRequest.builder().build();
        return new ResultIterator<DescribeInstancesRequest, DescribeInstancesResponse, Reservation>(
                result -> result.nextToken(),
                nextToken -> ec2.describeInstances(request.toBuilder().nextToken(nextToken).build()),
                result -> result.reservations())
                .exhaust();
    }

    /**
     * No filters and no include-all flag are set, so the service default decides which instances
     * appear in the status list.
     */
    public List<InstanceStatus> instanceStatuses() {
        DescribeInstanceStatusRequest request = DescribeInstanceStatusRequest.builder().build();
        return new ResultIterator<DescribeInstanceStatusRequest, DescribeInstanceStatusResponse, InstanceStatus>(
                result -> result.nextToken(),
                nextToken -> ec2.describeInstanceStatus(request.toBuilder().nextToken(nextToken).build()),
                result -> result.instanceStatuses())
                .exhaust();
    }

    /**
     * Lists every network interface page by page; getNetworkInterface also uses this method to
     * fill its cache.
     */
    public List<NetworkInterface> networkInterfaces() {
        DescribeNetworkInterfacesRequest request = DescribeNetworkInterfacesRequest.builder().build();
        return new ResultIterator<DescribeNetworkInterfacesRequest, DescribeNetworkInterfacesResponse, NetworkInterface>(
                result -> result.nextToken(),
                nextToken -> ec2.describeNetworkInterfaces(request.toBuilder().nextToken(nextToken).build()),
                result -> result.networkInterfaces())
                .exhaust();
    }

    public List<NetworkAcl> networkAcls() {
        DescribeNetworkAclsRequest request = DescribeNetworkAclsRequest.builder().build();
        return new ResultIterator<DescribeNetworkAclsRequest, DescribeNetworkAclsResponse, NetworkAcl>(
                result -> result.nextToken(),
                nextToken -> ec2.describeNetworkAcls(request.toBuilder().nextToken(nextToken).build()),
                result -> result.networkAcls())
                .exhaust();
    }

    /**
     * Made as a single call with no token handling, so the result is exactly the list in that one
     * response.
     */
    public List<ReservedInstances> reservedInstances() {
        DescribeReservedInstancesRequest request = DescribeReservedInstancesRequest.builder().build();
        return ec2.describeReservedInstances(request).reservedInstances();
    }

    /**
     * The request is unfiltered and paged, so it asks the service for every offering it will
     * return for the region. This can take many page requests before exhaust() returns.
     */
    public List<ReservedInstancesOffering> reservedInstancesOfferings() {
        DescribeReservedInstancesOfferingsRequest request = DescribeReservedInstancesOfferingsRequest.builder().build();
        return new ResultIterator<DescribeReservedInstancesOfferingsRequest, DescribeReservedInstancesOfferingsResponse, ReservedInstancesOffering>(
                result -> result.nextToken(),
                nextToken -> ec2.describeReservedInstancesOfferings(request.toBuilder().nextToken(nextToken).build()),
                result -> result.reservedInstancesOfferings())
                .exhaust();
    }

    /**
     * Made as a single call like reservedInstances; only the listings in that one response are
     * returned.
     */
    public List<ReservedInstancesListing> reservedInstancesListings() {
        DescribeReservedInstancesListingsRequest request = DescribeReservedInstancesListingsRequest.builder().build();
        return ec2.describeReservedInstancesListings(request).reservedInstancesListings();
    }

    public List<Volume> volumes() {
        DescribeVolumesRequest request = DescribeVolumesRequest.builder().build();
        return new ResultIterator<DescribeVolumesRequest, DescribeVolumesResponse, Volume>(
                result -> result.nextToken(),
                nextToken -> ec2.describeVolumes(request.toBuilder().nextToken(nextToken).build()),
                result -> result.volumes())
                .exhaust();
    }

    /**
     * The element type is VolumeStatusItem, read from the response's volumeStatuses accessor, not
     * from a field named after the method.
     */
    public List<VolumeStatusItem> volumeStatus() {
        DescribeVolumeStatusRequest request = DescribeVolumeStatusRequest.builder().build();
        return new ResultIterator<DescribeVolumeStatusRequest, DescribeVolumeStatusResponse, VolumeStatusItem>(
                result -> result.nextToken(),
                nextToken -> ec2.describeVolumeStatus(request.toBuilder().nextToken(nextToken).build()),
                result -> result.volumeStatuses())
                .exhaust();
    }

    public List<Vpc> vpcs() {
        DescribeVpcsRequest request = DescribeVpcsRequest.builder().build();
        return new ResultIterator<DescribeVpcsRequest, DescribeVpcsResponse, Vpc>(
                result -> result.nextToken(),
                nextToken -> ec2.describeVpcs(request.toBuilder().nextToken(nextToken).build()),
                result -> result.vpcs())
                .exhaust();
    }

    /**
     * With no filters, this returns tag descriptions for all tagged resource types together in one
     * list; callers separate them by the resource type on each entry.
     */
    public List<TagDescription> tags() {
        DescribeTagsRequest request = DescribeTagsRequest.builder().build();
        return new ResultIterator<DescribeTagsRequest, DescribeTagsResponse, TagDescription>(
                result -> result.nextToken(),
                nextToken -> ec2.describeTags(request.toBuilder().nextToken(nextToken).build()),
                result -> result.tags())
                .exhaust();
    }

    public List<Subnet> subnets() {
        DescribeSubnetsRequest request = DescribeSubnetsRequest.builder().build();
        return new ResultIterator<DescribeSubnetsRequest, DescribeSubnetsResponse, Subnet>(
                result -> result.nextToken(),
                nextToken -> ec2.describeSubnets(request.toBuilder().nextToken(nextToken).build()),
                result -> result.subnets())
                .exhaust();
    }

    public List<SecurityGroup> securityGroups() {
        DescribeSecurityGroupsRequest request = DescribeSecurityGroupsRequest.builder().build();
        return new ResultIterator<DescribeSecurityGroupsRequest, DescribeSecurityGroupsResponse, SecurityGroup>(
                result -> result.nextToken(),
                nextToken -> ec2.describeSecurityGroups(request.toBuilder().nextToken(nextToken).build()),
                result -> result.securityGroups())
                .exhaust();
    }

    public List<RouteTable> routeTables() {
        DescribeRouteTablesRequest request = DescribeRouteTablesRequest.builder().build();
        return new ResultIterator<DescribeRouteTablesRequest, DescribeRouteTablesResponse, RouteTable>(
                result -> result.nextToken(),
                nextToken -> ec2.describeRouteTables(request.toBuilder().nextToken(nextToken).build()),
                result -> result.routeTables())
                .exhaust();
    }

    public List<InternetGateway> internetGateways() {
        DescribeInternetGatewaysRequest request = DescribeInternetGatewaysRequest.builder().build();
        return new ResultIterator<DescribeInternetGatewaysRequest, DescribeInternetGatewaysResponse, InternetGateway>(
                result -> result.nextToken(),
                nextToken -> ec2.describeInternetGateways(request.toBuilder().nextToken(nextToken).build()),
                result -> result.internetGateways())
                .exhaust();
    }

    public List<DhcpOptions> dhcpOptions() {
        DescribeDhcpOptionsRequest request = DescribeDhcpOptionsRequest.builder().build();
        return new ResultIterator<DescribeDhcpOptionsRequest, DescribeDhcpOptionsResponse, DhcpOptions>(
                result -> result.nextToken(),
                nextToken -> ec2.describeDhcpOptions(request.toBuilder().nextToken(nextToken).build()),
                result -> result.dhcpOptions())
                .exhaust();
    }

    public List<SpotInstanceRequest> spotInstanceRequests() {
        DescribeSpotInstanceRequestsRequest request = DescribeSpotInstanceRequestsRequest.builder().build();
        return new ResultIterator<DescribeSpotInstanceRequestsRequest, DescribeSpotInstanceRequestsResponse, SpotInstanceRequest>(
                result -> result.nextToken(),
                nextToken -> ec2.describeSpotInstanceRequests(request.toBuilder().nextToken(nextToken).build()),
                result -> result.spotInstanceRequests())
                .exhaust();
    }

    /**
     * No time range, instance type or product filter is set, so the service's default window and
     * scope decide how much history the pages cover.
     */
    public List<SpotPrice> spotPriceHistory() {
        DescribeSpotPriceHistoryRequest request = DescribeSpotPriceHistoryRequest.builder().build();
        return new ResultIterator<DescribeSpotPriceHistoryRequest, DescribeSpotPriceHistoryResponse, SpotPrice>(
                result -> result.nextToken(),
                nextToken -> ec2.describeSpotPriceHistory(request.toBuilder().nextToken(nextToken).build()),
                result -> result.spotPriceHistory())
                .exhaust();
    }

    /**
     * Makes the same call as testAccess, but returns the attribute list instead of discarding it.
     */
    public List<AccountAttribute> accountAttributes() {
        return ec2.describeAccountAttributes().accountAttributes();
    }

    /**
     * This and the following no-argument methods use the SDK overloads that take no request and
     * never pass a token. Each returns only the list in its single response.
     */
    public List<Address> addresses() {
        return ec2.describeAddresses().addresses();
    }

    public List<AvailabilityZone> availabilityZones() {
        return ec2.describeAvailabilityZones().availabilityZones();
    }

    public List<BundleTask> bundleTasks() {
        return ec2.describeBundleTasks().bundleTasks();
    }

    public List<CustomerGateway> customerGateways() {
        return ec2.describeCustomerGateways().customerGateways();
    }

    public List<ExportTask> exportTasks() {
        return ec2.describeExportTasks().exportTasks();
    }

    public List<VpnConnection> vpnConnections() {
        return ec2.describeVpnConnections().vpnConnections();
    }

    public List<VpnGateway> vpnGateways() {
        return ec2.describeVpnGateways().vpnGateways();
    }

    public List<PlacementGroup> placementGroups() {
        return ec2.describePlacementGroups().placementGroups();
    }

    public List<KeyPairInfo> keyPairs() {
        return ec2.describeKeyPairs().keyPairs();
    }

    public List<Region> regions() {
        return ec2.describeRegions().regions();
    }

    /**
     * The owners filter of "self" limits the result to images owned by the account. The call is
     * made once with no paging.
     */
    public List<Image> images() {
        DescribeImagesRequest request = DescribeImagesRequest.builder()
                .owners("self")
                .build();
        return ec2.describeImages(request).images();
    }

    /**
     * Returns a single subscription object rather than a list, taken straight from one call.
     */
    public SpotDatafeedSubscription spotDatafeedSubscription() {
        return ec2.describeSpotDatafeedSubscription().spotDatafeedSubscription();
    }

    /**
     * Sends one request per interface and attribute, and returns the whole response so the caller
     * reads the field that matches the chosen attribute. Like the other attribute methods, it does
     * no caching or batching.
     */
    public DescribeNetworkInterfaceAttributeResponse describeNetworkInterfaceAttribute(String networkInterfaceId, NetworkInterfaceAttribute attribute) {
        return ec2.describeNetworkInterfaceAttribute(DescribeNetworkInterfaceAttributeRequest.builder()
                .networkInterfaceId(networkInterfaceId)
                .attribute(attribute)
                .build());
    }

    /**
     * The attribute is passed as a plain string, so a name the service does not accept is caught
     * only by the service at call time, not when compiling.
     */
    public DescribeImageAttributeResponse describeImageAttribute(String imageId, String attribute) {
        return ec2.describeImageAttribute(DescribeImageAttributeRequest.builder()
                .imageId(imageId)
                .attribute(attribute)
                .build());
    }

    /**
     * Unlike the string-based attribute methods, this one takes the SDK enum for the attribute
     * name, so only known names can be passed.
     */
    public DescribeInstanceAttributeResponse describeInstanceAttribute(String instanceId, InstanceAttributeName name) {
        return ec2.describeInstanceAttribute(DescribeInstanceAttributeRequest.builder()
                .instanceId(instanceId)
                .attribute(name)
                .build());
    }

    public DescribeSnapshotAttributeResponse describeSnapshotAttribute(String snapshotId, String attribute) {
        return ec2.describeSnapshotAttribute(DescribeSnapshotAttributeRequest.builder()
                .snapshotId(snapshotId)
                .attribute(attribute)
                .build());
    }

    public DescribeVolumeAttributeResponse describeVolumeAttribute(String volumeId, String attribute) {
        return ec2.describeVolumeAttribute(DescribeVolumeAttributeRequest.builder()
                .volumeId(volumeId)
                .attribute(attribute)
                .build());
    }

    public DescribeVpcAttributeResponse describeVpcAttribute(String vpcId, String attribute) {
        return ec2.describeVpcAttribute(DescribeVpcAttributeRequest.builder()
                .vpcId(vpcId)
                .attribute(attribute)
                .build());
    }

    /**
     * Finds an interface by ID. The first call lists every interface, paging through the results,
     * and builds the map; later calls only look in the map and make no API call. For example, a
     * first call for one ID that finds three interfaces stores three entries, and a second call
     * for another ID reads from those three entries directly.
     */
    public NetworkInterface getNetworkInterface(String networkInterfaceId) {
        if (networkInterfaces == null) {
            // The map is assigned only after listing succeeds. If networkInterfaces() throws, the
            // field stays null, so the next call retries.
            Map<String, NetworkInterface> map = new HashMap<>();
            List<NetworkInterface> nis = networkInterfaces();
            for (NetworkInterface ni : nis) {
                // If the listing ever held the same ID twice, the later entry would replace the
                // earlier one in the map.
                map.put(ni.networkInterfaceId(), ni);
            }
            networkInterfaces = map;
        }
        // Returns null for any ID not in the map, including interfaces created after the map was
        // built.
        return networkInterfaces.get(networkInterfaceId);
    }
}
