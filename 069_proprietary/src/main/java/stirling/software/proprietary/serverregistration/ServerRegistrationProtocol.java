package stirling.software.proprietary.serverregistration;

import java.util.UUID;

/** The registration server's answers to a numbered report, as the state store applies them. */
public final class ServerRegistrationProtocol {

    private ServerRegistrationProtocol() {}

    /** How the server matched the installation to a purchase. */
    public enum PurchaseMapping {
        MAPPED,
        UNMAPPED
    }

    /** The report was accepted under {@code acceptedSequence}. */
    public record Receipt(UUID registrationId, long acceptedSequence, PurchaseMapping purchaseMapping) {}

    /** The report's sequence was behind the server's, which has accepted {@code acceptedSequence}. */
    public record SequenceConflict(UUID registrationId, long acceptedSequence) {}
}
