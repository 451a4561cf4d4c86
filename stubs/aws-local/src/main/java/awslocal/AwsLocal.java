// Stand-in for the AWS services the Textract OCR plug-in calls, on one local HTTP endpoint
// speaking the SDK's wire forms (RPC v2 CBOR, AWS JSON, S3 REST):
// Textract (see TextractService), S3 objects (put, delete), SQS queues (receive with long
// polling and visibility timeout, delete) and SNS topics, whose subscribed queues receive
// what is published to them. Every request must carry a valid AWS signature (version 4) made with
// one of the key pairs the server was started with; the payload signatures of chunked uploads are
// not checked. Clients reach it by pointing the AWS endpoint setting at url(), e.g. the system
// property aws.endpointUrl.
//
//   AwsLocal PORT ACCESS_KEY_ID SECRET_KEY [TOPIC_ARN=QUEUE_NAME ...]
package awslocal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AwsLocal implements AutoCloseable
{
    static final String ACCOUNT = "000000000000";
    /**
     * Only the Authorization header form is accepted, so presigned URLs that carry X-Amz-Signature
     * in the query are refused as MissingAuthenticationToken, unlike AWS, which accepts them.
     */
    private static final Pattern AUTH = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/([^,]+), ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final ObjectMapper CBOR = new ObjectMapper(new CBORFactory());

    private final Map<String, String> keys;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "aws-local");
        t.setDaemon(true);
        return t;
    });
    /** bucket/key to object bytes */
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Queue> queues = new ConcurrentHashMap<>();
    private final Map<String, List<String>> subscriptions = new ConcurrentHashMap<>();
    private final TextractService textract;

    /** Serves on 127.0.0.1 (port 0 takes a free one), accepting the given access key id to secret key pairs. */
    public AwsLocal(int port, Map<String, String> keys) throws IOException
    {
        this.keys = keys;
        this.textract = new TextractService(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public AwsLocal start()
    {
        server.start();
        return this;
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Subscribes a queue (made if new) to an SNS topic. */
    public AwsLocal subscribe(String topicArn, String queueName)
    {
        queues.computeIfAbsent(queueName, n -> new Queue());
        subscriptions.computeIfAbsent(topicArn, t -> new CopyOnWriteArrayList<>()).add(queueName);
        return this;
    }

    public String queueUrl(String queueName)
    {
        return url() + "/" + ACCOUNT + "/" + queueName;
    }

    @Override
    public void close()
    {
        server.stop(0);
        textract.close();
        executor.shutdownNow();
    }

    // ---- SNS

    boolean hasTopic(String topicArn)
    {
        return topicArn != null && subscriptions.containsKey(topicArn);
    }

    /** Delivers a message to every queue subscribed to the topic, in the SNS notification envelope. */
    void publish(String topicArn, String message)
    {
        // The envelope lacks the Signature, SignatureVersion, SigningCertURL and UnsubscribeURL
        // fields that SNS adds to the notifications it delivers to SQS.
        JsonObject envelope = new JsonObject();
        envelope.addProperty("Type", "Notification");
        envelope.addProperty("MessageId", UUID.randomUUID().toString());
        envelope.addProperty("TopicArn", topicArn);
        envelope.addProperty("Message", message);
        envelope.addProperty("Timestamp", java.time.Instant.now().toString());
        for (String q : subscriptions.getOrDefault(topicArn, List.of()))
        {
            queues.get(q).send(envelope.toString());
        }
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException
    {
        // Three wire forms: RPC v2 CBOR (POST /service/NAME/operation/OP), AWS JSON (X-Amz-Target:
        // NAME.OP) and the S3 REST form.
        String path = ex.getRequestURI().getPath();
        String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
        boolean cbor = path.startsWith("/service/");
        String[] call = cbor ? new String[] {path.split("/")[2], path.split("/")[4]}
                : target != null ? target.split("\\.", 2) : null;
        try
        {
            byte[] body = ex.getRequestBody().readAllBytes();
            String denied = verifySignature(ex, body);
            if (call == null)
            {
                if (denied != null)
                {
                    s3Error(ex, 403, denied.equals("UnrecognizedClientException") ? "InvalidAccessKeyId" : "SignatureDoesNotMatch", denied);
                }
                else
                {
                    s3(ex, body);
                }
                return;
            }
            try
            {
                if (denied != null)
                {
                    throw new AwsError(denied, "The request signature or security token is not valid.");
                }
                String json = body.length == 0 ? "{}" : cbor ? JSON.writeValueAsString(CBOR.readTree(body))
                        : new String(body, StandardCharsets.UTF_8);
                JsonObject req = JsonParser.parseString(json).getAsJsonObject();
                JsonObject resp = call[0].equals("AmazonSQS") ? sqs(call[1], req) : textract.call(call[1], req);
                reply(ex, cbor, 200, resp);
            }
            catch (AwsError e)
            {
                JsonObject err = new JsonObject();
                err.addProperty("__type", e.code);
                err.addProperty("message", e.getMessage());
                ex.getResponseHeaders().add("x-amzn-ErrorType", e.code);
                reply(ex, cbor, 400, err);
            }
        }
        catch (Exception e)
        {
            JsonObject err = new JsonObject();
            err.addProperty("__type", "InternalFailure");
            err.addProperty("message", String.valueOf(e));
            reply(ex, cbor, 500, err);
        }
        finally
        {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, boolean cbor, int status, JsonObject body) throws IOException
    {
        if (cbor)
        {
            ex.getResponseHeaders().add("smithy-protocol", "rpc-v2-cbor");
            send(ex, status, "application/cbor", CBOR.writeValueAsBytes(JSON.readTree(body.toString())));
        }
        else
        {
            send(ex, status, "application/x-amz-json-1.1", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Null when the request is signed with a known key, else the error code. */
    private String verifySignature(HttpExchange ex, byte[] body) throws Exception
    {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = auth == null ? null : AUTH.matcher(auth);
        if (m == null || !m.matches())
        {
            return "MissingAuthenticationToken";
        }
        String secret = keys.get(m.group(1));
        if (secret == null)
        {
            return "UnrecognizedClientException";
        }
        String scope = m.group(2);
        StringBuilder canonical = new StringBuilder();
        canonical.append(ex.getRequestMethod()).append('\n').append(ex.getRequestURI().getRawPath()).append('\n');
        TreeSet<String> query = new TreeSet<>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null && !rawQuery.isEmpty())
        {
            for (String p : rawQuery.split("&"))
            {
                query.add(p.contains("=") ? p : p + "=");
            }
        }
        canonical.append(String.join("&", query)).append('\n');
        for (String h : m.group(3).split(";"))
        {
            List<String> values = ex.getRequestHeaders().getOrDefault(h, List.of());
            canonical.append(h).append(':')
                    .append(String.join(",", values).trim().replaceAll(" +", " ")).append('\n');
        }
        String payloadHash = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        // The x-amz-content-sha256 header is signed as sent but never compared with the body,
        // unlike S3, which rejects a mismatch with XAmzContentSHA256Mismatch.
        canonical.append('\n').append(m.group(3)).append('\n')
                .append(payloadHash != null ? payloadHash : hex(sha256(body)));
        // X-Amz-Date and the scope's date, region and service are taken as sent and never checked
        // against the clock, unlike AWS, which rejects a request signed too long before it
        // arrives.
        String stringToSign = "AWS4-HMAC-SHA256\n" + ex.getRequestHeaders().getFirst("X-Amz-Date") + "\n" + scope
                + "\n" + hex(sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + secret).getBytes(StandardCharsets.UTF_8);
        for (String part : scope.split("/"))
        {
            key = hmac(key, part);
        }
        return hex(hmac(key, stringToSign)).equals(m.group(4)) ? null : "InvalidSignatureException";
    }

    // ---- S3 (path-style: /bucket/key)

    private void s3(HttpExchange ex, byte[] body) throws Exception
    {
        String path = ex.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/", 2);
        // Only object PUT and DELETE are served: bucket requests get 400 and object GET or HEAD
        // get 405, unlike S3, which serves them.
        if (parts.length < 2 || parts[1].isEmpty())
        {
            s3Error(ex, 400, "InvalidRequest", "Only object requests are served");
            return;
        }
        String id = parts[0] + "/" + parts[1];
        switch (ex.getRequestMethod())
        {
            case "PUT":
                String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
                String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
                byte[] data = (sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))
                        ? unchunk(body) : body;
                String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
                byte[] digest = MessageDigest.getInstance("MD5").digest(data);
                if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(digest)))
                {
                    s3Error(ex, 400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
                    return;
                }
                objects.put(id, data);
                ex.getResponseHeaders().add("ETag", "\"" + hex(digest) + "\"");
                send(ex, 200, null, new byte[0]);
                return;
            case "DELETE":
                objects.remove(id);
                send(ex, 204, null, null);
                return;
            default:
                s3Error(ex, 405, "MethodNotAllowed", ex.getRequestMethod());
        }
    }

    /** The data of an aws-chunked body: hex-size[;extensions] CRLF data CRLF ..., up to the 0-size chunk. */
    static byte[] unchunk(byte[] body)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length)
        {
            int eol = pos;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n'))
            {
                eol++;
            }
            String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0)
            {
                break;
            }
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    // ---- SQS (JSON protocol)

    private JsonObject sqs(String op, JsonObject req) throws AwsError, InterruptedException
    {
        String url = req.has("QueueUrl") ? req.get("QueueUrl").getAsString() : "";
        Queue q = queues.get(url.substring(url.lastIndexOf('/') + 1));
        if (q == null)
        {
            throw new AwsError("QueueDoesNotExist", "The specified queue does not exist.");
        }
        JsonObject resp = new JsonObject();
        switch (op)
        {
            case "ReceiveMessage":
                // MaxNumberOfMessages and WaitTimeSeconds are not range-checked, unlike SQS, which
                // allows 1 to 10 messages and at most 20 seconds. The visibility default is fixed
                // at 30 seconds instead of taken from the queue's own setting.
                int max = req.has("MaxNumberOfMessages") ? req.get("MaxNumberOfMessages").getAsInt() : 1;
                int wait = req.has("WaitTimeSeconds") ? req.get("WaitTimeSeconds").getAsInt() : 0;
                int visibility = req.has("VisibilityTimeout") ? req.get("VisibilityTimeout").getAsInt() : 30;
                JsonArray messages = new JsonArray();
                for (Message msg : q.receive(max, wait * 1000L, visibility * 1000L))
                {
                    JsonObject m = new JsonObject();
                    m.addProperty("MessageId", msg.id);
                    m.addProperty("ReceiptHandle", msg.receiptHandle);
                    m.addProperty("MD5OfBody", md5Hex(msg.body));
                    m.addProperty("Body", msg.body);
                    messages.add(m);
                }
                resp.add("Messages", messages);
                return resp;
            case "DeleteMessage":
                if (!q.delete(req.get("ReceiptHandle").getAsString()))
                {
                    throw new AwsError("ReceiptHandleIsInvalid", "The input receipt handle is invalid.");
                }
                return resp;
            default:
                // Only ReceiveMessage and DeleteMessage are served; SendMessage, GetQueueUrl and
                // every other SQS action answer InvalidAction, unlike SQS.
                throw new AwsError("InvalidAction", op + " is not served");
        }
    }

    static final class Message
    {
        final String id = UUID.randomUUID().toString();
        final String body;
        String receiptHandle;
        long invisibleUntil;

        Message(String body)
        {
            this.body = body;
        }
    }

    /** A queue: received messages stay hidden for the visibility timeout, until deleted by their latest receipt handle. */
    static final class Queue
    {
        private final List<Message> messages = new ArrayList<>();

        synchronized void send(String body)
        {
            messages.add(new Message(body));
            notifyAll();
        }

        synchronized List<Message> receive(int max, long waitMillis, long visibilityMillis) throws InterruptedException
        {
            long end = System.currentTimeMillis() + waitMillis;
            List<Message> out = new ArrayList<>();
            while (true)
            {
                long now = System.currentTimeMillis();
                for (Message m : messages)
                {
                    if (out.size() < max && m.invisibleUntil <= now)
                    {
                        m.invisibleUntil = now + visibilityMillis;
                        m.receiptHandle = UUID.randomUUID().toString();
                        out.add(m);
                    }
                }
                if (!out.isEmpty() || now >= end)
                {
                    return out;
                }
                wait(Math.min(end - now, 1000));
            }
        }

        synchronized boolean delete(String receiptHandle)
        {
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); )
            {
                if (Objects.equals(it.next().receiptHandle, receiptHandle))
                {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
    }

    // ---- helpers

    static final class AwsError extends Exception
    {
        final String code;

        AwsError(String code, String message)
        {
            super(message);
            this.code = code;
        }
    }

    private static void s3Error(HttpExchange ex, int status, String code, String message) throws IOException
    {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
    {
        if (type != null)
        {
            ex.getResponseHeaders().add("Content-Type", type);
        }
        ex.getResponseHeaders().add("x-amzn-RequestId", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0)
        {
            try (OutputStream out = ex.getResponseBody())
            {
                out.write(body);
            }
        }
    }

    static byte[] sha256(byte[] data) throws Exception
    {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] hmac(byte[] key, String data) throws Exception
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5Hex(String s)
    {
        try
        {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b)
    {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
        {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 3)
        {
            System.err.println("usage: AwsLocal PORT ACCESS_KEY_ID SECRET_KEY [TOPIC_ARN=QUEUE_NAME ...]");
            System.exit(2);
        }
        Map<String, String> keys = new HashMap<>();
        keys.put(args[1], args[2]);
        AwsLocal local = new AwsLocal(Integer.parseInt(args[0]), keys);
        Map<String, String> subs = new LinkedHashMap<>();
        for (int i = 3; i < args.length; i++)
        {
            String[] kv = args[i].split("=", 2);
            subs.put(kv[0], kv[1]);
        }
        subs.forEach(local::subscribe);
        local.start();
        System.out.println("AWS stand-in on " + local.url());
        subs.forEach((t, q) -> System.out.println("  topic " + t + " -> queue " + local.queueUrl(q)));
    }
}
