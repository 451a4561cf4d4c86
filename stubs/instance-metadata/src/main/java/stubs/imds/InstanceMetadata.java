// Stand-in for a cloud instance's metadata endpoint, which the 050_iotbridge library reads to learn
// where it runs: one local HTTP server describing one instance, either
//   an EC2 instance (EC2's instance metadata service: the session token, meta-data/instance-id,
//     instance-type, product-codes and the dynamic instance-identity document), reached through the
//     AWS SDK's setting aws.ec2MetadataServiceEndpoint, or
//   an Azure VM (Azure's instance metadata service: /metadata/instance with the subscription and the
//     VM's plan), reached through the setting azure.imds.endpoint.
//
//   InstanceMetadata PORT ec2 INSTANCE_ID REGION INSTANCE_TYPE ACCOUNT_ID [PRODUCT_CODE...]
//   InstanceMetadata PORT azure SUBSCRIPTION_ID PLAN_PRODUCT PLAN_PUBLISHER
package stubs.imds;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class InstanceMetadata implements AutoCloseable
{
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final List<String> instance;
    private final String token = UUID.randomUUID().toString();
    private final HttpServer server;

    /** description: "ec2" or "azure" followed by the values the usage line names. */
    public InstanceMetadata(int port, List<String> description) throws IOException
    {
        if (!("ec2".equals(description.get(0)) && description.size() >= 5
                || "azure".equals(description.get(0)) && description.size() == 4)) {
            throw new IllegalArgumentException("unknown instance description " + description);
        }
        this.instance = List.copyOf(description);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length < 2) {
            System.err.println("usage: InstanceMetadata PORT ec2 INSTANCE_ID REGION INSTANCE_TYPE ACCOUNT_ID [PRODUCT_CODE...]");
            System.err.println("       InstanceMetadata PORT azure SUBSCRIPTION_ID PLAN_PRODUCT PLAN_PUBLISHER");
            System.exit(2);
        }
        InstanceMetadata local = new InstanceMetadata(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
        System.out.println("Instance metadata stand-in listening on " + local.url());
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String answer = "ec2".equals(instance.get(0)) ? ec2(exchange, path) : azure(exchange, path);
            if (answer == null) {
                send(exchange, 404, "Not Found");
            } else {
                send(exchange, 200, answer);
            }
        }
    }

    private String ec2(HttpExchange exchange, String path)
    {
        // The token PUT needs no x-aws-ec2-metadata-token-ttl-seconds header here, unlike EC2,
        // which answers 400 without it; the single token made at start never expires.
        if ("/latest/api/token".equals(path) && "PUT".equals(exchange.getRequestMethod())) {
            return token;
        }
        if (!token.equals(exchange.getRequestHeaders().getFirst("x-aws-ec2-metadata-token"))) {
            // A missing or wrong token gets 404 here, where EC2 answers 401.
            return null;
        }
        return switch (path) {
            case "/latest/meta-data/instance-id" -> instance.get(1);
            case "/latest/meta-data/instance-type" -> instance.get(3);
            case "/latest/meta-data/placement/region" -> instance.get(2);
            case "/latest/meta-data/product-codes" -> instance.size() > 5 ? String.join("\n", instance.subList(5, instance.size())) : null;
            // The availability zone is always the region plus "a", and the architecture is always
            // x86_64.
            case "/latest/dynamic/instance-identity/document" -> MAPPER.createObjectNode()
                    .put("instanceId", instance.get(1)).put("region", instance.get(2))
                    .put("availabilityZone", instance.get(2) + "a").put("instanceType", instance.get(3))
                    .put("accountId", instance.get(4)).put("architecture", "x86_64").toString();
            default -> null;
        };
    }

    private String azure(HttpExchange exchange, String path)
    {
        // The api-version query parameter is not checked, unlike Azure, which refuses a request
        // without it.
        if (!"/metadata/instance".equals(path) || !"true".equals(exchange.getRequestHeaders().getFirst("Metadata"))) {
            return null;
        }
        ObjectNode compute = MAPPER.createObjectNode();
        // The plan's name repeats the product value.
        compute.putObject("compute").put("subscriptionId", instance.get(1))
                .putObject("plan").put("name", instance.get(2)).put("product", instance.get(2))
                .put("publisher", instance.get(3));
        return compute.toString();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
