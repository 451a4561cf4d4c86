/*
 * Holds one Drive location: which credential reaches it, the folder text, and the snapshot and
 * recursive flags. The two factories build it from an options map, the service-account path
 * validating the pasted JSON key and optional subject first, and folder() normalizing the
 * "directory" option into an empty string, a checked https link or a folder path. folderId() later
 * extracts an id from a link, and location() produces the string used as the client's folder-cache
 * key and as the printable form.
 */
package stirling.software.proprietary.policy.google;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stirling.software.proprietary.policy.remote.CloudHttp;
import stirling.software.proprietary.policy.remote.CloudLocation;
import stirling.software.proprietary.policy.remote.LocationOptions;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;

/**
 * A Drive folder reached either as an OAuth account or as a service account - the two credential
 * kinds share the REST API, they only differ in how a bearer token is obtained. Sealed so the
 * credential can be dispatched over exhaustively.
 */
public record GoogleDriveConfig(
        GoogleDriveConfig.Credential credential, String folder, boolean snapshot, boolean recursive)
        implements CloudLocation {

    /**
     * Sealed, so the switch in location() covers both kinds without a default branch.
     */
    public sealed interface Credential permits AccountCredential, ServiceAccountCredential {}

    /** A linked Google account, by its id. */
    public record AccountCredential(long accountId) implements Credential {}

    /**
     * toString leaves out privateKeyPem so printing or logging the credential does not include the
     * key; subject is null when no user is impersonated.
     */
    public record ServiceAccountCredential(String clientEmail, String privateKeyPem, String subject)
            implements Credential {
        @Override
        public String toString() {
            return "ServiceAccountCredential[clientEmail=" + clientEmail + ", subject=" + subject + "]";
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Matches the id in a ".../folders/<id>" link; ID_QUERY matches the "id=<id>" query form, and
     * EMAIL requires exactly one '@' with no whitespace on either side.
     */
    private static final Pattern FOLDER_LINK = Pattern.compile("/folders/([A-Za-z0-9_-]+)");
    private static final Pattern ID_QUERY = Pattern.compile("[?&]id=([A-Za-z0-9_-]+)");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+");

    /**
     * Builds a location for a linked account from the "directory", snapshot and recursive options.
     */
    public static GoogleDriveConfig forAccount(long accountId, Map<String, Object> options) {
        return new GoogleDriveConfig(
                new AccountCredential(accountId),
                folder(options.get("directory")),
                LocationOptions.snapshot(options),
                LocationOptions.recursive(options));
    }

    /**
     * Same as forAccount but reads the service-account key from the options, so an invalid key
     * throws IllegalArgumentException here.
     */
    public static GoogleDriveConfig fromConnection(Map<String, Object> options) {
        return new GoogleDriveConfig(
                serviceAccount(options),
                folder(options.get("directory")),
                LocationOptions.snapshot(options),
                LocationOptions.recursive(options));
    }

    /** Validates a service-account key up front, so a bad credential fails at save time. */
    public static ServiceAccountCredential serviceAccount(Map<String, Object> options) {
        String json = LocationOptions.trimmed(options.get("credentialsJson"));
        if (json == null) {
            throw new IllegalArgumentException("paste the service account's JSON key into 'credentialsJson'");
        }
        JsonNode key;
        try {
            // Jackson parse failures surface as runtime exceptions here and are rethrown with a
            // plain message that does not echo the key.
            key = JSON.readTree(json);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("the service account key is not valid JSON");
        }
        String clientEmail = text(key, "client_email");
        String privateKey = text(key, "private_key");
        // The key must have a client_email and a private_key whose text contains the PEM "PRIVATE
        // KEY" marker.
        if (clientEmail == null || privateKey == null || !privateKey.contains("PRIVATE KEY")) {
            throw new IllegalArgumentException(
                    "the JSON key must be a service account key with client_email and private_key");
        }
        // subject is optional; when present it must look like an email and is the user the service
        // account acts as.
        String subject = LocationOptions.trimmed(options.get("subject"));
        if (subject != null && !EMAIL.matcher(subject).matches()) {
            throw new IllegalArgumentException("'subject' must be the email of the user to act as");
        }
        return new ServiceAccountCredential(clientEmail, privateKey, subject);
    }

    /**
     * The folder id a pasted link names, extracted locally. Null for a plain path, which is walked
     * segment by segment.
     */
    public String folderId() {
        if (!folder.regionMatches(true, 0, "https://", 0, 8)) {
            return null;
        }
        Matcher link = FOLDER_LINK.matcher(folder);
        if (link.find()) {
            return link.group(1);
        }
        Matcher query = ID_QUERY.matcher(folder);
        if (query.find()) {
            return query.group(1);
        }
        throw new IllegalArgumentException(
                "that link does not name a Drive folder; open the folder and copy its link");
    }

    @Override
    public String location() {
        // Gives for example "account:42 folder:Invoices/Paid", or "<clientEmail> as <subject>
        // folder:..." for a service account, never the private key.
        String who =
                switch (credential) {
                    case AccountCredential account -> "account:" + account.accountId();
                    case ServiceAccountCredential service ->
                            service.clientEmail()
                                    + (service.subject() == null
                                            ? ""
                                            : " as " + service.subject());
                };
        return who + " folder:" + folder;
    }

    /**
     * A copy differing only in the recursive flag, since the record is immutable.
     */
    public GoogleDriveConfig withRecursive(boolean value) {
        return new GoogleDriveConfig(credential, folder, snapshot, value);
    }

    /**
     * Blank or missing text becomes "", meaning the drive root.
     */
    private static String folder(Object value) {
        String text = LocationOptions.trimmed(value);
        if (text == null) {
            return "";
        }
        if (text.regionMatches(true, 0, "https://", 0, 8)) {
            try {
                URI uri = new URI(text);
                // A link must parse as a URI with a host and no user-info part; it is then kept
                // verbatim for folderId() to read.
                if (uri.getHost() == null || uri.getUserInfo() != null) {
                    throw new IllegalArgumentException("folder link is not a valid URL");
                }
                return text;
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException("folder link is not a valid URL", e);
            }
        }
        return LocationOptions.folderPath(text);
    }

    private static String text(JsonNode node, String field) {
        return CloudHttp.text(node, field);
    }

    @Override
    public String toString() {
        // Built from location(), so it shows the credential identity without the key.
        return "GoogleDriveConfig[location=" + location()
                + ", snapshot=" + snapshot + ", recursive=" + recursive + "]";
    }
}
