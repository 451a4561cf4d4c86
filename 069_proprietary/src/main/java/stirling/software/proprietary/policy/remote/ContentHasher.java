package stirling.software.proprietary.policy.remote;

/** The hash an output copy accumulates as the bytes stream past it. */
public interface ContentHasher {

    /** Fold {@code [off, off+len)} of {@code data} into the hash. */
    void update(byte[] data, int off, int len);

    /** The ledger gate for the content folded in so far. */
    String gate();
}
