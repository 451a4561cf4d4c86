package acme;

/** The bug-tracking connector to Trac (REST API). */
public class TracBugTrackingConnector extends BugTrackingConnector {

	public TracBugTrackingConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/login/rpc";
	}
}
