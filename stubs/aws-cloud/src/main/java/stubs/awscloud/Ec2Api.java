/*
 * Part of the AWS stand-in (see AwsCloud): the EC2 Describe calls, answered from the signing
 * region's resources in the world file. Resources are kept in the EC2 wire names, so they are
 * written out as they stand; reservations, instance and volume statuses, tags and account
 * attributes are derived from them.
 */
package stubs.awscloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.Map;

import static stubs.awscloud.AwsCloud.JSON;
import static stubs.awscloud.AwsCloud.esc;

final class Ec2Api {

    private static final String NS = "http://ec2.amazonaws.com/doc/2016-11-15/";
    /** Resource lists that carry tags, with their DescribeTags resource type and id field. */
    private static final String[][] TAGGED = {{"instances", "instance", "instanceId"}, {"volumes", "volume", "volumeId"},
            {"snapshots", "snapshot", "snapshotId"}, {"vpcs", "vpc", "vpcId"}, {"securityGroups", "security-group", "groupId"},
            {"networkInterfaces", "network-interface", "networkInterfaceId"}};

    private final JsonNode world;

    Ec2Api(JsonNode world) {
        this.world = world;
    }

    AwsCloud.Reply handle(AwsCloud.Call call) {
        JsonNode region = world.path("regions").path(call.region());
        String action = String.valueOf(call.param("Action"));
        // Every Describe action here answers the whole list the world file holds for the region
        // and ignores Filter.N, id lists such as InstanceId.N, and MaxResults/NextToken, unlike
        // EC2, which narrows and pages the result by them.
        switch (action) {
            case "DescribeAccountAttributes": return ok(call, "accountAttributeSet", accountAttributes(region));
            case "DescribeInstanceTypes": return ok(call, "instanceTypeSet", world.path("instanceTypes"));
            case "DescribeInstances": return ok(call, "reservationSet", reservations(region));
            case "DescribeInstanceStatus": return ok(call, "instanceStatusSet", instanceStatuses(region, call));
            case "DescribeNetworkInterfaces": return ok(call, "networkInterfaceSet", region.path("networkInterfaces"));
            case "DescribeReservedInstances": return ok(call, "reservedInstancesSet", region.path("reservedInstances"));
            case "DescribeVolumes": return ok(call, "volumeSet", region.path("volumes"));
            case "DescribeVolumeStatus": return ok(call, "volumeStatusSet", volumeStatuses(region));
            case "DescribeSnapshots": return ok(call, "snapshotSet", snapshots(region, call));
            case "DescribeVpcs": return ok(call, "vpcSet", region.path("vpcs"));
            case "DescribeSecurityGroups": return ok(call, "securityGroupInfo", region.path("securityGroups"));
            case "DescribeAddresses": return ok(call, "addressesSet", region.path("addresses"));
            case "DescribeKeyPairs": return ok(call, "keySet", region.path("keyPairs"));
            case "DescribeRegions": return ok(call, "regionInfo", regions());
            case "DescribeTags": return ok(call, "tagSet", tags(region));
            case "DescribeInstanceAttribute": return attribute(call, region, "instances", "instanceId", "InstanceId");
            case "DescribeNetworkInterfaceAttribute":
                return attribute(call, region, "networkInterfaces", "networkInterfaceId", "NetworkInterfaceId");
            case "DescribeSnapshotAttribute": return attribute(call, region, "snapshots", "snapshotId", "SnapshotId");
            case "DescribeVolumeAttribute": return attribute(call, region, "volumes", "volumeId", "VolumeId");
            case "DescribeVpcAttribute": return attribute(call, region, "vpcs", "vpcId", "VpcId");
            default: return error(400, "InvalidAction", "The action " + action + " is not valid for this web service.", call);
        }
    }

    private AwsCloud.Reply ok(AwsCloud.Call call, String set, JsonNode items) {
        return body(call, AwsCloud.xml(set, items.isMissingNode() ? JSON.createArrayNode() : items, "item"));
    }

    private AwsCloud.Reply body(AwsCloud.Call call, String content) {
        String action = call.param("Action");
        return AwsCloud.Reply.xml(200, "<" + action + "Response xmlns=\"" + NS + "\"><requestId>" + call.requestId() + "</requestId>"
                + content + "</" + action + "Response>");
    }

    AwsCloud.Reply error(int status, String code, String message, AwsCloud.Call call) {
        return AwsCloud.Reply.xml(status, "<Response><Errors><Error><Code>" + code + "</Code><Message>" + esc(message)
                + "</Message></Error></Errors><RequestID>" + call.requestId() + "</RequestID></Response>");
    }

    private ArrayNode accountAttributes(JsonNode region) {
        String defaultVpc = "none";
        for (JsonNode vpc : region.path("vpcs")) {
            defaultVpc = vpc.path("isDefault").asBoolean() ? vpc.path("vpcId").asText() : defaultVpc;
        }
        ArrayNode result = JSON.createArrayNode();
        result.addObject().put("attributeName", "supported-platforms").putArray("attributeValueSet").addObject().put("attributeValue", "VPC");
        result.addObject().put("attributeName", "default-vpc").putArray("attributeValueSet").addObject().put("attributeValue", defaultVpc);
        return result;
    }

