/*
 * Wraps the Drive v3 REST API for one folder per GoogleDriveConfig: resolving and validating the
 * folder id, listing its files, re-reading, downloading, binning and uploading them. Every request
 * goes through authorized(), which fetches a bearer token for the config and sets a two-minute
 * timeout, and then through send() on the shared HttpClient. JSON responses pass through
 * requireSuccess() before parsing, which turns any non-2xx status into an IOException. folderId()
 * caches resolved ids by the config's location string, and list() and the upload path rely on it
 * having run or on a known folder id. Items are turned into GoogleFile records by toFile(), which
 * takes the parent id from the caller rather than from the response.
 */
package stirling.software.proprietary.policy.google;

import java.io.ByteArrayOutputStream;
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
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import stirling.software.proprietary.connectedaccount.OAuthHttp;
import stirling.software.proprietary.policy.remote.CloudHttp;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.node.ObjectNode;

/**
 * Google Drive over the v3 REST API with OAuth bearer tokens (account or service account). Folders
 * are addressed by id, and API calls send {@code supportsAllDrives=true} so shared drives work as
 * well as My Drive.
 */
@Component
public class GoogleDriveClient {

    /**
     * Files up to and including 5 MiB (5,242,880 bytes) are sent as one multipart request held in
     * memory; anything larger goes through a resumable session in chunks.
     */
    static final long SIMPLE_UPLOAD_LIMIT = 5L * 1024 * 1024;
    /**
     * 8 MiB is 32 times 256 KiB; every chunk but the last of a resumable upload is this size, and
     * the last carries whatever remains.
     */
    static final int UPLOAD_CHUNK = 8 * 1024 * 1024; // a multiple of 256 KiB

    /**
     * Used to restrict folder-name lookups, to tell subfolders from files while listing, and to
     * confirm that a resolved id really is a folder.
     */
    static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    /**
     * Any other MIME type with this prefix is a Google-native document with no downloadable bytes,
     * so list() skips it.
     */
    private static final String NATIVE_PREFIX = "application/vnd.google-apps.";

    /**
     * Requested on list, stat and upload so each response carries what toFile() reads; stat() adds
     * trashed to it.
     */
    private static final String FILE_FIELDS = "id,name,mimeType,size,md5Checksum,version,parents";

    /**
     * Only used to build the name-and-parents metadata object for uploads.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private final GoogleEndpoints endpoints;
    /**
     * Asked for a fresh bearer token on every request via authorized().
     */
    private final GoogleTokenProvider tokens;
    /**
     * One client shared by every request and by open() for streaming downloads.
     */
    private final HttpClient http;

    /** location -> resolved folder id, so the folder is only found once. */
    private final Map<String, String> folderIds = new ConcurrentHashMap<>();

    /**
     * Spring builds the client through this constructor with CloudHttp.newClient(); the
     * package-private constructor lets a caller supply its own HttpClient.
     */
    @Autowired
    public GoogleDriveClient(GoogleEndpoints endpoints, GoogleTokenProvider tokens) {
        this(endpoints, tokens, CloudHttp.newClient());
    }

    GoogleDriveClient(GoogleEndpoints endpoints, GoogleTokenProvider tokens, HttpClient http) {
        this.endpoints = endpoints;
        this.tokens = tokens;
        this.http = http;
    }

