/*
 * Keeps one drive in memory and answers sign-in, drive, site, share and item calls by matching the
 * path. Unlike Graph, children listings ignore $select, $filter and $orderby and come sorted by id
 * as strings.
 */
package clouddrives;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * Stand-in for Microsoft's sign-in endpoints and the Graph drive API: one drive whose items are
 * kept in memory, addressed by id or by path, listed a page at a time, written with conflict and
 * If-Match rules, uploaded in one request or a session, and reached through sharing links.
 */
public final class MicrosoftGraph {

    static final String DRIVE_ID = "drive-1";
    static final String SITE_ID = "site-1";

    /** One drive item. */
    static final class Item {
        final String id;
        final String name;
        final String parent;
        final boolean folder;
        byte[] content = new byte[0];
        long version = 1;

        Item(String id, String name, String parent, boolean folder) {
            this.id = id;
            this.name = name;
            this.parent = parent;
            this.folder = folder;
        }

        String eTag() {
            return "\"{" + id + "}," + version + "\"";
        }
    }

    private record Session(String parent, String name, ByteArrayOutputStream bytes) {}

    /** drives/{id}/(root|items/{id}) then an optional :/path: and an optional action. */
    private static final Pattern ITEM = Pattern.compile(
            "/drives/([^/]+)/(root|items/([^/:]+))(?::/(.+?):?)?(/children|/content|/createUploadSession)?");

    final OAuthServer oauth;
    private final Map<String, Item> items = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final String rootId;

    MicrosoftGraph(String clientId, String clientSecret) {
        oauth = new OAuthServer(clientId, clientSecret, Map.of(
                "oid", "ms-user-1", "tid", "tenant-1", "preferred_username", "drive.user@example.test",
                "name", "Drive User"));
        rootId = add(null, "root", true).id;
    }

    /** Adds a folder under a folder (null for the root), for arranging a drive. Returns its id. */
    public String folder(String parentId, String name) {
        return add(parentId == null ? rootId : parentId, name, true).id;
    }

    /** Adds a file, for arranging a drive. Returns its id. */
    public String file(String parentId, String name, byte[] content) {
        Item item = add(parentId == null ? rootId : parentId, name, false);
        item.content = content;
        return item.id;
    }

    /** The content of a live item, or null once it is gone. */
    public byte[] content(String id) {
        Item item = items.get(id);
        return item == null ? null : item.content;
    }

    /** The id of the live item named so in a folder, or null. */
    public String find(String parentId, String name) {
        Item item = child(parentId == null ? rootId : parentId, name);
        return item == null ? null : item.id;
    }

    /** The drive everything lives in. */
    public String driveId() {
        return DRIVE_ID;
    }

    private Item add(String parent, String name, boolean folder) {
        Item item = new Item("m" + ids.incrementAndGet(), name, parent, folder);
        items.put(item.id, item);
        return item;
    }

    private Item child(String parent, String name) {
        return items.values().stream()
                .filter(i -> parent.equals(i.parent) && i.name.equals(name))
                .findFirst()
                .orElse(null);
    }

