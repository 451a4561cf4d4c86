package stirling.software.proprietary.policy.input;

import java.util.function.Consumer;

import stirling.software.proprietary.policy.model.PolicyInputs;

/**
 * Stand-in for one unit of policy work: its inputs, the ledger identity they came from (or null),
 * and what to do once the run is over.
 */
public record ResolvedInput(PolicyInputs inputs, String identity, Consumer<Boolean> onComplete) {

    public static ResolvedInput of(PolicyInputs inputs) {
        return new ResolvedInput(inputs, null, success -> {});
    }

    public static ResolvedInput forFile(
            PolicyInputs inputs, String identity, Consumer<Boolean> onComplete) {
        return new ResolvedInput(inputs, identity, onComplete);
    }

    /** Reports the run's outcome. */
    public void complete(boolean success) {
        onComplete.accept(success);
    }
}
