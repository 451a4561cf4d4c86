package stirling.software.proprietary.policy.ledger;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the host's processed ledger, kept in memory: per policy, which file versions were
 * claimed and how they settled, and which outputs the policy wrote itself.
 */
@Service
public class ProcessedLedger {

    public enum State {
        CLAIMED,
        DONE,
        FAILED
    }

    private final Map<String, State> claims = new ConcurrentHashMap<>();
    private final Set<String> outputs = ConcurrentHashMap.newKeySet();
    private final Map<Long, List<String>> present = new ConcurrentHashMap<>();

    public void recordOutput(Long policyId, String identity, String gate, String step) {
        outputs.add(key(policyId, identity, gate));
    }

    public void forgetOutput(Long policyId, String identity, String gate) {
        outputs.remove(key(policyId, identity, gate));
    }

    public boolean isOutput(Long policyId, String identity, String gate) {
        return outputs.contains(key(policyId, identity, gate));
    }

    public void present(Long policyId, List<String> identities) {
        present.put(policyId == null ? -1L : policyId, List.copyOf(identities));
    }

    /** A version is claimed once; a failed one may be claimed again, and outputs never are. */
    public synchronized boolean claim(Long policyId, String identity, String gate, String step) {
        String key = key(policyId, identity, gate);
        if (outputs.contains(key)) {
            return false;
        }
        State state = claims.get(key);
        if (state == State.CLAIMED || state == State.DONE) {
            return false;
        }
        claims.put(key, State.CLAIMED);
        return true;
    }

    public void settle(Long policyId, String identity, String gate, String step, boolean success) {
        claims.put(key(policyId, identity, gate), success ? State.DONE : State.FAILED);
    }

    /** Whether the file has claims and every one of them settled done. */
    public boolean allSettledDone(Long policyId, String identity) {
        String prefix = policyId + "|" + identity + "|";
        var mine = claims.entrySet().stream().filter(e -> e.getKey().startsWith(prefix)).toList();
        return !mine.isEmpty() && mine.stream().allMatch(e -> e.getValue() == State.DONE);
    }

    private static String key(Long policyId, String identity, String gate) {
        return policyId + "|" + identity + "|" + gate;
    }
}
