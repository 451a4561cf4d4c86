package stirling.software.proprietary.policy.microsoft;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.regex.Pattern;

import stirling.software.proprietary.policy.remote.CloudLocation;
import stirling.software.proprietary.policy.remote.LocationOptions;

/**
 * Validated settings for one Microsoft 365 drive. OneDrive is a user drive; SharePoint is a document library on a site.
 *
 * <p>Two credential modes: a tenant-wide app, or a signed-in account. The account mode is referenced by id.
 *
 * <p>A folder is given either as a shared link ({@link #folderLink}) or as a relative {@link #directory}.
 */
public record MicrosoftDriveConfig(
        MicrosoftDrive drive,
        Credential credential,
        String user,
        String siteHost,
        String sitePath,
        String library,
        String folderLink,
        String directory,
        boolean snapshot,
        boolean recursive)
        implements CloudLocation {

    /** How the connection authorises against Graph. */
    public sealed interface Credential permits AppCredential, AccountCredential {}

    /** A tenant-wide app registered in Microsoft Entra. */
    public record AppCredential(String tenantId, String clientId, String clientSecret) implements Credential {
        @Override
        public String toString() {
            // Never reveal the app's secret through logging.
            return "AppCredential[tenantId=" + tenantId + ", clientId=" + clientId + "]";
        }
    }

    /** A signed-in account, referenced by its id. */
    public record AccountCredential(long accountId) implements Credential {}

    /** A Microsoft Entra tenant: a directory GUID or a verified domain (for example contoso.onmicrosoft.com). */
    private static final Pattern TENANT = Pattern.compile("[A-Za-z0-9][A-Za-z0-9.-]{0,252}");

    /**
     * One to 256 characters with no slash, backslash, '?', '#' or whitespace, so a user value
     * cannot carry path, query or fragment separators.
     */
    private static final Pattern USER = Pattern.compile("[^/\\\\?#\\s]{1,256}");

    /** A validated connection, or the first reason it is not usable. App credentials only. */
    public static MicrosoftDriveConfig fromConnection(Map<String, Object> options) {
        // The drive is checked first, so a missing or unknown drive is reported before any
        // credential error.
        MicrosoftDrive drive = requireDrive(options);
        // Java evaluates arguments left to right, so the first missing field is reported in the
        // order tenantId, clientId, clientSecret.
        var credential = new AppCredential(tenant(options), required(options, "clientId"), required(options, "clientSecret"));

        String user = null;
        String siteHost = null;
        String sitePath = null;
        String library = null;
        // OneDrive fills only user, and SharePoint fills only the site fields and library; the
        // other group stays null.
        if (drive == MicrosoftDrive.ONEDRIVE) {
            user = required(options, "user");
            if (!USER.matcher(user).matches()) {
                throw new IllegalArgumentException(
                        "OneDrive 'user' must be a user principal name such as "
                                + "finance@contoso.com, or a user object ID");
            }
        } else {
            URI site = httpsUrl(required(options, "siteUrl"), "SharePoint 'siteUrl'");
            // A query or fragment is refused because only the host and path are kept.
            if (site.getRawQuery() != null || site.getRawFragment() != null) {
                throw new IllegalArgumentException(
                        "SharePoint 'siteUrl' must look like https://contoso.sharepoint.com/sites/Finance");
            }
            siteHost = site.getHost();
            // A null path becomes empty so sitePath is never null, which location() relies on when
            // it calls isEmpty().
            sitePath = trimSlashes(site.getPath() == null ? "" : site.getPath());
            // Library is optional; when null, the label gets no '#' part.
            library = LocationOptions.trimmed(options.get("library"));
        }
        Folder folder = folder(options.get("directory"));
        return new MicrosoftDriveConfig(
                drive,
                credential,
                user,
                siteHost,
                sitePath,
                library,
                folder.link(),
                folder.path(),
                LocationOptions.snapshot(options),
                LocationOptions.recursive(options));
    }

    /**
     * A delegated-account drive. SharePoint requires a folder link; OneDrive accepts a link, a relative path, or
     * nothing for the drive root.
     */
    public static MicrosoftDriveConfig forAccount(MicrosoftDrive drive, long accountId, Map<String, Object> options) {
        Folder folder = folder(options.get("directory"));
        // Account mode keeps no site host or path, so a SharePoint folder can only be found from
        // its link.
        if (drive == MicrosoftDrive.SHAREPOINT && folder.link() == null) {
            throw new IllegalArgumentException(
                    "paste a link to the SharePoint folder (Copy link in SharePoint)");
        }

        // User and site fields stay null here; location() labels account drives by account id
        // alone.
        return new MicrosoftDriveConfig(
                drive,
                new AccountCredential(accountId),
                null,
                null,
                null,
                null,
                folder.link(),
                folder.path(),
                LocationOptions.snapshot(options),
                LocationOptions.recursive(options));
    }

    /** A drive reference without secrets. */
    @Override
    public String location() {
        StringBuilder label = new StringBuilder();
        switch (credential) {
            case AccountCredential account -> label.append("account:").append(account.accountId());
            // The guarded case must come before the plain AppCredential case, which would
            // otherwise dominate it. The sealed interface makes the switch exhaustive without a
            // default.
            case AppCredential app when drive == MicrosoftDrive.ONEDRIVE -> label.append(app.tenantId())
                    .append(":onedrive:").append(user);
            case AppCredential app -> label.append(app.tenantId())
                    .append(":sharepoint:").append(siteHost)
                    .append(sitePath.isEmpty() ? "" : "/" + sitePath)
                    .append(library == null ? "" : "#" + library);
        }
        // Only a folder link goes into the label; a relative directory does not.
        if (folderLink != null) {
            label.append(" link:").append(folderLink);
        }
        return label.toString();
    }

    /** A copy with the given recursive flag. */
    public MicrosoftDriveConfig withRecursive(boolean value) {
        // All other components are carried over unchanged.
        return new MicrosoftDriveConfig(
                drive,
                credential,
                user,
                siteHost,
                sitePath,
                library,
                folderLink,
                directory,
                snapshot,
                value);
    }

    /** A folder is either a shared link (kept whole) or a relative path under the drive root. */
    private record Folder(String link, String path) {}

    /** The optional {@code directory} field: a shared https link, otherwise a relative path. */
    private static Folder folder(Object value) {
        String folder = LocationOptions.trimmed(value);
        if (folder == null) {
            return new Folder(null, "");
        }
        if (folder.regionMatches(true, 0, "https://", 0, 8)) {
            // A sharing link is kept whole as an opaque identifier.
            return new Folder(httpsUrl(folder, "folder link").toString(), "");
        }
        return new Folder(null, directory(folder));
    }

    private static MicrosoftDrive requireDrive(Map<String, Object> options) {
        var drive = MicrosoftDrive.fromOption(LocationOptions.trimmed(options.get("drive")));
        if (drive == null) {
            throw new IllegalArgumentException(
                    "Microsoft 365 connection requires a 'drive' of onedrive or sharepoint");
        }
        return drive;
    }

    private static String tenant(Map<String, Object> options) {
        String tenant = LocationOptions.trimmed(options.get("tenantId"));
        if (tenant == null) {
            throw new IllegalArgumentException(
                    "Microsoft 365 connection requires a 'tenantId' (directory ID or domain)");
        }
        // The aliases common, organizations and consumers match the pattern, so the second check
        // is needed to refuse them in any letter case.
        if (!TENANT.matcher(tenant).matches() || !isSpecificTenant(tenant)) {
            // The anchored pattern rejects /, ?, # and other characters outside a tenant ID or domain;
            // multi-tenant aliases are refused as well.
            throw new IllegalArgumentException(
                    "Microsoft 365 'tenantId' must be a directory (tenant) ID or a domain"
                            + " such as contoso.onmicrosoft.com");
        }
        return tenant;
    }

    private static boolean isSpecificTenant(String tenant) {
        String value = tenant.trim().toLowerCase();
        return !value.isEmpty()
                && !value.equals("common")
                && !value.equals("organizations")
                && !value.equals("consumers");
    }

    private static URI httpsUrl(String value, String label) {
        URI uri;
        try {
            // Text the URI parser rejects, such as a bare space, becomes a "not a valid URL"
            // error.
            uri = new URI(value);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(label + " is not a valid URL", e);
        }
        // An explicit port is refused even when it is :443, and so is any user info before the
        // host.
        if ("https".equalsIgnoreCase(uri.getScheme())
                && uri.getHost() != null
                && uri.getUserInfo() == null
                && uri.getPort() == -1) {
            return uri;
        }
        throw new IllegalArgumentException(label + " must be an https:// link");
    }

    /** The {@code directory} field as a relative path under the drive root. */
    private static String directory(String folder) {
        // OneDrive does not allow ':' in names.
        if (folder.indexOf(':') >= 0) {
            throw new IllegalArgumentException("folder contains a character OneDrive rejects");
        }
        return LocationOptions.folderPath(folder);
    }

    /**
     * A value that trims to null counts as missing.
     */
    private static String required(Map<String, Object> options, String key) {
        String value = LocationOptions.trimmed(options.get(key));
        if (value == null) {
            throw new IllegalArgumentException("Microsoft 365 connection requires a '" + key + "'");
        }
        return value;
    }

    /**
     * Package-visible so that MicrosoftDriveIdentities uses the same slash trimming as the config.
     */
    static String trimSlashes(String value) {
        return LocationOptions.trimSlashes(value);
    }

    /** Leaves out the client secret. */
    @Override
    public String toString() {
        // The credential is printed through its own toString, which for AppCredential omits the
        // secret.
        return "MicrosoftDriveConfig[location="
                + location()
                + ", credential="
                + credential
                + ", directory="
                + directory
                + ", snapshot="
                + snapshot
                + ", recursive="
                + recursive
                + "]";
    }
}