    /** Instances grouped by their "_reservationId", in order of first appearance. */
    private ArrayNode reservations(JsonNode region) {
        Map<String, ObjectNode> byId = new LinkedHashMap<>();
        for (JsonNode instance : region.path("instances")) {
            String id = instance.path("_reservationId").asText();
            byId.computeIfAbsent(id, k -> {
                ObjectNode r = JSON.createObjectNode().put("reservationId", k).put("ownerId", world.path("accountId").asText());
                r.putArray("instancesSet");
                return r;
            }).withArray("instancesSet").add(instance);
        }
        return JSON.createArrayNode().addAll(byId.values());
    }

    /** Running instances (all with IncludeAllInstances=true), with their "_events". */
    private ArrayNode instanceStatuses(JsonNode region, AwsCloud.Call call) {
        boolean all = "true".equals(call.param("IncludeAllInstances"));
        ArrayNode result = JSON.createArrayNode();
        for (JsonNode instance : region.path("instances")) {
            if (all || instance.path("instanceState").path("code").asInt() == 16) {
                ObjectNode s = result.addObject().put("instanceId", instance.path("instanceId").asText());
                s.put("availabilityZone", instance.path("placement").path("availabilityZone").asText());
                s.set("instanceState", instance.path("instanceState"));
                // System and instance checks are always reported as ok, unlike EC2, which reports
                // each check's real result, such as impaired or initializing.
                s.putObject("systemStatus").put("status", "ok");
                s.putObject("instanceStatus").put("status", "ok");
                s.set("eventsSet", instance.has("_events") ? instance.get("_events") : JSON.createArrayNode());
            }
        }
        return result;
    }

    private ArrayNode volumeStatuses(JsonNode region) {
        ArrayNode result = JSON.createArrayNode();
        for (JsonNode volume : region.path("volumes")) {
            ObjectNode s = result.addObject().put("volumeId", volume.path("volumeId").asText());
            s.put("availabilityZone", volume.path("availabilityZone").asText());
            // Volume status is always ok here, unlike EC2, where it can also be impaired, warning
            // or insufficient-data.
            s.putObject("volumeStatus").put("status", "ok");
            s.set("eventsSet", volume.has("_events") ? volume.get("_events") : JSON.createArrayNode());
        }
        return result;
    }

    /** Snapshots of the owners asked for (Owner.N; "self" is the account), or all. */
    private ArrayNode snapshots(JsonNode region, AwsCloud.Call call) {
        ArrayNode result = JSON.createArrayNode();
        for (JsonNode snapshot : region.path("snapshots")) {
            boolean owned = call.params().keySet().stream().noneMatch(k -> k.startsWith("Owner."));
            for (Map.Entry<String, String> p : call.params().entrySet()) {
                String owner = "self".equals(p.getValue()) ? world.path("accountId").asText() : p.getValue();
                owned |= p.getKey().startsWith("Owner.") && owner.equals(snapshot.path("ownerId").asText());
            }
            if (owned) {
                result.add(snapshot);
            }
        }
        return result;
    }

    private ArrayNode regions() {
        ArrayNode result = JSON.createArrayNode();
        world.path("regions").fieldNames().forEachRemaining(name ->
                result.addObject().put("regionName", name).put("optInStatus", "opt-in-not-required"));
        return result;
    }

    private ArrayNode tags(JsonNode region) {
        ArrayNode result = JSON.createArrayNode();
        for (String[] kind : TAGGED) {
            for (JsonNode resource : region.path(kind[0])) {
                for (JsonNode tag : resource.path("tagSet")) {
                    result.addObject().put("resourceId", resource.path(kind[2]).asText()).put("resourceType", kind[1])
                            .put("key", tag.path("key").asText()).put("value", tag.path("value").asText());
                }
            }
        }
        return result;
    }

    /**
     * One attribute of one resource: the resource's field of that name (or "_" and the name), a
     * list as such, anything else as {value}; an attribute the resource lacks is left out.
     */
    private AwsCloud.Reply attribute(AwsCloud.Call call, JsonNode region, String list, String idField, String idParam) {
        String id = String.valueOf(call.param(idParam));
        String name = call.param("Attribute");
        for (JsonNode resource : region.path(list)) {
            if (resource.path(idField).asText().equals(id)) {
                JsonNode value = resource.has(name) ? resource.get(name) : resource.get("_" + name);
                String content = "<" + idField + ">" + esc(id) + "</" + idField + ">";
                if (value != null) {
                    content += AwsCloud.xml(name, value.isContainerNode() ? value : JSON.createObjectNode().set("value", value), "item");
                }
                return body(call, content);
            }
        }
        return error(400, "Invalid" + idParam.replace("Id", "ID") + ".NotFound", "The ID '" + id + "' does not exist", call);
    }
}