    /**
     * The folder id a location names. A pasted link already carries it; otherwise the path is
     * walked segment by segment from {@code root}.
     */
    public String folderId(GoogleDriveConfig config) throws IOException {
        // The key is location(), which combines the credential and the folder text, so two
        // credentials pointing at the same folder text resolve and cache separately.
        String cached = folderIds.get(config.location());
        if (cached != null) {
            return cached;
        }
        // Non-null only when the folder text is a pasted https link; a plain path returns null and
        // is walked instead.
        String id = config.folderId();
        if (id == null) {
            // Walking starts from Drive's root alias; an empty folder string means the root
            // itself, guarded explicitly because an empty string split on '/' yields one empty
            // segment, which would look up a folder named ''.
            id = "root";
            for (String segment :
                    config.folder().isEmpty() ? new String[0] : config.folder().split("/")) {
                // Each segment is looked up as a direct child of the previous id; for example
                // "Invoices/Paid" becomes childFolder(root, "Invoices") and then
                // childFolder(thatId, "Paid").
                id = childFolder(config, id, segment);
            }
        }
        // Check it is a real, live folder - a wrong paste should fail now, not mid-poll
        JsonNode folder =
                getJson(
                        config,
                        "/files/"
                                + OAuthHttp.encode(id)
                                + "?fields=id,mimeType,trashed&supportsAllDrives=true",
                        "open the folder");
        // A pasted id may name a file or a Google document; only the folder MIME type is accepted.
        if (!FOLDER_MIME.equals(text(folder, "mimeType"))) {
            throw new IOException("That Drive item is not a folder");
        }
        if (folder.path("trashed").asBoolean(false)) {
            throw new IOException("That Drive folder is in the bin");
        }
        // The id is taken from the response rather than the request, so the root alias is cached
        // as the folder's real id.
        String resolved = text(folder, "id");
        // Stored only after validation succeeds, so a failed lookup is not cached and is retried
        // on the next call.
        folderIds.put(config.location(), resolved);
        return resolved;
    }

    /**
     * Finds exactly one non-trashed folder with this name directly under parentId; Drive permits
     * duplicate names, so two matches are an error rather than an arbitrary pick.
     */
    private String childFolder(GoogleDriveConfig config, String parentId, String name)
            throws IOException {
        JsonNode page =
                getJson(
                        config,
                        "/files?q="
                                + OAuthHttp.encode(
                                        "name = '"
                                                + escapeQuery(name)
                                                + "' and '"
                                                + escapeQuery(parentId)
                                                + "' in parents and mimeType = '"
                                                + FOLDER_MIME
                                                + "' and trashed = false")
                                + "&fields=files(id)"
                                + "&supportsAllDrives=true&includeItemsFromAllDrives=true",
                        "find folder '" + name + "'");
        JsonNode files = page.path("files");
        if (files.size() == 0) {
            throw new IOException("No folder named '" + name + "' in Google Drive");
        }
        if (files.size() > 1) {
            throw new IOException(
                    "More than one folder is named '"
                            + name
                            + "'; paste the folder's link instead");
        }
        return text(files.get(0), "id");
    }

    /**
     * Files under the folder, breadth-first and up to a bounded number of files, skipping dotfiles
     * and native Google formats.
     */
    public List<GoogleFile> list(GoogleDriveConfig config) throws IOException {
        List<GoogleFile> files = new ArrayList<>();
        Deque<String> folders = new ArrayDeque<>();
        folders.add(folderId(config));
        // Folders are taken from the front of the queue and appended at the back, giving
        // breadth-first order; the 10,000-file cap is checked here, after each file added, and
        // before each further page.
        while (!folders.isEmpty() && files.size() < 10000) {
            String folder = folders.removeFirst();
            String pageToken = null;
            do {
                // An absolute URL is built here because a page token has to be appended;
                // pageSize=1000 keeps the number of round trips per folder low.
                String url =
                        endpoints.driveUrl()
                                + "/files?q="
                                + OAuthHttp.encode("'" + escapeQuery(folder) + "' in parents and trashed = false")
                                + "&fields="
                                + OAuthHttp.encode("nextPageToken,files(" + FILE_FIELDS + ")")
                                + "&pageSize=1000&supportsAllDrives=true"
                                + "&includeItemsFromAllDrives=true"
                                + (pageToken == null ? "" : "&pageToken=" + OAuthHttp.encode(pageToken));
                JsonNode page = getJsonAbsolute(config, url, "list the folder");
                for (JsonNode item : page.path("files")) {
                    String name = text(item, "name");
                    String mime = text(item, "mimeType");
                    // A dot-named folder is skipped here before the folder check, so it is never
                    // descended into either.
                    if (name == null || name.startsWith(".")) {
                        continue;
                    }
                    // Subfolders are queued only when the config is recursive, and are never
                    // returned as files themselves.
                    if (FOLDER_MIME.equals(mime)) {
                        if (config.recursive()) {
                            folders.add(text(item, "id"));
                        }
                        continue;
                    }
                    if (mime != null && mime.startsWith(NATIVE_PREFIX)) {
                        continue; // Docs/Sheets/Slides - there is no file to download
                    }
                    // The id of the folder being listed becomes the parent id, so identity
                    // reflects where the file was found.
                    files.add(toFile(folder, item));
                    if (files.size() >= 10000) {
                        // Leaves the item loop; the do-while condition then stops paging and the
                        // outer while stops visiting folders.
                        break;
                    }
                }
                // Paging continues while the response carries a nextPageToken.
                pageToken = text(page, "nextPageToken");
            } while (pageToken != null && files.size() < 10000);
        }
        return files;
    }

