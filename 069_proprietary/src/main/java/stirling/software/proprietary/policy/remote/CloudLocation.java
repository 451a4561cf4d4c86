package stirling.software.proprietary.policy.remote;

/** The validated, normalized location a provider's API works in. */
public interface CloudLocation {

    /** Whether files are handed over without ledger tracking. */
    boolean snapshot();

    /** The location as text, for messages. */
    String location();
}
