package stirling.software.proprietary.policy.microsoft;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

import stirling.software.proprietary.connectedaccount.ConnectedAccountService;
import stirling.software.proprietary.connectedaccount.OAuthHttp;
import stirling.software.proprietary.policy.remote.CloudHttp;

import tools.jackson.databind.JsonNode;

/**
 * Writes an edited file back to a user's connected Microsoft drive with the account's delegated
 * token: replacing an item only while it is still the version the editor opened, or creating a new
 * file in a folder.
 */
@Component
public class ConnectedDriveWriter {

    /** Graph drive and item ids: letters, digits and the few separators Graph uses. */
    private static final Pattern ID = Pattern.compile("[A-Za-z0-9!_.,-]{1,256}");

    /** Characters OneDrive and SharePoint refuse in names, and control characters. */
    private static final Pattern BAD_NAME_CHARS = Pattern.compile("[\"*:<>?/\\\\|\\x00-\\x1F]");

    /** What to write: a new file, or a new version of an existing item. */
    public sealed interface Target permits Create, Replace {
        String driveId();
    }

    /** A new file named {@code name} in folder {@code parentId}; a taken name is renamed when asked. */
    public record Create(String driveId, String parentId, String name, boolean renameOnConflict)
            implements Target {}

    /** A new version of {@code itemId}, only while its eTag is still {@code eTag}. */
    public record Replace(String driveId, String itemId, String eTag) implements Target {}

    /** The item as written. */
    public record Saved(String driveId, String itemId, String name, String eTag, long size) {}

    /** The item changed since the editor read it. */
    public static class ConflictException extends IOException {
        public ConflictException(String message) {
            super(message);
        }
    }

    /** The item or its folder no longer exists. */
    public static class MissingException extends IOException {
        public MissingException(String message) {
            super(message);
        }
    }

    private final ConnectedAccountService accounts;
    private final GraphEndpoints endpoints;
    private final HttpClient http = CloudHttp.newClient();

    public ConnectedDriveWriter(ConnectedAccountService accounts, GraphEndpoints endpoints) {
        this.accounts = accounts;
        this.endpoints = endpoints;
    }

    public static boolean isValidId(String id) {
        return id != null && ID.matcher(id).matches();
    }

    public static boolean isValidName(String name) {
        return name != null
                && !name.isBlank()
                && name.length() <= 255
                && !name.equals(".")
                && !name.equals("..")
                && !name.endsWith(".")
                && !BAD_NAME_CHARS.matcher(name).find();
    }

    /** Uploads the content in one request. */
    public Saved save(Long accountId, Target target, Path content) throws IOException {
        String drive = endpoints.graphUrl() + "/drives/" + OAuthHttp.encode(target.driveId());
        HttpRequest.Builder request =
                HttpRequest.newBuilder()
                        .timeout(Duration.ofMinutes(10))
                        .header("Authorization", "Bearer " + accounts.accessToken(accountId, List.of()))
                        .header("Accept", "application/json")
                        .header("Content-Type", "application/octet-stream")
                        .PUT(HttpRequest.BodyPublishers.ofFile(content));
        String what;
        switch (target) {
            case Replace replace -> {
                request.uri(URI.create(drive + "/items/" + OAuthHttp.encode(replace.itemId()) + "/content"));
                request.header("If-Match", replace.eTag());
                what = "item " + replace.itemId();
            }
            case Create create -> {
                request.uri(
                        URI.create(
                                drive
                                        + "/items/"
                                        + OAuthHttp.encode(create.parentId())
                                        + ":/"
                                        + OAuthHttp.encode(create.name())
                                        + ":/content?@microsoft.graph.conflictBehavior="
                                        + (create.renameOnConflict() ? "rename" : "fail")));
                what = create.name();
            }
        }
        HttpResponse<String> response =
                CloudHttp.send(http, request.build(), HttpResponse.BodyHandlers.ofString(), "Microsoft Graph");
        int status = response.statusCode();
        JsonNode body = CloudHttp.parse(response.body());
        if (status == 412 || status == 409) {
            throw new ConflictException(what + " was changed by someone else; reopen it and save again");
        }
        if (status == 404 || status == 410) {
            throw new MissingException(what + " no longer exists on the drive");
        }
        if (status / 100 != 2) {
            String message = CloudHttp.text(body.path("error"), "message");
            throw new IOException(
                    "Could not save " + what + ": HTTP " + status + (message == null ? "" : " - " + message));
        }
        return new Saved(
                target.driveId(),
                CloudHttp.text(body, "id"),
                CloudHttp.text(body, "name"),
                CloudHttp.text(body, "eTag"),
                body.path("size").asLong(0));
    }
}
