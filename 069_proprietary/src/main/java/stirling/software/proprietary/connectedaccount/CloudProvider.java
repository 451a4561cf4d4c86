package stirling.software.proprietary.connectedaccount;

/** The consumer cloud providers a user can connect an account of. */
public enum CloudProvider {
    GOOGLE("google", "Google"),
    MICROSOFT("microsoft", "Microsoft");

    private final String id;
    private final String displayName;

    CloudProvider(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /** The id used in routes and stored on accounts. */
    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    /** The provider with this id; an unknown or null id throws IllegalArgumentException. */
    public static CloudProvider fromId(String id) {
        for (CloudProvider provider : values()) {
            if (provider.id.equals(id)) {
                return provider;
            }
        }
        throw new IllegalArgumentException("unknown provider: " + id);
    }
}
