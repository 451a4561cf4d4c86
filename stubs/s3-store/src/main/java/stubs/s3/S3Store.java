/*
 * Stand-in for an S3-compatible object store (what 066_is1's S3Client talks to). It serves the
 * path-style object calls PUT, GET, HEAD and DELETE on http://host:port/BUCKET/KEY and keeps each
 * object as a file ROOT/BUCKET/KEY. Request signatures are not checked; reads need none, like a
 * public bucket. Start: java -jar s3-store.jar [port, default 9000] [folder, default data/s3]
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
import java.util.HexFormat;

public final class S3Store implements AutoCloseable {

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
            if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
                error(ex, 400, "InvalidRequest", "Path-style BUCKET/KEY expected");
                return;
            }
            Path file = root.resolve(parts[0]).resolve(parts[1]).normalize();
            if (!file.startsWith(root.resolve(parts[0]))) {
                error(ex, 400, "InvalidRequest", "Bad key");
                return;
            }
            switch (ex.getRequestMethod()) {
                case "PUT" -> {
                    byte[] body = ex.getRequestBody().readAllBytes();
                    String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
                    String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
                    if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
                        body = unchunk(body);
                    }
                    Files.createDirectories(file.getParent());
                    Files.write(file, body);
                    ex.getResponseHeaders().set("ETag", etag(body));
                    ex.sendResponseHeaders(200, -1);
                }
                case "GET", "HEAD" -> {
                    if (!Files.isRegularFile(file)) {
                        error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                        return;
                    }
                    byte[] body = Files.readAllBytes(file);
                    ex.getResponseHeaders().set("ETag", etag(body));
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    if (ex.getRequestMethod().equals("HEAD")) {
                        ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                        ex.sendResponseHeaders(200, -1);
                    } else {
                        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                        ex.getResponseBody().write(body);
                    }
                }
                case "DELETE" -> {
                    Files.deleteIfExists(file);
                    ex.sendResponseHeaders(204, -1);
                }
                default -> error(ex, 405, "MethodNotAllowed", "Unsupported method");
            }
        }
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
