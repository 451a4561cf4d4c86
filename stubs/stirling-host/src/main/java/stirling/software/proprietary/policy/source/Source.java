package stirling.software.proprietary.policy.source;

import java.util.Map;

import stirling.software.proprietary.policy.model.InputSpec;

/** Stand-in for a stored policy source. */
public record Source(String type, Map<String, Object> options) {

    public InputSpec toInputSpec() {
        return new InputSpec(type, options);
    }
}
