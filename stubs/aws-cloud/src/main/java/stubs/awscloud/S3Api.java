/*
 * Part of the AWS stand-in (see AwsCloud): the S3 bucket reads, path style (/BUCKET?SUBRESOURCE),
 * answered from the world file's buckets. Object listings page by key after the marker, at most
 * "s3MaxKeys" (default 1000) keys a page. Configurations a bucket lacks answer with S3's NoSuch...
 * errors; CORS and lifecycle rules are not modelled, so they always do.
 */
package stubs.awscloud;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubs.awscloud.AwsCloud.esc;

final class S3Api {

    private static final String NS = " xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"";

    private final JsonNode world;

    S3Api(JsonNode world) {
        this.world = world;
    }

    AwsCloud.Reply handle(AwsCloud.Call call) {
        // Only GET is answered, so HEAD, PUT and DELETE all get 405 MethodNotAllowed, unlike S3,
        // which serves them on buckets and objects.
        if (!"GET".equals(call.method())) {
            return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.", call);
        }
        String path = call.path().replaceAll("^/+|/+$", "");
        if (path.isEmpty()) {
            return listBuckets();
        }
        String name = URLDecoder.decode(path, StandardCharsets.UTF_8);
        JsonNode bucket = null;
        for (JsonNode b : world.path("buckets")) {
            bucket = b.path("name").asText().equals(name) ? b : bucket;
        }
        // A path with a key after the bucket name always answers NoSuchKey, even for a key that
        // the bucket's listing shows, unlike S3, which returns the object.
        if (bucket == null || name.contains("/")) {
            return error(404, bucket == null ? "NoSuchBucket" : "NoSuchKey", "The specified resource does not exist: " + name, call);
        }
        if (call.params().containsKey("location")) {
            String region = bucket.path("region").asText();
            return ok("<LocationConstraint" + NS + ">" + ("us-east-1".equals(region) ? "" : esc(region)) + "</LocationConstraint>");
        } else if (call.params().containsKey("acl")) {
            return ok("<AccessControlPolicy" + NS + ">" + owner() + "<AccessControlList>" + grants(bucket) + "</AccessControlList></AccessControlPolicy>");
        } else if (call.params().containsKey("website")) {
            JsonNode site = bucket.path("website");
            if (site.isMissingNode()) {
                return error(404, "NoSuchWebsiteConfiguration", "The specified bucket does not have a website configuration", call);
            }
            return ok("<WebsiteConfiguration" + NS + ">" + (site.has("redirectHost")
                    ? "<RedirectAllRequestsTo><HostName>" + esc(site.path("redirectHost").asText()) + "</HostName></RedirectAllRequestsTo>"
                    : "<IndexDocument><Suffix>" + esc(site.path("indexDocument").asText("index.html")) + "</Suffix></IndexDocument>")
                    + "</WebsiteConfiguration>");
        } else if (call.params().containsKey("logging")) {
            JsonNode logging = bucket.path("logging");
            return ok("<BucketLoggingStatus" + NS + ">" + (logging.isMissingNode() ? "" : "<LoggingEnabled><TargetBucket>"
                    + esc(logging.path("targetBucket").asText()) + "</TargetBucket><TargetPrefix>" + esc(logging.path("targetPrefix").asText())
                    + "</TargetPrefix></LoggingEnabled>") + "</BucketLoggingStatus>");
        } else if (call.params().containsKey("notification")) {
            StringBuilder sb = new StringBuilder("<NotificationConfiguration" + NS + ">");
            int n = 0;
            for (JsonNode topic : bucket.path("topics")) {
                sb.append("<TopicConfiguration><Id>topic-").append(++n).append("</Id><Topic>").append(esc(topic.path("arn").asText())).append("</Topic>");
                topic.path("events").forEach(e -> sb.append("<Event>").append(esc(e.asText())).append("</Event>"));
                sb.append("</TopicConfiguration>");
            }
            return ok(sb.append("</NotificationConfiguration>").toString());
        } else if (call.params().containsKey("policy")) {
            return bucket.has("policy") ? new AwsCloud.Reply(200, "application/json", bucket.get("policy").toString())
                    : error(404, "NoSuchBucketPolicy", "The bucket policy does not exist", call);
        } else if (call.params().containsKey("tagging")) {
            if (!bucket.has("tags")) {
                return error(404, "NoSuchTagSet", "The TagSet does not exist", call);
            }
            StringBuilder sb = new StringBuilder("<Tagging" + NS + "><TagSet>");
            bucket.path("tags").forEach(t -> sb.append("<Tag><Key>").append(esc(t.path("key").asText())).append("</Key><Value>")
                    .append(esc(t.path("value").asText())).append("</Value></Tag>"));
            return ok(sb.append("</TagSet></Tagging>").toString());
        } else if (call.params().containsKey("versioning")) {
            return ok("<VersioningConfiguration" + NS + ">" + (bucket.has("versioning")
                    ? "<Status>" + esc(bucket.path("versioning").asText()) + "</Status>" : "") + "</VersioningConfiguration>");
        } else if (call.params().containsKey("cors")) {
            return error(404, "NoSuchCORSConfiguration", "The CORS configuration does not exist", call);
        } else if (call.params().containsKey("lifecycle")) {
            return error(404, "NoSuchLifecycleConfiguration", "The lifecycle configuration does not exist", call);
        }
        return listObjects(bucket, call);
    }

