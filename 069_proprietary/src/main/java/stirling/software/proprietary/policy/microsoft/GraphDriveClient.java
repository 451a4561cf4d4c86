/*
 * Talks to Microsoft Graph over plain HTTP to find a drive and list, read, delete and upload its
 * files. Every operation first goes through root, which turns a config into a drive id and an
 * optional folder item id and caches the result by location. Every request gets a fresh bearer
 * token from the token provider and goes out through CloudHttp. Non-2xx replies become
 * IOExceptions with Graph's error code and message, except the statuses each method treats as an
 * outcome. Deletes are tied to the eTag seen when listing, and uploads ask Graph to fail rather
 * than overwrite.
 */
package stirling.software.proprietary.policy.microsoft;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import stirling.software.proprietary.connectedaccount.OAuthHttp;
import stirling.software.proprietary.policy.remote.CloudHttp;

import tools.jackson.databind.JsonNode;

/**
 * Minimal Microsoft Graph client over the DriveItem API. Listing walks one folder at a time and
 * reports each file's {@code eTag}, which is what makes copy-then-delete safe against concurrent
 * changes.
 */
@Component
@Slf4j
public class GraphDriveClient {

    /** Largest file uploaded in a single PUT; beyond this an upload session is used. */
    static final long SIMPLE_UPLOAD_LIMIT = 4 * 1024 * 1024;

    /** Chunk size for upload sessions; a multiple of 320 KiB. */
    static final int UPLOAD_CHUNK = 10 * 1024 * 1024;

    /**
     * The $select list shared by listing, stat and the simple upload reply: file and folder tell
     * the item kinds apart, package marks bundles that look like folders, and eTag, cTag and the
     * file hashes feed DriveFile.
     */
    private static final String ITEM_FIELDS =
            "id,name,size,file,folder,package,eTag,cTag";

    private final GraphEndpoints endpoints;
    private final GraphTokenProvider tokens;
    private final HttpClient http;

    /**
     * Keyed by config.location(), with no expiry, so a drive is looked up once for the life of
     * this instance; two first calls made at the same time may each resolve it, and the later put
     * wins.
     */
    private final Map<String, DriveRoot> roots = new ConcurrentHashMap<>();

    /**
     * The Spring constructor, using the shared client that CloudHttp builds.
     */
    @Autowired
    public GraphDriveClient(GraphEndpoints endpoints, GraphTokenProvider tokens) {
        this(endpoints, tokens, CloudHttp.newClient());
    }

    /**
     * Package-private, so any HttpClient can be supplied in place of the CloudHttp one.
     */
    GraphDriveClient(GraphEndpoints endpoints, GraphTokenProvider tokens, HttpClient http) {
        this.endpoints = endpoints;
        this.tokens = tokens;
        this.http = http;
    }

    /** Resolves (and caches for this run) the drive that {@code config} points at. */
    public DriveRoot root(MicrosoftDriveConfig config) throws IOException {
        String key = config.location();
        DriveRoot cached = roots.get(key);
        if (cached != null) {
            return cached;
        }
        DriveRoot root;
        // Resolution is tried in this order: a folder link, then the signed-in account's own drive
        // (/me/drive), then a named user's OneDrive, then a SharePoint site's library.
        if (config.folderLink() != null) {
            root = linkedFolder(config);
        } else if (config.credential() instanceof MicrosoftDriveConfig.AccountCredential) {
            root =
                    new DriveRoot(
                            requireId(
                                    getJson(config, "/me/drive?$select=id", "find your OneDrive"),
                                    config),
                            null);
        } else if (config.drive() == MicrosoftDrive.ONEDRIVE) {
            root =
                    new DriveRoot(
                            requireId(
                                    getJson(
                                            config,
                                            "/users/"
                                                    + segment(config.user())
                                                    + "/drive?$select=id",
                                            "find the OneDrive of " + config.user()),
                                    config),
                            null);
        } else {
            // The item id stays null, so itemPath addresses the drive's /root.
            root = new DriveRoot(sharePointDriveId(config), null);
        }
        roots.put(key, root);
        return root;
    }

