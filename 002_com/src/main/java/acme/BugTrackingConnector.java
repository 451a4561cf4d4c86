package acme;

/**
 * A bug-tracking connector to an outside tracker, number {@code index} of bugtracking.conf (keys
 * bugtracking.url, bugtracking.username, bugtracking.password, indexed as bugtracking.selection).
 */
public abstract class BugTrackingConnector {

	protected final int index;

	protected BugTrackingConnector(int index) {
		this.index = index;
	}

	/** The path, below the tracker's URL, that answers 200 to a signed-in user. */
	protected abstract String probePath();

	public short checkBugTrackingConnection() {
		return RequirementConnector.probe(AppContext.bugTrackingProperties == null ? null : AppContext.bugTrackingProperties.getProperties(),
				"bugtracking", index, probePath());
	}
}
