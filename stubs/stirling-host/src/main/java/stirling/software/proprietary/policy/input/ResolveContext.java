package stirling.software.proprietary.policy.input;

import java.util.List;

import stirling.software.proprietary.policy.ledger.ProcessedLedger;

/** Stand-in for the host's per-run view of the processed ledger, for one policy. */
public class ResolveContext {

    private final ProcessedLedger ledger;
    private final Long policyId;

    public ResolveContext(ProcessedLedger ledger, Long policyId) {
        this.ledger = ledger;
        this.policyId = policyId;
    }

    /** The identities the source currently lists. */
    public void reportPresent(List<String> identities) {
        ledger.present(policyId, identities);
    }

    /** Claims a file version for this run; false when it was processed, produced or is claimed. */
    public boolean claim(String identity, String gate, String step) {
        return ledger.claim(policyId, identity, gate, step);
    }

    public void settle(String identity, String gate, String step, boolean success) {
        ledger.settle(policyId, identity, gate, step, success);
    }

    public boolean allSettledDone(String identity) {
        return ledger.allSettledDone(policyId, identity);
    }
}