    Http.Reply handle(HttpExchange exchange, String path) throws IOException {
        Matcher login = Pattern.compile("/login/[^/]+/oauth2/v2.0/(authorize|token)").matcher(path);
        if (login.matches()) {
            return login.group(1).equals("authorize")
                    ? oauth.authorize(Http.query(exchange))
                    : oauth.token(Http.decode(new String(Http.body(exchange), StandardCharsets.UTF_8)), true);
        }
        if (path.startsWith("/upload/")) {
            return session(exchange, path.substring("/upload/".length()));
        }
        if (!path.startsWith("/graph/v1.0/")) {
            return Http.Reply.error(404, "itemNotFound", path);
        }
        if (!oauth.authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return Http.Reply.error(401, "InvalidAuthenticationToken", "Access token is empty or invalid");
        }
        String graph = path.substring("/graph/v1.0".length());
        if (graph.equals("/me/drive") || graph.matches("/users/[^/]+/drive") || graph.matches("/sites/[^/]+/drive")) {
            return Http.Reply.json(200, OAuthServer.JSON.createObjectNode().put("id", DRIVE_ID));
        }
        if (graph.matches("/sites/[^/]+/drives")) {
            ObjectNode body = OAuthServer.JSON.createObjectNode();
            body.putArray("value").addObject().put("id", DRIVE_ID).put("name", "Documents");
            return Http.Reply.json(200, body);
        }
        // Any other sites path gets the one site id, whatever host or path it names, whereas Graph
        // looks the site up and answers 404 for an unknown one.
        if (graph.startsWith("/sites/")) {
            return Http.Reply.json(200, OAuthServer.JSON.createObjectNode().put("id", SITE_ID));
        }
        if (graph.startsWith("/shares/")) {
            // A sharing link of this stand-in ends with the shared item's id.
            String encoded = graph.substring("/shares/u!".length(), graph.indexOf("/driveItem"));
            String link = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
            Item item = items.get(link.substring(link.lastIndexOf('/') + 1));
            return item == null ? Http.Reply.error(404, "itemNotFound", "bad link") : Http.Reply.json(200, json(item));
        }
        Matcher m = ITEM.matcher(graph);
        if (!m.matches() || !DRIVE_ID.equals(m.group(1))) {
            return Http.Reply.error(404, "itemNotFound", graph);
        }
        Item base = m.group(3) == null ? items.get(rootId) : items.get(m.group(3));
        String relative = m.group(4) == null ? "" : URLDecoder.decode(m.group(4), StandardCharsets.UTF_8);
        String action = m.group(5) == null ? "" : m.group(5);
        Map<String, String> query = Http.query(exchange);
        String method = exchange.getRequestMethod();
        if (base == null) {
            return Http.Reply.error(404, "itemNotFound", "The resource could not be found.");
        }
        // The parent and name a path ends in, for writes that create.
        String[] segments = relative.isEmpty() ? new String[0] : relative.split("/");
        Item parent = base;
        for (int i = 0; i < segments.length - 1 && parent != null; i++) {
            parent = child(parent.id, segments[i]);
        }
        Item target = segments.length == 0 ? base : parent == null ? null : child(parent.id, segments[segments.length - 1]);
        String name = segments.length == 0 ? null : segments[segments.length - 1];

        // The request body is not read, so a conflictBehavior given there has no effect and an
        // existing name always gives 409.
        if (action.equals("/createUploadSession")) {
            if (target != null) {
                return Http.Reply.error(409, "nameAlreadyExists", "The name is already taken");
            }
            String id = OAuthServer.token();
            sessions.put(id, new Session(parent.id, name, new ByteArrayOutputStream()));
            ObjectNode body = OAuthServer.JSON.createObjectNode();
            body.put("uploadUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/microsoft/upload/" + id);
            return Http.Reply.json(200, body);
        }
        if (action.equals("/content") && method.equals("PUT")) {
            byte[] content = Http.body(exchange);
            if (segments.length == 0) {
                return replace(base, exchange.getRequestHeaders().getFirst("If-Match"), content);
            }
            if (parent == null) {
                return Http.Reply.error(404, "itemNotFound", "The parent folder does not exist");
            }
            String behaviour = query.getOrDefault("@microsoft.graph.conflictBehavior", "replace");
            if (target != null && behaviour.equals("fail")) {
                return Http.Reply.error(409, "nameAlreadyExists", "The name is already taken");
            }
            // An item written by path is replaced without checking If-Match, which Graph honours
            // however the item is addressed.
            if (target != null && behaviour.equals("replace")) {
                return replace(target, null, content);
            }
            Item created = add(parent.id, target == null ? name : free(parent.id, name), false);
            created.content = content;
            return Http.Reply.json(201, json(created));
        }
        if (target == null) {
            return Http.Reply.error(404, "itemNotFound", "The resource could not be found.");
        }
        if (action.equals("/children")) {
            return children(target, query);
        }
        if (action.equals("/content")) {
            return Http.Reply.bytes(target.content);
        }
        if (method.equals("DELETE")) {
            String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
            if (ifMatch != null && !ifMatch.equals(target.eTag())) {
                return Http.Reply.error(412, "preconditionFailed", "The eTag does not match");
            }
            // Only the item itself leaves the map. Items under a deleted folder stay and can still
            // be read by id, whereas Graph removes a folder together with all it holds.
            items.remove(target.id);
            return Http.Reply.status(204);
        }
        // Any other method, PATCH included, just returns the item, so a rename or move that Graph
        // would apply has no effect here.
        return Http.Reply.json(200, json(target));
    }

