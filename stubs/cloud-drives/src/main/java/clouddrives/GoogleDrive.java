/*
 * Keeps a drive in memory and answers Drive calls by matching the path and method. Unlike the
 * Drive API, it ignores the fields and orderBy parameters. Every answer therefore carries all the
 * metadata that json builds, and lists come sorted by id as strings, so g10 comes before g2.
 */
package clouddrives;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import com.sun.net.httpserver.HttpExchange;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * Stand-in for Google's OAuth endpoints and the Drive v3 files API: folders and files kept in
 * memory, found by the query forms the plug-in sends, uploaded in one multipart request or a
 * resumable session, and moved to the bin.
 */
public final class GoogleDrive {

    static final String FOLDER = "application/vnd.google-apps.folder";

    /** One Drive item. */
    static final class Item {
        final String id;
        String name;
        final String mimeType;
        final String parent;
        byte[] content = new byte[0];
        long version = 1;
        boolean trashed;

        Item(String id, String name, String mimeType, String parent) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.parent = parent;
        }
    }

    private record Session(String name, String parent, long size, ByteArrayOutputStream bytes) {}

    final OAuthServer oauth;
    private final Map<String, Item> items = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final String rootId;

    GoogleDrive(String clientId, String clientSecret) {
        oauth = new OAuthServer(clientId, clientSecret,
                Map.of("sub", "google-user-1", "email", "drive.user@example.test", "name", "Drive User"));
        rootId = add("My Drive", FOLDER, null).id;
    }

    /** Adds a folder, for arranging a drive. Returns its id. */
    public String folder(String parentId, String name) {
        return add(name, FOLDER, parentId == null ? rootId : parentId).id;
    }

    /** Adds a file, for arranging a drive. Returns its id. */
    public String file(String parentId, String name, byte[] content) {
        Item item = add(name, "application/pdf", parentId == null ? rootId : parentId);
        item.content = content;
        return item.id;
    }

    /** The live files named so in a folder, for checking a drive. */
    public List<byte[]> contents(String parentId, String name) {
        String parent = parentId == null ? rootId : parentId;
        return items.values().stream()
                .filter(i -> !i.trashed && parent.equals(i.parent) && name.equals(i.name))
                .map(i -> i.content)
                .toList();
    }

    /** Whether the item is in the bin. */
    public boolean trashed(String id) {
        return items.get(id).trashed;
    }

    private Item add(String name, String mime, String parent) {
        Item item = new Item("g" + ids.incrementAndGet(), name, mime, parent);
        items.put(item.id, item);
        return item;
    }

    Http.Reply handle(HttpExchange exchange, String path) throws IOException {
        String method = exchange.getRequestMethod();
        switch (path) {
            case "/auth" -> {
                return oauth.authorize(Http.query(exchange));
            }
            case "/token" -> {
                return oauth.token(Http.decode(new String(Http.body(exchange), StandardCharsets.UTF_8)), false);
            }
            case "/revoke" -> {
                return oauth.revoke(Http.decode(new String(Http.body(exchange), StandardCharsets.UTF_8)));
            }
            default -> {}
        }
        if (!oauth.authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return Http.Reply.error(401, "unauthenticated", "Invalid Credentials");
        }
        Map<String, String> query = Http.query(exchange);
        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            return list(query);
        }
        if (path.startsWith("/drive/v3/files/")) {
            Item item = item(path.substring("/drive/v3/files/".length()));
            if (item == null) {
                return Http.Reply.error(404, "notFound", "File not found");
            }
            // PATCH here reads only trashed, so a new name or new parents in the body are dropped,
            // unlike Drive's files.update. Any other method, DELETE included, just returns the
            // metadata and does not delete the file.
            if (method.equals("PATCH")) {
                JsonNode patch = OAuthServer.JSON.readTree(Http.body(exchange));
                item.trashed = patch.path("trashed").asBoolean(item.trashed);
                item.version++;
                return Http.Reply.json(200, json(item));
            }
            return "media".equals(query.get("alt")) ? Http.Reply.bytes(item.content) : Http.Reply.json(200, json(item));
        }
        if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
            return "resumable".equals(query.get("uploadType"))
                    ? startSession(exchange)
                    : multipart(exchange);
        }
        if (path.startsWith("/upload/drive/v3/sessions/") && method.equals("PUT")) {
            return chunk(exchange, path.substring("/upload/drive/v3/sessions/".length()));
        }
        return Http.Reply.error(404, "notFound", path);
    }

    private Item item(String id) {
        return items.get("root".equals(id) ? rootId : id);
    }

    /** The files a query selects, a page at a time. */
    private Http.Reply list(Map<String, String> query) {
        Predicate<Item> filter = DriveQuery.parse(query.getOrDefault("q", ""), rootId);
        List<Item> found = items.values().stream().filter(filter).sorted((a, b) -> a.id.compareTo(b.id)).toList();
        int size = Integer.parseInt(query.getOrDefault("pageSize", "100"));
        int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        ObjectNode body = OAuthServer.JSON.createObjectNode();
        ArrayNode files = body.putArray("files");
        found.stream().skip(from).limit(size).forEach(i -> files.add(json(i)));
        if (from + size < found.size()) {
            body.put("nextPageToken", String.valueOf(from + size));
        }
        return Http.Reply.json(200, body);
    }

    /** A multipart/related upload: the metadata part, then the content part. */
    private Http.Reply multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        byte[] body = Http.body(exchange);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int first = text.indexOf(boundary);
        int second = text.indexOf(boundary, first + boundary.length());
        int end = text.lastIndexOf("\r\n" + boundary + "--");
        String metadata = text.substring(text.indexOf("\r\n\r\n", first) + 4, second - 2);
        int contentStart = text.indexOf("\r\n\r\n", second) + 4;
        JsonNode meta = OAuthServer.JSON.readTree(metadata.getBytes(StandardCharsets.ISO_8859_1));
        // The metadata's mimeType is not read: every upload here, as in chunk, is stored as
        // application/pdf, whereas Drive keeps the type that the metadata gives.
        Item item = add(meta.path("name").asString(), "application/pdf", meta.path("parents").path(0).asString(rootId));
        item.content = java.util.Arrays.copyOfRange(body, contentStart, end);
        return Http.Reply.json(200, json(item));
    }

    private Http.Reply startSession(HttpExchange exchange) throws IOException {
        JsonNode meta = OAuthServer.JSON.readTree(Http.body(exchange));
        long size = Long.parseLong(exchange.getRequestHeaders().getFirst("X-Upload-Content-Length"));
        String id = OAuthServer.token();
        sessions.put(id, new Session(meta.path("name").asString(), meta.path("parents").path(0).asString(rootId),
                size, new ByteArrayOutputStream()));
        String host = exchange.getRequestHeaders().getFirst("Host");
        return new Http.Reply(200, Map.of("Location", "http://" + host + "/google/upload/drive/v3/sessions/" + id), new byte[0]);
    }

    private Http.Reply chunk(HttpExchange exchange, String id) throws IOException {
        Session session = sessions.get(id);
        if (session == null) {
            return Http.Reply.error(404, "notFound", "no such upload session");
        }
        // Content-Range is not read and the bytes are simply appended. The 308 goes back without
        // the Range header that Drive sends to say how much it holds.
        session.bytes().writeBytes(Http.body(exchange));
        if (session.bytes().size() < session.size()) {
            return Http.Reply.status(308);
        }
        sessions.remove(id);
        Item item = add(session.name(), "application/pdf", session.parent());
        item.content = session.bytes().toByteArray();
        return Http.Reply.json(200, json(item));
    }

    private static ObjectNode json(Item item) {
        ObjectNode node = OAuthServer.JSON.createObjectNode();
        node.put("id", item.id);
        node.put("name", item.name);
        node.put("mimeType", item.mimeType);
        node.put("trashed", item.trashed);
        node.put("version", String.valueOf(item.version));
        if (item.parent != null) {
            node.putArray("parents").add(item.parent);
        }
        if (!FOLDER.equals(item.mimeType)) {
            node.put("size", String.valueOf(item.content.length));
            node.put("md5Checksum", md5(item.content));
        }
        return node;
    }

    private static String md5(byte[] content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Drive query forms the plug-in sends: clauses joined by "and". */
    static final class DriveQuery {

        static Predicate<Item> parse(String q, String rootId) {
            List<Predicate<Item>> clauses = new ArrayList<>();
            List<String> tokens = tokens(q);
            for (int i = 0; i < tokens.size(); i++) {
                String token = tokens.get(i);
                if (token.equals("and")) {
                    continue;
                }
                if (token.startsWith("'") && i + 1 < tokens.size() && tokens.get(i + 1).equals("in")) {
                    String parent = unquote(token);
                    String id = "root".equals(parent) ? rootId : parent;
                    clauses.add(item -> id.equals(item.parent));
                    i += 2;
                } else {
                    // The operator token between field and value is skipped, not read, so name !=
                    // 'x' and name contains 'x' both act as equality. Drive's or, not and any
                    // other field end in an IllegalArgumentException.
                    String value = tokens.get(i + 2);
                    switch (token) {
                        case "name" -> clauses.add(item -> item.name.equals(unquote(value)));
                        case "mimeType" -> clauses.add(item -> item.mimeType.equals(unquote(value)));
                        case "trashed" -> clauses.add(item -> item.trashed == Boolean.parseBoolean(value));
                        default -> throw new IllegalArgumentException("unsupported query: " + q);
                    }
                    i += 2;
                }
            }
            return clauses.stream().reduce(item -> true, Predicate::and);
        }

        /** Words, operators and quoted strings (kept with their quotes, escapes undone). */
        private static List<String> tokens(String q) {
            List<String> tokens = new ArrayList<>();
            for (int i = 0; i < q.length(); ) {
                char c = q.charAt(i);
                if (c == ' ') {
                    i++;
                } else if (c == '\'') {
                    StringBuilder quoted = new StringBuilder("'");
                    for (i++; i < q.length() && q.charAt(i) != '\''; i++) {
                        if (q.charAt(i) == '\\') {
                            i++;
                        }
                        quoted.append(q.charAt(i));
                    }
                    tokens.add(quoted.append('\'').toString());
                    i++;
                } else {
                    int start = i;
                    while (i < q.length() && q.charAt(i) != ' ') {
                        i++;
                    }
                    tokens.add(q.substring(start, i));
                }
            }
            return tokens;
        }

        private static String unquote(String token) {
            return token.substring(1, token.length() - 1);
        }
    }
}