    private AwsCloud.Reply listBuckets() {
        StringBuilder sb = new StringBuilder("<ListAllMyBucketsResult" + NS + ">" + owner() + "<Buckets>");
        for (JsonNode b : world.path("buckets")) {
            sb.append("<Bucket><Name>").append(esc(b.path("name").asText())).append("</Name><CreationDate>")
                    .append(b.path("creationDate").asText()).append("</CreationDate></Bucket>");
        }
        return ok(sb.append("</Buckets></ListAllMyBucketsResult>").toString());
    }

    /** Keys after the marker that start with the prefix, in key order, one page at a time. */
    private AwsCloud.Reply listObjects(JsonNode bucket, AwsCloud.Call call) {
        // Only the version 1 listing is served: delimiter and list-type=2 are ignored, so no
        // CommonPrefixes, KeyCount or continuation token ever appear, unlike S3.
        String marker = call.params().getOrDefault("marker", "");
        String prefix = call.params().getOrDefault("prefix", "");
        int maxKeys = Math.min(Integer.parseInt(call.params().getOrDefault("max-keys", "1000")), world.path("s3MaxKeys").asInt(1000));
        boolean urlEncoded = "url".equals(call.param("encoding-type"));
        List<JsonNode> objects = new ArrayList<>();
        bucket.path("objects").forEach(objects::add);
        objects.sort(Comparator.comparing(o -> o.path("key").asText()));
        StringBuilder contents = new StringBuilder();
        int count = 0;
        boolean truncated = false;
        for (JsonNode o : objects) {
            String key = o.path("key").asText();
            if (key.compareTo(marker) <= 0 || !key.startsWith(prefix)) {
                continue;
            }
            if (count++ == maxKeys) {
                truncated = true;
                break;
            }
            contents.append("<Contents><Key>").append(esc(urlEncoded ? URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20") : key))
                    .append("</Key><LastModified>").append(o.path("lastModified").asText(bucket.path("creationDate").asText()))
                    .append("</LastModified><Size>").append(o.path("size").asLong()).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
        }
        return ok("<ListBucketResult" + NS + "><Name>" + esc(bucket.path("name").asText()) + "</Name><Prefix>" + esc(prefix)
                + "</Prefix><Marker>" + esc(marker) + "</Marker><MaxKeys>" + maxKeys + "</MaxKeys>"
                + (urlEncoded ? "<EncodingType>url</EncodingType>" : "") + "<IsTruncated>" + truncated + "</IsTruncated>"
                + contents + "</ListBucketResult>");
    }

    private String owner() {
        JsonNode o = world.path("s3Owner");
        return "<Owner><ID>" + esc(o.path("id").asText()) + "</ID><DisplayName>" + esc(o.path("displayName").asText()) + "</DisplayName></Owner>";
    }

    private static String grants(JsonNode bucket) {
        StringBuilder sb = new StringBuilder();
        for (JsonNode g : bucket.path("grants")) {
            sb.append("<Grant><Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"")
                    .append(esc(g.path("type").asText())).append("\">");
            for (String field : new String[] {"id:ID", "displayName:DisplayName", "uri:URI"}) {
                String[] f = field.split(":");
                if (g.has(f[0])) {
                    sb.append('<').append(f[1]).append('>').append(esc(g.path(f[0]).asText())).append("</").append(f[1]).append('>');
                }
            }
            sb.append("</Grantee><Permission>").append(esc(g.path("permission").asText())).append("</Permission></Grant>");
        }
        return sb.toString();
    }

    private static AwsCloud.Reply ok(String body) {
        return AwsCloud.Reply.xml(200, body);
    }

    static AwsCloud.Reply error(int status, String code, String message, AwsCloud.Call call) {
        return AwsCloud.Reply.xml(status, "<Error><Code>" + code + "</Code><Message>" + esc(message) + "</Message><RequestId>"
                + call.requestId() + "</RequestId></Error>");
    }
}
