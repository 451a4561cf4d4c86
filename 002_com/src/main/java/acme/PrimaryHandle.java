package acme;

/** The primary handle of an agent instance, beside its secondary handle (see AgentInstanceHandle). */
public interface PrimaryHandle {
}
