package com.datastax.bdp.db.backups;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Test helper in front of the stubs/s3-store stand-in, which keeps objects as files but serves
 * only object calls: this answers the bucket listings (ListObjects V1 and V2, with prefix and
 * delimiter) and batch deletes that cleaning needs from those files, and passes every other
 * request on to the store.
 */
final class S3ListingFront implements AutoCloseable
{
    private static final Pattern KEY = Pattern.compile("<Key>(.*?)</Key>");

    private final HttpServer server;
    private final HttpClient client = HttpClient.newHttpClient();
    private final int storePort;
    private final Path root;

    private S3ListingFront(HttpServer server, int storePort, Path root)
    {
        this.server = server;
        this.storePort = storePort;
        this.root = root;
    }

    static S3ListingFront start(int storePort, Path root) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        S3ListingFront front = new S3ListingFront(server, storePort, root);
        server.createContext("/", front::handle);
        server.start();
        return front;
    }

    int port()
    {
        return server.getAddress().getPort();
    }

    public void close()
    {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException
    {
        try (ex)
        {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "").replaceFirst("/+$", "");
            String query = ex.getRequestURI().getRawQuery();
            if (!path.contains("/") && ex.getRequestMethod().equals("GET"))
                list(ex, path, params(query));
            else if (!path.contains("/") && ex.getRequestMethod().equals("POST") && query != null && query.startsWith("delete"))
                delete(ex, path);
            else
                forward(ex);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private static Map<String, String> params(String query)
    {
        Map<String, String> params = new HashMap<>();
        if (query != null)
            for (String p : query.split("&"))
                params.put(URLDecoder.decode(p.split("=", 2)[0], StandardCharsets.UTF_8),
                           p.contains("=") ? URLDecoder.decode(p.split("=", 2)[1], StandardCharsets.UTF_8) : "");
        return params;
    }

    private void list(HttpExchange ex, String bucket, Map<String, String> params) throws IOException
    {
        String prefix = params.getOrDefault("prefix", "");
        String delimiter = params.get("delimiter");
        Path dir = root.resolve(bucket);
        StringBuilder contents = new StringBuilder();
        TreeSet<String> prefixes = new TreeSet<>();
        if (Files.isDirectory(dir))
        {
            try (Stream<Path> files = Files.walk(dir))
            {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator)
                {
                    String key = dir.relativize(file).toString().replace('\\', '/');
                    if (!key.startsWith(prefix))
                        continue;
                    int cut = delimiter == null || delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
                    if (cut >= 0)
                        prefixes.add(key.substring(0, cut + delimiter.length()));
                    else
                        contents.append("<Contents><Key>").append(key).append("</Key><Size>").append(Files.size(file)).append("</Size></Contents>");
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">");
        xml.append("<Name>").append(bucket).append("</Name><Prefix>").append(prefix).append("</Prefix><IsTruncated>false</IsTruncated>").append(contents);
        prefixes.forEach(p -> xml.append("<CommonPrefixes><Prefix>").append(p).append("</Prefix></CommonPrefixes>"));
        reply(ex, xml.append("</ListBucketResult>").toString());
    }

    private void delete(HttpExchange ex, String bucket) throws IOException
    {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeleteResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">");
        Matcher m = KEY.matcher(body);
        while (m.find())
        {
            Files.deleteIfExists(root.resolve(bucket).resolve(m.group(1)));
            xml.append("<Deleted><Key>").append(m.group(1)).append("</Key></Deleted>");
        }
        reply(ex, xml.append("</DeleteResult>").toString());
    }

    private static void reply(HttpExchange ex, String xml) throws IOException
    {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private void forward(HttpExchange ex) throws IOException, InterruptedException
    {
        byte[] body;
        try (InputStream in = ex.getRequestBody())
        {
            body = in.readAllBytes();
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + storePort + ex.getRequestURI()))
                                                 .method(ex.getRequestMethod(), body.length == 0 ? HttpRequest.BodyPublishers.noBody()
                                                                                                 : HttpRequest.BodyPublishers.ofByteArray(body));
        for (String header : new String[]{ "x-amz-content-sha256", "Content-Encoding", "Range" })
            if (ex.getRequestHeaders().getFirst(header) != null)
                request.header(header, ex.getRequestHeaders().getFirst(header));
        HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        response.headers().map().forEach((name, values) -> {
            if (!name.equalsIgnoreCase("content-length") && !name.equalsIgnoreCase("transfer-encoding") && !name.startsWith(":"))
                ex.getResponseHeaders().put(name, values);
        });
        byte[] out = response.body();
        if (ex.getRequestMethod().equals("HEAD"))
        {
            response.headers().firstValue("content-length").ifPresent(l -> ex.getResponseHeaders().set("Content-Length", l));
            ex.sendResponseHeaders(response.statusCode(), -1);
        }
        else
        {
            ex.sendResponseHeaders(response.statusCode(), out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        }
    }
}
