package stirling.software.proprietary.policy.microsoft;

/**
 * Where a location's paths start: a whole drive ({@code itemId} null) or a folder in it reached by
 * a shared link.
 */
public record DriveRoot(String driveId, String itemId) {

    /** The root's part of a file identity: "root" for the drive root, else the folder's item id. */
    public String key() {
        return itemId == null ? "root" : itemId;
    }
}
