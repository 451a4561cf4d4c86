package stirling.software.proprietary.policy.microsoft;

/** Identity and gate keys shared by the OneDrive and SharePoint drives. */
public final class MicrosoftDriveIdentities {

    private MicrosoftDriveIdentities() {}

    /** The identity of a remote file: its drive, a root within it, and its path under that root. */
    public static String identity(String driveId, String root, String path) {
        return "msgraph://" + driveId + "/" + root + "/" + MicrosoftDriveConfig.trimSlashes(path);
    }

    /**
     * The proof an item is still the same version. QuickXorHash is OneDrive's content hash; when it is absent, the
     * cTag is used instead.
     */
    public static String gate(String quickXorHash, String cTag) {
        // A blank hash falls back to the cTag. The prefixes keep a hash and a cTag with the same
        // text distinct, and when both are missing the result is "ctag:".
        if (quickXorHash != null && !quickXorHash.isBlank()) {
            return "qxh:" + quickXorHash;
        }
        return "ctag:" + (cTag == null ? "" : cTag);
    }

    /** Joins a configured directory with a child name; the drive root is the empty directory. */
    public static String childPath(String directory, String name) {
        String parent = MicrosoftDriveConfig.trimSlashes(directory);
        // In the drive root the child path is just the name.
        return parent.isEmpty() ? name : parent + "/" + name;
    }
}
