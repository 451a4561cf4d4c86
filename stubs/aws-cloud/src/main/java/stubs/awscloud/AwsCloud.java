/*
 * Stand-in for the AWS endpoints that 012_aws's discovery probe calls: EC2 and IAM (query
 * protocol), S3 (path-style REST) and the EC2 price list file, all on one local HTTP port. It
 * answers from a small account described in JSON (aws-world.json, or a file given at the start),
 * checks each request's Signature Version 4 against the account's access keys, and takes the
 * region and service from the signature's scope. Only the read calls the probe makes are served.
 *
 * Start: java stubs.awscloud.AwsCloud [port, default 8700] [world.json]
 * Point the SDK at it with -Daws.endpointUrl=http://127.0.0.1:PORT (or AWS_ENDPOINT_URL).
 */
package stubs.awscloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AwsCloud implements AutoCloseable {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern AUTH = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/(\\d{8})/([^/]+)/([^/]+)/aws4_request, ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");
    private static final Pattern PRICE_LIST = Pattern.compile("/offers/v1\\.0/aws/AmazonEC2/current/([^/]+)/index\\.json");

    private final JsonNode world;
    private final HttpServer server;
    private final Ec2Api ec2;
    private final S3Api s3;

    private AwsCloud(JsonNode world, int port) throws IOException {
        this.world = world;
        this.ec2 = new Ec2Api(world);
        this.s3 = new S3Api(world);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves world (null: the bundled aws-world.json) on 127.0.0.1:port (0: a free port). */
    public static AwsCloud start(int port, InputStream world) throws IOException {
        try (InputStream in = world != null ? world : AwsCloud.class.getResourceAsStream("/aws-world.json")) {
            return new AwsCloud(JSON.readTree(in), port);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8700;
        AwsCloud cloud = start(port, args.length > 1 ? Files.newInputStream(Path.of(args[1])) : null);
        System.out.println("AWS stand-in on " + cloud.url());
    }

    /** A response: status, content type and body. */
    record Reply(int status, String type, String body) {
        static Reply xml(int status, String body) {
            return new Reply(status, "text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
        }
    }

    /** A signed call: its parameters (query and form body), region, the caller's IAM user and path. */
    record Call(String method, String path, Map<String, String> params, String region, JsonNode user, String requestId) {
        String param(String name) {
            return params.get(name);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Matcher price = PRICE_LIST.matcher(ex.getRequestURI().getPath());
            if (price.matches() && "GET".equals(ex.getRequestMethod())) {
                reply = priceList(price.group(1));
            } else {
                reply = signed(ex, body);
            }
        } catch (Exception e) {
            reply = Reply.xml(500, "<Error><Code>InternalError</Code><Message>" + esc(String.valueOf(e)) + "</Message></Error>");
        }
        byte[] out = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        ex.sendResponseHeaders(reply.status(), out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply signed(HttpExchange ex, byte[] body) throws GeneralSecurityException {
        String requestId = UUID.randomUUID().toString();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = AUTH.matcher(auth != null ? auth : "");
        // The service and region come from the credential scope, and an unsigned request is
        // treated as S3 in us-east-1. AWS instead tells services apart by host name, whereas here
        // a single port serves every one of them.
        String service = m.matches() ? m.group(4) : "s3";
        JsonNode user = null;
        String refusal = "MissingAuthenticationToken";
        if (m.matches()) {
            for (JsonNode u : world.path("users")) {
                if (u.path("_accessKeyId").asText().equals(m.group(1))) {
                    user = u;
                }
            }
            refusal = user == null ? "InvalidClientTokenId" : null;
            if (user != null && !m.group(6).equals(signature(ex, body, m, user.path("_secretAccessKey").asText()))) {
                user = null;
                refusal = "SignatureDoesNotMatch";
            }
        }
        Map<String, String> params = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), params);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body, StandardCharsets.UTF_8), params);
        }
        Call call = new Call(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), params,
                m.matches() ? m.group(3) : "us-east-1", user, requestId);
        switch (service) {
            case "ec2":
                return refusal != null
                        ? ec2.error(401, "AuthFailure", "AWS was not able to validate the provided access credentials (" + refusal + ")", call)
                        : ec2.handle(call);
            case "iam":
                return refusal != null ? iamError(403, refusal, "The security token included in the request is invalid", call) : iam(call);
            case "s3":
                return refusal != null
                        ? S3Api.error(403, "InvalidClientTokenId".equals(refusal) ? "InvalidAccessKeyId" : refusal,
                                "The request signature could not be verified", call)
                        : s3.handle(call);
            default:
                return Reply.xml(400, "<Error><Code>UnknownService</Code><Message>" + esc(service) + "</Message></Error>");
        }
    }

    /** The Signature Version 4 that the secret gives for this request. */
    private static String signature(HttpExchange ex, byte[] body, Matcher auth, String secret) throws GeneralSecurityException {
        StringBuilder canonical = new StringBuilder();
        canonical.append(ex.getRequestMethod()).append('\n').append(ex.getRequestURI().getRawPath()).append('\n');
        List<String[]> query = new ArrayList<>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.add(eq < 0 ? new String[] {pair, ""} : new String[] {pair.substring(0, eq), pair.substring(eq + 1)});
            }
        }
        query.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        for (int i = 0; i < query.size(); i++) {
            canonical.append(i > 0 ? "&" : "").append(query.get(i)[0]).append('=').append(query.get(i)[1]);
        }
        canonical.append('\n');
        for (String name : auth.group(5).split(";")) {
            List<String> values = ex.getRequestHeaders().get(name);
            canonical.append(name).append(':')
                    .append(values == null ? "" : String.join(",", values).trim().replaceAll(" +", " ")).append('\n');
        }
        String payloadHash = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        canonical.append('\n').append(auth.group(5)).append('\n').append(payloadHash != null ? payloadHash : sha256(body));
        String scope = auth.group(2) + "/" + auth.group(3) + "/" + auth.group(4) + "/aws4_request";
        // X-Amz-Date only enters the string to sign and is never compared with the clock. AWS
        // refuses a signed request whose time is more than about fifteen minutes off.
        String toSign = "AWS4-HMAC-SHA256\n" + ex.getRequestHeaders().getFirst("X-Amz-Date") + "\n" + scope + "\n"
                + sha256(canonical.toString().getBytes(StandardCharsets.UTF_8));
        byte[] key = ("AWS4" + secret).getBytes(StandardCharsets.UTF_8);
        for (String part : new String[] {auth.group(2), auth.group(3), auth.group(4), "aws4_request"}) {
            key = hmac(key, part);
        }
        return HexFormat.of().formatHex(hmac(key, toSign));
    }

    private static byte[] hmac(byte[] key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    static String sha256(byte[] data) throws GeneralSecurityException {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    private static void decode(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // ---- IAM ----

    private Reply iam(Call call) {
        String action = call.param("Action");
        String ns = " xmlns=\"https://iam.amazonaws.com/doc/2010-05-08/\"";
        String result;
        if ("GetUser".equals(action)) {
            JsonNode user = call.user();
            if (call.param("UserName") != null) {
                user = null;
                for (JsonNode u : world.path("users")) {
                    user = u.path("UserName").asText().equals(call.param("UserName")) ? u : user;
                }
                if (user == null) {
                    return iamError(404, "NoSuchEntity", "The user with name " + call.param("UserName") + " cannot be found.", call);
                }
            }
            ObjectNode shown = user.deepCopy();
            shown.put("Arn", "arn:aws:iam::" + world.path("accountId").asText() + ":user" + user.path("Path").asText("/")
                    + user.path("UserName").asText());
            result = xml("User", shown, "member");
        } else if ("ListAccountAliases".equals(action)) {
            // IsTruncated is always false and any MaxItems or Marker parameter is ignored, while
            // IAM pages this list by them.
            result = "<IsTruncated>false</IsTruncated>" + xml("AccountAliases", world.path("accountAliases"), "member");
        } else {
            return iamError(400, "InvalidAction", "Could not find operation " + action, call);
        }
        return Reply.xml(200, "<" + action + "Response" + ns + "><" + action + "Result>" + result + "</" + action + "Result>"
                + "<ResponseMetadata><RequestId>" + call.requestId() + "</RequestId></ResponseMetadata></" + action + "Response>");
    }

    private static Reply iamError(int status, String code, String message, Call call) {
        return Reply.xml(status, "<ErrorResponse xmlns=\"https://iam.amazonaws.com/doc/2010-05-08/\"><Error><Type>Sender</Type><Code>"
                + code + "</Code><Message>" + esc(message) + "</Message></Error><RequestId>" + call.requestId() + "</RequestId></ErrorResponse>");
    }

    // ---- EC2 price list ----

    /**
     * The on-demand price list of a region, built from the instance types' "_onDemandUsd" prices:
     * one product (Linux, capacity used) per type, its hourly price under the on-demand term.
     */
    private Reply priceList(String region) throws GeneralSecurityException {
        ObjectNode root = JSON.createObjectNode();
        root.put("formatVersion", "v1.0").put("offerCode", "AmazonEC2").put("regionCode", region);
        ObjectNode products = root.putObject("products");
        ObjectNode onDemand = root.putObject("terms").putObject("OnDemand");
        for (JsonNode type : world.path("instanceTypes")) {
            JsonNode usd = type.path("_onDemandUsd").get(region);
            if (usd == null) {
                continue;
            }
            // The SKU is the first 16 hex digits of SHA-256 over "region/instanceType",
            // upper-cased, so it stays the same from run to run. It is derived here rather than
            // assigned as in the published price list.
            String sku = sha256((region + "/" + type.path("instanceType").asText()).getBytes(StandardCharsets.UTF_8))
                    .substring(0, 16).toUpperCase();
            ObjectNode product = products.putObject(sku);
            product.put("sku", sku).put("productFamily", "Compute Instance");
            product.putObject("attributes").put("instanceType", type.path("instanceType").asText())
                    .put("operation", "RunInstances").put("capacitystatus", "Used").put("regionCode", region);
            ObjectNode term = onDemand.putObject(sku).putObject(sku + ".JRTCKXETXF");
            term.put("offerTermCode", "JRTCKXETXF").put("sku", sku);
            ObjectNode dimension = term.putObject("priceDimensions").putObject(sku + ".JRTCKXETXF.6YS6EN2CT7");
            dimension.put("rateCode", sku + ".JRTCKXETXF.6YS6EN2CT7").put("unit", "Hrs");
            dimension.putObject("pricePerUnit").put("USD", usd.asText());
        }
        if (products.isEmpty()) {
            return Reply.xml(404, "<Error><Code>NoSuchKey</Code><Message>No price list for " + esc(region) + "</Message></Error>");
        }
        return new Reply(200, "application/json", root.toString());
    }

    // ---- XML ----

    /**
     * Writes a JSON value as XML element name: an object's fields as child elements (fields whose
     * name starts with "_" are the stand-in's own and left out), an array's entries as itemName
     * elements, anything else as text.
     */
    static String xml(String name, JsonNode value, String itemName) {
        StringBuilder sb = new StringBuilder();
        xml(sb, name, value, itemName);
        return sb.toString();
    }

    private static void xml(StringBuilder sb, String name, JsonNode value, String itemName) {
        sb.append('<').append(name).append('>');
        if (value.isObject()) {
            value.fields().forEachRemaining(f -> {
                if (!f.getKey().startsWith("_")) {
                    xml(sb, f.getKey(), f.getValue(), itemName);
                }
            });
        } else if (value.isArray()) {
            value.forEach(v -> xml(sb, itemName, v, itemName));
        } else if (!value.isNull() && !value.isMissingNode()) {
            sb.append(esc(value.asText()));
        }
        sb.append("</").append(name).append('>');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