    /**
     * Re-reads one file by id and returns empty when it is gone or in the bin; the parent id is
     * kept from the given file because toFile() does not read it from the response.
     */
    public Optional<GoogleFile> stat(GoogleDriveConfig config, GoogleFile file)
            throws IOException {
        HttpResponse<String> response =
                send(
                        authorized(
                                        config,
                                        endpoints.driveUrl()
                                                + "/files/"
                                                + OAuthHttp.encode(file.id())
                                                + "?fields="
                                                + OAuthHttp.encode(FILE_FIELDS + ",trashed")
                                                + "&supportsAllDrives=true")
                                .GET()
                                .build(),
                        HttpResponse.BodyHandlers.ofString());
        // Checked before requireSuccess() so a deleted file yields empty instead of an
        // IOException.
        if (response.statusCode() == 404) {
            return Optional.empty();
        }
        requireSuccess(response, "read " + file.name());
        JsonNode item = parse(response.body());
        if (item.path("trashed").asBoolean(false)) {
            return Optional.empty();
        }
        return Optional.of(toFile(file.parentId(), item));
    }

    /**
     * alt=media returns the file's bytes rather than its metadata; the response is handed to
     * CloudHttp.download with the file name and a provider label.
     */
    public InputStream open(GoogleDriveConfig config, GoogleFile file) throws IOException {
        HttpResponse<InputStream> response =
                send(
                        authorized(
                                        config,
                                        endpoints.driveUrl()
                                                + "/files/"
                                                + OAuthHttp.encode(file.id())
                                                + "?alt=media&supportsAllDrives=true")
                                .GET()
                                .build(),
                        HttpResponse.BodyHandlers.ofInputStream());
        return CloudHttp.download(http, response, file.name(), "Google Drive");
    }

    /** Moves the file to the bin rather than deleting it; a file that is already gone is ignored. */
    public void trash(GoogleDriveConfig config, GoogleFile file) throws IOException {
        // A PATCH setting trashed to true moves the file to the bin, where it stays recoverable.
        HttpResponse<String> response =
                send(
                        authorized(
                                        config,
                                        endpoints.driveUrl()
                                                + "/files/"
                                                + OAuthHttp.encode(file.id())
                                                + "?supportsAllDrives=true")
                                .header("Content-Type", "application/json")
                                .method(
                                        "PATCH",
                                        HttpRequest.BodyPublishers.ofString("{\"trashed\":true}"))
                                .build(),
                        HttpResponse.BodyHandlers.ofString());
        // A 404 means the file is already gone, which counts as done.
        if (response.statusCode() == 404) {
            return;
        }
        requireSuccess(response, "move " + file.name() + " to the bin");
    }

