package stirling.software.proprietary.policy.google;

import stirling.software.proprietary.policy.remote.CloudFile;

/** A file in a Drive folder, addressed by its parent folder id and name. */
public record GoogleFile(
        String id, String parentId, String name, long size, String md5, String revision)
        implements CloudFile {

    @Override
    public String identity() {
        return identity(parentId, name);
    }

    @Override
    public String version() {
        return gate(md5, revision);
    }

    /**
     * False when Google supplied no md5; {@link #version()} then falls back to the revision, which
     * is a different namespace from the md5.
     */
    @Override
    public boolean hasContentHash() {
        return md5 != null && !md5.isBlank();
    }

    /** The file's identity, built from its parent folder id and its name. */
    public static String identity(String parentId, String name) {
        // Built from the parent id and name, not the Drive file id. A file replaced under the same
        // name keeps its identity.
        return "gdrive://" + parentId + "/" + name;
    }

    /**
     * Content-derived when Google supplies an md5, so saving identical bytes does not re-fire;
     * otherwise Drive's version.
     */
    public static String gate(String md5, String revision) {
        // The "md5:" and "ver:" prefixes keep a hash from ever equalling a revision.
        if (md5 != null && !md5.isBlank()) {
            return "md5:" + md5;
        }
        // A missing revision gives just "ver:".
        return "ver:" + (revision == null ? "" : revision);
    }
}
