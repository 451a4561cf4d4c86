/*
 * Stand-in for an S3-compatible object store (what 066_is1's S3Client and 005_backups' S3BlobStore
 * talk to). It serves the path-style object calls PUT, GET, HEAD and DELETE on
 * http://host:port/BUCKET/KEY, and on http://host:port/BUCKET the bucket listings (ListObjects V1
 * and V2: prefix, delimiter, max-keys, marker or continuation token) and the batch delete
 * (POST ?delete). Each object is kept as a file ROOT/BUCKET/KEY. Request signatures are not
 * checked; reads need none, like a public bucket.
 * Start: java -jar s3-store.jar [port, default 9000] [folder, default data/s3]
 */
package stubs.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class S3Store implements AutoCloseable {

    private static final Pattern KEY = Pattern.compile("<Key>(.*?)</Key>", Pattern.DOTALL);

    private final HttpServer server;
    private final Path root;

    private S3Store(HttpServer server, Path root) {
        this.server = server;
        this.root = root;
    }

    public static S3Store start(InetSocketAddress address, Path root) throws IOException {
        Path dir = Files.createDirectories(root).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(address, 0);
        S3Store store = new S3Store(server, dir);
        server.createContext("/", store::handle);
        server.start();
        return store;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        Path dir = Path.of(args.length > 1 ? args[1] : "data/s3");
        S3Store store = start(new InetSocketAddress("127.0.0.1", port), dir);
        System.out.println("S3 store on http://127.0.0.1:" + store.port() + ", files in " + store.root);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8);
            String[] parts = path.replaceFirst("^/+", "").split("/", 2);
            String query = ex.getRequestURI().getRawQuery();
            if (parts.length == 1 || parts[1].isEmpty()) {
                if (!parts[0].isEmpty() && ex.getRequestMethod().equals("GET")) {
                    list(ex, parts[0], params(query));
                    return;
                }
                if (!parts[0].isEmpty() && ex.getRequestMethod().equals("POST") && query != null && query.startsWith("delete")) {
                    deleteAll(ex, parts[0]);
                    return;
                }
            }
            if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
                error(ex, 400, "InvalidRequest", "Path-style BUCKET/KEY expected");
                return;
            }
            Path file = file(parts[0], parts[1]);
            if (file == null) {
                error(ex, 400, "InvalidRequest", "Bad key");
                return;
            }
            switch (ex.getRequestMethod()) {
                case "PUT" -> {
                    // Content-MD5 and checksum trailers are not checked, where S3 rejects a body
                    // that fails them; Content-Type and x-amz-meta-* headers are not stored.
                    byte[] body = body(ex);
                    // Writing creates the bucket's folder on demand, so a PUT to any bucket name
                    // succeeds, where S3 answers 404 NoSuchBucket for a bucket that was never
                    // created.
                    Files.createDirectories(file.getParent());
                    Files.write(file, body);
                    ex.getResponseHeaders().set("ETag", etag(body));
                    ex.sendResponseHeaders(200, -1);
                }
                case "GET", "HEAD" -> {
                    // Conditional headers such as If-None-Match are ignored, so the object is
                    // always sent, where S3 can answer 304 Not Modified.
                    if (!Files.isRegularFile(file)) {
                        error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                        return;
                    }
                    byte[] body = Files.readAllBytes(file);
                    ex.getResponseHeaders().set("ETag", etag(body));
                    // Every object reads back as application/octet-stream, where S3 returns the
                    // Content-Type it was uploaded with.
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    if (ex.getRequestMethod().equals("HEAD")) {
                        ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                        ex.sendResponseHeaders(200, -1);
                    } else {
                        // A Range header is ignored: the whole object comes back with 200, where
                        // S3 answers 206 with only the requested bytes.
                        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                        ex.getResponseBody().write(body);
                    }
                }
                case "DELETE" -> {
                    delete(parts[0], file);
                    ex.sendResponseHeaders(204, -1);
                }
                // Multipart uploads are not served: POST on a key answers 405, and a PUT with
                // partNumber and uploadId overwrites the object with the part, where S3 stores
                // parts until the upload completes.
                default -> error(ex, 405, "MethodNotAllowed", "Unsupported method");
            }
        }
    }

    /** The file of an object, or null when the key would leave its bucket's folder. */
    private Path file(String bucket, String key) {
        Path file = root.resolve(bucket).resolve(key).normalize();
        return file.startsWith(root.resolve(bucket)) && !file.equals(root.resolve(bucket)) ? file : null;
    }

    /** Deletes an object's file and the folders it leaves empty: S3 keys have no folders. */
    private void delete(String bucket, Path file) throws IOException {
        Files.deleteIfExists(file);
        Path bucketDir = root.resolve(bucket);
        for (Path dir = file.getParent(); dir.startsWith(bucketDir) && !dir.equals(bucketDir); dir = dir.getParent()) {
            try (Stream<Path> entries = Files.list(dir)) {
                if (entries.findAny().isPresent()) {
                    return;
                }
            }
            Files.delete(dir);
        }
    }

    /** The request body, with an aws-chunked one decoded. */
    private static byte[] body(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
            return unchunk(body);
        }
        return body;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String p : query.split("&")) {
                String[] kv = p.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /**
     * ListObjects (V1, or V2 with list-type=2): the keys under the prefix in key order, those with
     * the delimiter after the prefix rolled up into common prefixes, at most max-keys entries a
     * page. A truncated page names where the next one starts (NextMarker, NextContinuationToken).
     */
    private void list(HttpExchange ex, String bucket, Map<String, String> params) throws IOException {
        boolean v2 = "2".equals(params.get("list-type"));
        String prefix = params.getOrDefault("prefix", "");
        String delimiter = params.get("delimiter");
        // max-keys is not capped, where S3 returns at most 1000 keys a page whatever larger value
        // is asked for.
        int maxKeys = Integer.parseInt(params.getOrDefault("max-keys", "1000"));
        String after = v2 ? params.getOrDefault("continuation-token", params.getOrDefault("start-after", ""))
                : params.getOrDefault("marker", "");
        Path dir = root.resolve(bucket);
        TreeMap<String, Path> keys = new TreeMap<>();
        // A bucket with no folder lists as empty, where S3 answers 404 NoSuchBucket.
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(Files::isRegularFile).forEach(f -> keys.put(dir.relativize(f).toString().replace('\\', '/'), f));
            }
        }
        StringBuilder entries = new StringBuilder();
        String last = null;
        int count = 0;
        boolean truncated = false;
        for (Map.Entry<String, Path> e : keys.entrySet()) {
            String key = e.getKey();
            int cut = delimiter == null || delimiter.isEmpty() || !key.startsWith(prefix) ? -1 : key.indexOf(delimiter, prefix.length());
            String entry = cut >= 0 ? key.substring(0, cut + delimiter.length()) : key;
            if (!key.startsWith(prefix) || entry.compareTo(after) <= 0 || entry.equals(last)) {
                continue;
            }
            if (count == maxKeys) {
                truncated = true;
                break;
            }
            if (cut >= 0) {
                entries.append("<CommonPrefixes><Prefix>").append(xml(entry)).append("</Prefix></CommonPrefixes>");
            } else {
                entries.append("<Contents><Key>").append(xml(key)).append("</Key><LastModified>")
                        .append(Files.getLastModifiedTime(e.getValue()).toInstant()).append("</LastModified><Size>")
                        .append(Files.size(e.getValue())).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
            }
            last = entry;
            count++;
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>")
                .append(xml(bucket)).append("</Name><Prefix>").append(xml(prefix)).append("</Prefix><MaxKeys>")
                .append(maxKeys).append("</MaxKeys><IsTruncated>").append(truncated).append("</IsTruncated>");
        if (delimiter != null) {
            out.append("<Delimiter>").append(xml(delimiter)).append("</Delimiter>");
        }
        if (v2) {
            out.append("<KeyCount>").append(count).append("</KeyCount>");
            if (params.containsKey("continuation-token")) {
                out.append("<ContinuationToken>").append(xml(after)).append("</ContinuationToken>");
            }
            if (truncated) {
                // The token is the last key or common prefix returned, where S3's token is opaque;
                // clients that pass it back unchanged notice no difference.
                out.append("<NextContinuationToken>").append(xml(last)).append("</NextContinuationToken>");
            }
        } else {
            out.append("<Marker>").append(xml(after)).append("</Marker>");
            if (truncated) {
                // NextMarker is sent on every truncated page, where S3 sends it only when a
                // delimiter was given.
                out.append("<NextMarker>").append(xml(last)).append("</NextMarker>");
            }
        }
        reply(ex, out.append(entries).append("</ListBucketResult>").toString());
    }

    /** DeleteObjects: deletes each key the request names; a quiet request hears only of failures. */
    private void deleteAll(HttpExchange ex, String bucket) throws IOException {
        String body = new String(body(ex), StandardCharsets.UTF_8);
        boolean quiet = body.contains("<Quiet>true</Quiet>");
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<DeleteResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">");
        Matcher m = KEY.matcher(body);
        while (m.find()) {
            String key = unxml(m.group(1));
            Path file = file(bucket, key);
            if (file == null) {
                out.append("<Error><Key>").append(xml(key)).append("</Key><Code>InvalidRequest</Code><Message>Bad key</Message></Error>");
                continue;
            }
            delete(bucket, file);
            if (!quiet) {
                out.append("<Deleted><Key>").append(xml(key)).append("</Key></Deleted>");
            }
        }
        reply(ex, out.append("</DeleteResult>").toString());
    }

    private static void reply(HttpExchange ex, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unxml(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Decodes an aws-chunked body: "hex-size[;ext]\r\n data \r\n" chunks up to a zero-size one, then trailers. */
    private static byte[] unchunk(byte[] body) throws IOException {
        InputStream in = new java.io.ByteArrayInputStream(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            String header = line(in);
            int size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
            if (size == 0) {
                return out.toByteArray();
            }
            out.write(in.readNBytes(size));
            line(in);
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        if (c == -1 && sb.isEmpty()) {
            throw new IOException("Truncated aws-chunked body");
        }
        return sb.toString();
    }

    private static String etag(byte[] body) {
        try {
            return "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body)) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, xml.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(xml);
        }
    }
}