    /**
     * Uploads under the folder's id. Returns empty rather than uploading a {@code name} that
     * already exists in the folder - Drive allows same-named files, so a second upload would leave
     * two of them.
     */
    public Optional<GoogleFile> upload(
            GoogleDriveConfig config, String folderId, String name, Path content)
            throws IOException {
        // The name check runs before any bytes are sent; a taken name returns empty and nothing is
        // uploaded.
        if (nameTaken(config, folderId, name)) {
            return Optional.empty();
        }
        // The same metadata object serves both paths: as the first part of the multipart body, or
        // as the body that opens a resumable session.
        ObjectNode metadata = JSON.createObjectNode();
        metadata.put("name", name);
        metadata.putArray("parents").add(folderId);

        long size = Files.size(content);
        // Starts with '&' because it is appended after the uploadType parameter; the fields list
        // makes the final response parseable by toFile().
        String query = "&supportsAllDrives=true&fields=" + OAuthHttp.encode(FILE_FIELDS);

        // The multipart/related body has a JSON metadata part, then an octet-stream part with the
        // file bytes, then the closing boundary followed by "--"; a random UUID in the boundary
        // makes a clash with the file's bytes unlikely.
        if (size <= SIMPLE_UPLOAD_LIMIT) {
            String boundary = "stirling-" + UUID.randomUUID();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.writeBytes(
                    ("--"
                                    + boundary
                                    + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n"
                                    + metadata
                                    + "\r\n--"
                                    + boundary
                                    + "\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
            // The whole file is read into memory, which the 5 MiB limit keeps small.
            body.writeBytes(Files.readAllBytes(content));
            body.writeBytes(("\r\n--" + boundary + "--").getBytes(StandardCharsets.UTF_8));
            HttpResponse<String> response =
                    send(
                            authorized(
                                            config,
                                            endpoints.uploadUrl()
                                                    + "/files?uploadType=multipart"
                                                    + query)
                                    .header("Content-Type", "multipart/related; boundary=" + boundary)
                                    .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))
                                    .build(),
                            HttpResponse.BodyHandlers.ofString());
            requireSuccess(response, "upload " + name);
            // The parent id comes from the folderId argument, matching where the file was just
            // placed.
            return Optional.of(toFile(folderId, parse(response.body())));
        }
        return Optional.of(uploadResumable(config, folderId, name, metadata, content, size, query));
    }

    /** Resumable upload: a session URL first, then the bytes in chunks. */
    private GoogleFile uploadResumable(
            GoogleDriveConfig config,
            String folderId,
            String name,
            ObjectNode metadata,
            Path content,
            long size,
            String query)
            throws IOException {
        // Opening the session sends only the metadata plus the total length in
        // X-Upload-Content-Length; Google answers with the session URL in the Location header.
        HttpResponse<String> started =
                send(
                        authorized(
                                        config,
                                        endpoints.uploadUrl() + "/files?uploadType=resumable" + query)
                                .header("Content-Type", "application/json; charset=UTF-8")
                                .header("X-Upload-Content-Length", String.valueOf(size))
                                .POST(
                                        HttpRequest.BodyPublishers.ofString(
                                                metadata.toString()))
                                .build(),
                        HttpResponse.BodyHandlers.ofString());
        requireSuccess(started, "start uploading " + name);
        String session =
                started.headers()
                        .firstValue("Location")
                        .orElseThrow(
                                () ->
                                        new IOException("Google returned no upload session"));

        // Since this path runs only for files over 5 MiB, the buffer is between 5 MiB and 8 MiB,
        // so the int cast cannot overflow; a 6 MiB file goes in one chunk.
        byte[] buffer = new byte[(int) Math.min(UPLOAD_CHUNK, size)];
        try (RandomAccessFile file = new RandomAccessFile(content.toFile(), "r")) {
            long offset = 0;
            while (offset < size) {
                // For a 20 MiB file (20,971,520 bytes) the ranges are 0-8388607, 8388608-16777215
                // and 16777216-20971519, each sent as "bytes start-end/20971520" with an inclusive
                // end.
                int length = (int) Math.min(buffer.length, size - offset);
                file.readFully(buffer, 0, length);
                HttpResponse<String> chunk =
                        send(
                                authorized(config, session)
                                        .header(
                                                "Content-Range",
                                                "bytes "
                                                        + offset
                                                        + "-"
                                                        + (offset + length - 1)
                                                        + "/"
                                                        + size)
                                        .PUT(
                                                HttpRequest.BodyPublishers.ofByteArray(
                                                        buffer, 0, length))
                                        .build(),
                                HttpResponse.BodyHandlers.ofString());
                // Advanced before the status check so the loop condition sees the bytes already
                // sent.
                offset += length;
                // 308 says "more is expected"; anything else ends the session
                if (chunk.statusCode() != 308) {
                    // A non-308 status ends the session: a 2xx carries the new file's JSON,
                    // anything else throws here.
                    requireSuccess(chunk, "upload " + name);
                    return toFile(folderId, parse(chunk.body()));
                }
            }
        }
        // Reached only when every chunk, including the last, was answered with 308.
        throw new IOException("Upload of " + name + " ended without a completed file");
    }

