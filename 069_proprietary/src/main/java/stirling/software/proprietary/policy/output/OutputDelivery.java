package stirling.software.proprietary.policy.output;

/**
 * The run an output delivery belongs to: the policy (null for an ad-hoc run, which keeps no
 * ledger) and the user the pipeline runs as.
 */
public record OutputDelivery(Long policyId, String pipelineOwner) {}