    /**
     * Graph opens a sharing link as a share id: the link's UTF-8 bytes are base64url-encoded
     * without padding and prefixed with "u!". The returned item gives the drive id (from
     * parentReference) and its own item id, which become the root for every later path.
     */
    private DriveRoot linkedFolder(MicrosoftDriveConfig config) throws IOException {
        String shareId =
                "u!"
                        + Base64.getUrlEncoder()
                                .withoutPadding()
                                .encodeToString(config.folderLink().getBytes(StandardCharsets.UTF_8));
        JsonNode item =
                getJson(
                        config,
                        "/shares/" + shareId + "/driveItem?$select=id,name,folder,parentReference",
                        "open the folder link");
        // Folder links only, because listing and uploads address children beneath this item.
        if (!item.has("folder")) {
            throw new IOException("The link is to a file, not a folder");
        }
        String driveId = text(item.path("parentReference"), "driveId");
        if (driveId == null || text(item, "id") == null) {
            throw new IOException("Microsoft Graph could not resolve the folder link");
        }
        return new DriveRoot(driveId, text(item, "id"));
    }

    private static String requireId(JsonNode node, MicrosoftDriveConfig config) throws IOException {
        String id = text(node, "id");
        if (id == null) {
            throw new IOException("Microsoft Graph returned no drive id for " + config.location());
        }
        return id;
    }

    /**
     * Lists the files beneath the source directory, breadth-first, following each folder's pages
     * and pairing every file with the {@code eTag} observed here. Stops at 10000 files.
     */
    public List<DriveFile> list(MicrosoftDriveConfig config) throws IOException {
        DriveRoot root = root(config);
        List<DriveFile> files = new ArrayList<>();
        Deque<String> folders = new ArrayDeque<>();
        folders.add(config.directory());

        // Breadth-first: folders are taken from the front and subfolders go on the back. The
        // 10000-file cap is checked here, in the page loop and after each add, so the walk stops
        // part-way through a page once the cap is reached.
        while (!folders.isEmpty() && files.size() < 10000) {
            String folder = folders.removeFirst();
            // An empty folder means the root itself, whose address has no ":/path" part, so
            // children is a plain segment; otherwise the path form needs ":/children". Example:
            // drive D with no root item and folder "Reports/Q1" gives
            // /drives/D/root:/Reports/Q1:/children?$select=...&$top=200.
            String url =
                    endpoints.graphUrl()
                            + itemPath(root, folder)
                            + (folder.isEmpty() ? "/children" : ":/children")
                            + "?$select="
                            + ITEM_FIELDS
                            + "&$top=200";

            for (; url != null && files.size() < 10000; ) {
                JsonNode page = getJsonAbsolute(config, url, "list folder '" + folder + "'");
                for (JsonNode item : page.path("value")) {
                    String name = text(item, "name");
                    // Items whose names start with a dot are skipped, and so are folders whose
                    // names start with a dot, so nothing beneath them is walked.
                    if (name == null || name.startsWith(".")) {
                        continue;
                    }
                    String path = MicrosoftDriveIdentities.childPath(folder, name);
                    // A folder with a package facet is a bundle, not a folder to walk; it falls
                    // through to the file check and is kept only if it also has a file facet.
                    if (item.has("folder") && !item.has("package")) {
                        if (config.recursive()) {
                            folders.add(path);
                        }
                        continue;
                    }
                    if (!item.has("file")) {
                        continue; // neither a plain folder nor a file
                    }
                    // The eTag stored here is what delete later sends as If-Match.
                    files.add(toFile(root.driveId(), root.key(), path, item));
                    if (files.size() >= 10000) {
                        break;
                    }
                }
                // Follows paging until Graph gives no next link; nextLink throws if the link
                // leaves the Graph host.
                url = nextLink(page);
            }
        }
        return files;
    }

    /**
     * Re-reads one item by its drive and item id, so it still finds the item after a rename. The
     * path and root key are carried over from the given file, because this $select does not return
     * a path.
     */
    public Optional<DriveFile> stat(MicrosoftDriveConfig config, DriveFile file) throws IOException {
        HttpResponse<String> response =
                send(
                        authorized(
                                        config,
                                        endpoints.graphUrl()
                                                + "/drives/"
                                                + segment(file.driveId())
                                                + "/items/"
                                                + segment(file.itemId())
                                                + "?$select="
                                                + ITEM_FIELDS)
                                .GET()
                                .build(),
                        HttpResponse.BodyHandlers.ofString());
        // 404 means the item is gone, which callers get as empty rather than as an error.
        if (response.statusCode() == 404) {
            return Optional.empty();
        }
        requireSuccess(response, "read " + file.path());
        return Optional.of(toFile(file.driveId(), file.root(), file.path(), parse(response.body())));
    }