    /**
     * Matches any non-trashed direct child with this exact name, folders included, so a folder of
     * the same name also blocks the upload.
     */
    private boolean nameTaken(GoogleDriveConfig config, String folderId, String name)
            throws IOException {
        JsonNode page =
                getJson(
                        config,
                        "/files?q="
                                + OAuthHttp.encode(
                                        "name = '"
                                                + escapeQuery(name)
                                                + "' and '"
                                                + escapeQuery(folderId)
                                                + "' in parents and trashed = false")
                                + "&fields=files(id)"
                                + "&supportsAllDrives=true&includeItemsFromAllDrives=true",
                        "check for " + name);
        return page.path("files").size() > 0;
    }

    /**
     * Prefixes the configured Drive base URL; list() calls getJsonAbsolute() directly because it
     * builds the full URL itself.
     */
    private JsonNode getJson(GoogleDriveConfig config, String relativeUrl, String action)
            throws IOException {
        return getJsonAbsolute(config, endpoints.driveUrl() + relativeUrl, action);
    }

    private JsonNode getJsonAbsolute(GoogleDriveConfig config, String url, String action)
            throws IOException {
        HttpResponse<String> response =
                send(
                        authorized(config, url).GET().build(),
                        HttpResponse.BodyHandlers.ofString());
        requireSuccess(response, action);
        return parse(response.body());
    }

    /**
     * Returns a builder so each caller chooses the method and body; the token is requested anew
     * for every request.
     */
    private HttpRequest.Builder authorized(GoogleDriveConfig config, String url)
            throws IOException {
        return HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofMinutes(2))
                .header("Authorization", "Bearer " + tokens.token(config))
                .header("Accept", "application/json");
    }

    private <T> HttpResponse<T> send(HttpRequest request, HttpResponse.BodyHandler<T> handler)
            throws IOException {
        return CloudHttp.send(http, request, handler, "Google Drive");
    }

    /**
     * For example, a 403 while listing becomes "Could not list the folder: HTTP 403 - <Google's
     * message> (check the account can open this folder, ...)"; the message part is added only when
     * the error body carries one.
     */
    private static void requireSuccess(HttpResponse<String> response, String action)
            throws IOException {
        int status = response.statusCode();
        if (status >= 200 && status < 300) {
            return;
        }
        JsonNode error = parse(response.body()).path("error");
        String message = text(error, "message");
        StringBuilder detail = new StringBuilder("Could not ").append(action).append(": HTTP ").append(status);
        if (message != null) {
            detail.append(" - ").append(message);
        }
        if (status == 401 || status == 403) {
            detail.append(" (check the account can open this folder, or that the service account has access)");
        }
        throw new IOException(detail.toString());
    }

    /**
     * A missing size becomes 0; md5 and version may be null, and GoogleFile.gate() handles that.
     */
    private static GoogleFile toFile(String parentId, JsonNode item) {
        return new GoogleFile(
                text(item, "id"),
                parentId,
                text(item, "name"),
                item.path("size").asLong(0),
                text(item, "md5Checksum"),
                text(item, "version"));
    }

    /**
     * Drive queries are single-quoted, so a name containing {@code \} or {@code '} has to be
     * escaped or it breaks the query - and can widen it.
     */
    static String escapeQuery(String value) {
        // Backslashes are doubled first, then quotes escaped; in the reverse order the backslash
        // added before each quote would be doubled too. For example O'Brien becomes O\'Brien and
        // a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static JsonNode parse(String body) {
        return CloudHttp.parse(body);
    }

    private static String text(JsonNode node, String field) {
        return CloudHttp.text(node, field);
    }
}
