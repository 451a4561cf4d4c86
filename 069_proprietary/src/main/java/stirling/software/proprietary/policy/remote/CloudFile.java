package stirling.software.proprietary.policy.remote;

/** A file as a provider's API hands it over, before it reaches the policy pipeline. */
public interface CloudFile {

    /** Stored identity for the ledger and results. */
    String identity();

    /** The file's version, used as the ledger gate. */
    String version();

    /** Delivery filename. */
    String name();

    /**
     * The size the provider reports, served as the resource's content length without downloading.
     */
    long size();

    /** Whether {@link #version()} is a digest of the content. */
    boolean hasContentHash();
}