    public InputStream open(MicrosoftDriveConfig config, DriveFile file) throws IOException {
        HttpResponse<InputStream> response =
                send(
                        authorized(
                                        config,
                                        endpoints.graphUrl()
                                                + "/drives/"
                                                + segment(file.driveId())
                                                + "/items/"
                                                + segment(file.itemId())
                                                + "/content")
                                .GET()
                                .build(),
                        HttpResponse.BodyHandlers.ofInputStream());
        // Status handling and wrapping of the body stream are left to CloudHttp.download.
        return CloudHttp.download(http, response, file.path(), "Microsoft Graph");
    }

    /**
     * Deletes the item only if it is still the version that was read. {@code false} means it has
     * changed since.
     */
    public boolean delete(MicrosoftDriveConfig config, DriveFile file) throws IOException {
        HttpRequest.Builder request =
                authorized(
                                config,
                                endpoints.graphUrl()
                                        + "/drives/"
                                        + segment(file.driveId())
                                        + "/items/"
                                        + segment(file.itemId()))
                        .DELETE();
        // With no eTag the DELETE carries no precondition and removes whatever version is there.
        if (file.eTag() != null) {
            request.header("If-Match", file.eTag());
        }
        HttpResponse<String> response =
                send(request.build(), HttpResponse.BodyHandlers.ofString());
        // 412 Precondition Failed: the stored eTag no longer matches, so the file changed after it
        // was read and is kept.
        if (response.statusCode() == 412) {
            return false;
        }
        if (response.statusCode() == 404) {
            return true; // already gone is the outcome this wanted
        }
        requireSuccess(response, "delete " + file.path());
        return true;
    }

    /**
     * Uploads {@code content} as {@code directory/name}, refusing to replace anything already
     * there. Small files go up in one request, larger ones through an upload session. A name
     * collision resolves to empty rather than overwriting.
     */
    public Optional<DriveFile> upload(
            MicrosoftDriveConfig config, String directory, String name, Path content)
            throws IOException {
        DriveRoot root = root(config);
        String path = MicrosoftDriveIdentities.childPath(directory, name);
        // The size picks the route: up to SIMPLE_UPLOAD_LIMIT (4194304 bytes) goes in one PUT,
        // anything larger goes through a session.
        long size = Files.size(content);

        if (size <= SIMPLE_UPLOAD_LIMIT) {
            HttpResponse<String> response =
                    send(
                            authorized(
                                            config,
                                            endpoints.graphUrl()
                                                    + itemPath(root, path)
                                                    + ":/content?@microsoft.graph.conflictBehavior=fail")
                                    .header("Content-Type", "application/octet-stream")
                                    .PUT(HttpRequest.BodyPublishers.ofFile(content))
                                    .build(),
                            HttpResponse.BodyHandlers.ofString());
            // conflictBehavior=fail makes Graph answer 409 when the name already exists, and that
            // becomes empty.
            if (response.statusCode() == 409) {
                return Optional.empty();
            }
            requireSuccess(response, "upload " + path);
            return Optional.of(toFile(root.driveId(), root.key(), path, parse(response.body())));
        }
        return uploadInSession(config, root, path, content, size);
    }

