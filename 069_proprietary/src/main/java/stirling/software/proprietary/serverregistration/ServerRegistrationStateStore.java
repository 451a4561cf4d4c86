/*
 * Keeps the single registration-state row in step with the report cycle. reserve creates the row
 * if needed, resets registration details when the license proof changes, and claims the next
 * report sequence. acknowledge records a server receipt, and reconcile moves the sequence forward
 * after a conflict. Both apply changes only if the row still matches the snapshot that reserve
 * returned. Each method runs in its own transaction and reads through the locking findById, so the
 * row stays locked until that method commits.
 */
package stirling.software.proprietary.serverregistration;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HexFormat;
import java.util.UUID;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Profile("!saas")
@ConditionalOnProperty(name = "stirling.server-registration.enabled", havingValue = "true")
public class ServerRegistrationStateStore {

    private final ServerRegistrationStateRepository repository;
    private final SecureRandom random = new SecureRandom();

    public ServerRegistrationStateStore(ServerRegistrationStateRepository repository) {
        this.repository = repository;
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public ServerRegistrationState reserve(String licenseProof) {
        ServerRegistrationState state =
                repository.findById(1L).orElseGet(this::newState);
        String hash = hash(licenseProof);
        // A different proof clears the registration, purchase mapping and last-success time, so a
        // receipt issued under the old proof no longer counts.
        if (!hash.equals(state.getProofHash())) {
            state.setProofHash(hash);
            state.setRegistrationId(null);
            state.setPurchaseMapping(null);
            state.setLastSuccessAt(null);
        }
        // Sequences rise on every call, whether or not the proof changed; for example, 4 becomes
        // 5. incrementExact throws instead of wrapping past Long.MAX_VALUE.
        state.setReportSequence(Math.incrementExact(state.getReportSequence()));
        return repository.saveAndFlush(state);
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void acknowledge(ServerRegistrationState sent, ServerRegistrationProtocol.Receipt receipt) {
        ServerRegistrationState current = repository.findById(1L).orElseThrow();
        // Drops stale receipts. If reserve ran again after the snapshot (sent 5, current 6), or
        // the server accepted another sequence, nothing is stored. An existing registration id is
        // never replaced by a different one.
        if (current.getReportSequence() != sent.getReportSequence()
                || !current.getProofHash().equals(sent.getProofHash())
                || receipt.acceptedSequence() != sent.getReportSequence()
                || current.getRegistrationId() != null
                        && !current.getRegistrationId().equals(receipt.registrationId())) return;
        current.setRegistrationId(receipt.registrationId());
        current.setPurchaseMapping(receipt.purchaseMapping());
        current.setLastSuccessAt(Instant.now());
        repository.saveAndFlush(current);
    }

    private ServerRegistrationState newState() {
        ServerRegistrationState state = new ServerRegistrationState();
        state.setInstallationId(UUID.randomUUID());
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        // 32 bytes from SecureRandom encode to exactly 43 characters, which matches the column
        // length.
        state.setRegistrationSecret(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes));
        return state;
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public boolean reconcile(
            ServerRegistrationState sent, ServerRegistrationProtocol.SequenceConflict conflict) {
        ServerRegistrationState current = repository.findById(1L).orElseThrow();
        // Only reconcile the exact reserved attempt for the current installation and proof.
        if (current.getReportSequence() != sent.getReportSequence()
                || !current.getProofHash().equals(sent.getProofHash())
                || !current.getInstallationId().equals(sent.getInstallationId())
                || !current.getRegistrationSecret().equals(sent.getRegistrationSecret())
                || conflict.registrationId() == null
                || conflict.acceptedSequence() < current.getReportSequence()
                || conflict.acceptedSequence() == Long.MAX_VALUE
                || current.getRegistrationId() != null
                        && !current.getRegistrationId().equals(conflict.registrationId())) {
            return false;
        }
        // Only the sequence moves; the registration id and last-success time stay as they are
        // until an acknowledge succeeds.
        current.setReportSequence(conflict.acceptedSequence());
        repository.saveAndFlush(current);
        return true;
    }

    /**
     * Returns 64 lowercase hex characters, the size of the proofHash column. The same proof always
     * gives the same hash, which is how reserve detects a proof change.
     */
    private static String hash(String proof) {
        try {
            return HexFormat.of()
                    .formatHex(
                            MessageDigest.getInstance("SHA-256")
                                    .digest(proof.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }
}