    private Http.Reply replace(Item item, String ifMatch, byte[] content) {
        if (ifMatch != null && !ifMatch.equals(item.eTag())) {
            return Http.Reply.error(412, "preconditionFailed", "The eTag does not match");
        }
        item.content = content;
        item.version++;
        return Http.Reply.json(200, json(item));
    }

    /** "name 1.pdf", "name 2.pdf", ...: the first name not taken in the folder. */
    private String free(String parent, String name) {
        int dot = name.lastIndexOf('.');
        for (int n = 1; ; n++) {
            String candidate = dot > 0 ? name.substring(0, dot) + " " + n + name.substring(dot) : name + " " + n;
            if (child(parent, candidate) == null) {
                return candidate;
            }
        }
    }

    private Http.Reply children(Item folder, Map<String, String> query) {
        List<Item> found = items.values().stream()
                .filter(i -> folder.id.equals(i.parent))
                .sorted((a, b) -> a.id.compareTo(b.id))
                .toList();
        int top = Integer.parseInt(query.getOrDefault("$top", "200"));
        int skip = Integer.parseInt(query.getOrDefault("$skiptoken", "0"));
        ObjectNode body = OAuthServer.JSON.createObjectNode();
        ArrayNode value = body.putArray("value");
        found.stream().skip(skip).limit(top).forEach(i -> value.add(json(i)));
        if (skip + top < found.size()) {
            body.put("@odata.nextLink", "http://" + host + "/microsoft/graph/v1.0/drives/" + DRIVE_ID
                    + "/items/" + folder.id + "/children?$top=" + top + "&$skiptoken=" + (skip + top));
        }
        return Http.Reply.json(200, body);
    }

    /** The host the server answers on, for the links it hands out. */
    String host;

    /** A chunk of an upload session; the last one creates the item. */
    private Http.Reply session(HttpExchange exchange, String id) throws IOException {
        if (exchange.getRequestMethod().equals("DELETE")) {
            sessions.remove(id);
            return Http.Reply.status(204);
        }
        Session session = sessions.get(id);
        if (session == null) {
            return Http.Reply.error(404, "itemNotFound", "no such upload session");
        }
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        long total = Long.parseLong(range.substring(range.indexOf('/') + 1));
        session.bytes().writeBytes(Http.body(exchange));
        // The start given in Content-Range is not checked and chunks are simply appended. The 202
        // body also lacks the nextExpectedRanges that Graph returns.
        if (session.bytes().size() < total) {
            return Http.Reply.json(202, OAuthServer.JSON.createObjectNode());
        }
        sessions.remove(id);
        if (child(session.parent(), session.name()) != null) {
            return Http.Reply.error(409, "nameAlreadyExists", "The name is already taken");
        }
        Item item = add(session.parent(), session.name(), false);
        item.content = session.bytes().toByteArray();
        return Http.Reply.json(201, json(item));
    }

    private static ObjectNode json(Item item) {
        ObjectNode node = OAuthServer.JSON.createObjectNode();
        node.put("id", item.id);
        node.put("name", item.name);
        node.put("eTag", item.eTag());
        node.put("cTag", "\"c:{" + item.id + "}," + item.version + "\"");
        node.put("size", item.content.length);
        if (item.folder) {
            // childCount stays 0 however many children the folder has, whereas Graph gives the
            // real count.
            node.putObject("folder").put("childCount", 0);
        } else {
            // Every file gets this mimeType, whereas Graph gives a type matched to the file's
            // name.
            node.putObject("file").put("mimeType", "application/octet-stream");
        }
        node.putObject("parentReference").put("driveId", DRIVE_ID).put("id", item.parent);
        return node;
    }
}