    private Optional<DriveFile> uploadInSession(
            MicrosoftDriveConfig config, DriveRoot root, String path, Path content, long size)
            throws IOException {
        // Session creation carries the same fail-on-conflict rule, so a taken name ends with empty
        // before any bytes are sent.
        HttpResponse<String> created =
                send(
                        authorized(config, endpoints.graphUrl() + itemPath(root, path) + ":/createUploadSession")
                                .header("Content-Type", "application/json")
                                .POST(
                                        HttpRequest.BodyPublishers.ofString(
                                                "{\"item\":{\"@microsoft.graph.conflictBehavior\":\"fail\"}}"))
                                .build(),
                        HttpResponse.BodyHandlers.ofString());
        if (created.statusCode() == 409) {
            return Optional.empty();
        }
        requireSuccess(created, "start uploading " + path);
        String uploadUrl = text(parse(created.body()), "uploadUrl");
        if (uploadUrl == null) {
            throw new IOException("Microsoft Graph returned no upload URL for " + path);
        }

        // Sized to the smaller of one chunk and the whole file. Only files over 4 MiB get here, so
        // a 6 MiB file uses a single 6 MiB buffer and one PUT.
        byte[] buffer = new byte[(int) Math.min(UPLOAD_CHUNK, size)];
        try (RandomAccessFile file = new RandomAccessFile(content.toFile(), "r")) {
            long offset = 0;
            while (offset < size) {
                int length = (int) Math.min(buffer.length, size - offset);
                file.readFully(buffer, 0, length);
                // Chunks go to the session URL, which is used as returned: no Authorization or
                // Accept header is added, and each chunk has its own 10-minute timeout. Example
                // for 26214400 bytes: "bytes 0-10485759/26214400", then "bytes
                // 10485760-20971519/26214400", then "bytes 20971520-26214399/26214400".
                HttpResponse<String> chunk =
                        send(
                                HttpRequest.newBuilder(URI.create(uploadUrl))
                                        .timeout(Duration.ofMinutes(10))
                                        .header(
                                                "Content-Range",
                                                "bytes "
                                                        + offset
                                                        + "-"
                                                        + (offset + length - 1)
                                                        + "/"
                                                        + size)
                                        .PUT(HttpRequest.BodyPublishers.ofByteArray(buffer, 0, length))
                                        .build(),
                                HttpResponse.BodyHandlers.ofString());
                // The offset moves forward before the status checks, so offset >= size identifies
                // the last chunk, whose response body is the finished item.
                offset += length;

                if (chunk.statusCode() == 409) {
                    // The name was taken while we uploaded. Abandon the session rather than
                    // leaving an upload open against the folder.
                    cancelSession(uploadUrl);
                    return Optional.empty();
                }
                // On any other non-2xx reply the session is cancelled first, then requireSuccess
                // throws with Graph's error detail.
                if (chunk.statusCode() >= 300) {
                    cancelSession(uploadUrl);
                    requireSuccess(chunk, "upload " + path);
                }
                if (offset >= size) {
                    return Optional.of(
                            toFile(root.driveId(), root.key(), path, parse(chunk.body())));
                }
            }
        }
        // Reached only if the loop ends without the last chunk returning an item.
        throw new IOException("Upload of " + path + " ended without a completed item");
    }

    /**
     * Cancels by sending DELETE to the session URL. A failure is only logged at debug level, so
     * the caller still gets the empty result or the upload error it was already handling.
     */
    private void cancelSession(String uploadUrl) {
        try {
            send(HttpRequest.newBuilder(URI.create(uploadUrl)).DELETE().build(),
                    HttpResponse.BodyHandlers.discarding());
        } catch (IOException e) {
            // Best-effort.
            log.debug("Could not cancel upload session: {}", e.getMessage());
        }
    }

    private String sharePointDriveId(MicrosoftDriveConfig config) throws IOException {
        // A site is addressed by host alone, or by host plus server-relative path in the ":/path:"
        // form. Example: host h and path "teams/fin" give /sites/h:/teams/fin:.
        String site =
                "/sites/"
                        + segment(config.siteHost())
                        + (config.sitePath().isEmpty()
                                ? ""
                                : ":/" + encodePath(config.sitePath()) + ":");
        String siteId =
                text(
                        getJson(config, site + "?$select=id", "find SharePoint site " + config.location()),
                        "id");
        if (siteId == null) {
            throw new IOException("Microsoft Graph returned no site id for " + config.location());
        }
        // With no library named, the site's default document library is used.
        if (config.library() == null) {
            return text(
                    getJson(
                            config,
                            "/sites/" + segment(siteId) + "/drive?$select=id",
                            "find the default library of " + config.location()),
                    "id");
        }
        JsonNode drives =
                getJson(
                        config,
                        "/sites/" + segment(siteId) + "/drives?$select=id,name",
                        "list libraries of " + config.location());
        List<String> names = new ArrayList<>();
        for (JsonNode drive : drives.path("value")) {
            String name = text(drive, "name");
            // Names are compared ignoring case, and the first match wins. When nothing matches,
            // every name seen goes into the error so the right one can be picked.
            if (config.library().equalsIgnoreCase(name)) {
                return text(drive, "id");
            }
            names.add(name);
        }
        throw new IOException(
                "SharePoint site has no library named '"
                        + config.library()
                        + "' (found: "
                        + String.join(", ", names)
                        + ")");
    }

    private JsonNode getJson(MicrosoftDriveConfig config, String relativeUrl, String action)
            throws IOException {
        return getJsonAbsolute(config, endpoints.graphUrl() + relativeUrl, action);
    }

    /**
     * Takes a full URL, because paging links from Graph are already absolute.
     */
    private JsonNode getJsonAbsolute(MicrosoftDriveConfig config, String url, String action)
            throws IOException {
        HttpResponse<String> response =
                send(
                        authorized(config, url).GET().build(),
                        HttpResponse.BodyHandlers.ofString());
        requireSuccess(response, action);
        return parse(response.body());
    }

    /**
     * Only follows a next link that points back at Graph. The link comes from the API, but an
     * attacker controlling it would be sent the bearer token otherwise.
     */
    private String nextLink(JsonNode page) throws IOException {
        String next = text(page, "@odata.nextLink");
        if (next == null) {
            return null;
        }
        URI graph = URI.create(endpoints.graphUrl());
        URI link = URI.create(next);
        // Scheme and authority (host plus any port) must match the configured Graph URL, ignoring
        // case; the path is not compared. With the default, only https links to
        // graph.microsoft.com are followed.
        if (!graph.getScheme().equalsIgnoreCase(link.getScheme())
                || !graph.getAuthority().equalsIgnoreCase(link.getAuthority())) {
            throw new IOException("Microsoft Graph paged to an unexpected host: " + link.getHost());
        }
        return next;
    }

    private HttpRequest.Builder authorized(MicrosoftDriveConfig config, String url)
            throws IOException {
        // Each request asks the token provider for a token, so it depends on the provider handling
        // renewal. Requests time out after 2 minutes, except upload chunks, which set their own.
        return HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofMinutes(2))
                .header("Authorization", "Bearer " + tokens.token(config))
                .header("Accept", "application/json");
    }

    private <T> HttpResponse<T> send(HttpRequest request, HttpResponse.BodyHandler<T> handler)
            throws IOException {
        return CloudHttp.send(http, request, handler, "Microsoft Graph");
    }

    private static void requireSuccess(HttpResponse<String> response, String action)
            throws IOException {
        int status = response.statusCode();
        if (status >= 200 && status < 300) {
            return;
        }
        // Reads Graph's error envelope {"error":{"code","message"}}. Example result: "Could not
        // delete a.pdf: HTTP 403 accessDenied - ..." followed by the permissions hint.
        JsonNode error = parse(response.body()).path("error");
        String code = text(error, "code");
        String message = text(error, "message");
        StringBuilder detail = new StringBuilder("Could not ").append(action).append(": HTTP ").append(status);
        if (code != null) {
            detail.append(' ').append(code);
        }
        if (message != null) {
            detail.append(" - ").append(message);
        }
        if (status == 401 || status == 403) {
            detail.append(" (check the app registration's Microsoft Graph application permissions"
                    + " and that an administrator granted consent)");
        }
        throw new IOException(detail.toString());
    }

    private static DriveFile toFile(String driveId, String root, String path, JsonNode item) {
        String name = text(item, "name");
        // Missing fields fall back: the name becomes the last path segment (for "A/B/c.pdf",
        // "c.pdf"), size becomes 0, and the eTag, quickXorHash and cTag become null.
        return new DriveFile(
                driveId,
                root,
                text(item, "id"),
                path,
                name != null ? name : path.substring(path.lastIndexOf('/') + 1),
                item.path("size").asLong(0L),
                text(item, "eTag"),
                text(item.path("file").path("hashes"), "quickXorHash"),
                text(item, "cTag"));
    }

    /**
     * {@code /drives/{id}/root} or {@code /drives/{id}/items/{itemId}}, optionally addressing
     * {@code path} beneath it.
     */
    private String itemPath(DriveRoot root, String path) {
        String base =
                "/drives/"
                        + segment(root.driveId())
                        + (root.itemId() == null
                                ? "/root"
                                : "/items/" + segment(root.itemId()));
        // A non-empty path is addressed relative to the base. Example: root item X in drive D with
        // path "Reports/Q1" gives /drives/D/items/X:/Reports/Q1.
        return path.isEmpty() ? base : base + ":/" + encodePath(path);
    }

    /** Percent-encodes a folder path segment by segment, preserving the {@code /} separators. */
    private static String encodePath(String path) {
        StringBuilder out = new StringBuilder();
        // Empty parts are dropped, so "/a//b/" becomes "a/b", with each part passed through
        // segment.
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append('/');
            }
            out.append(segment(part));
        }
        return out.toString();
    }

    private static String segment(String value) {
        return OAuthHttp.encode(value);
    }

    private static JsonNode parse(String body) {
        return CloudHttp.parse(body);
    }

    private static String text(JsonNode node, String field) {
        return CloudHttp.text(node, field);
    }
}
