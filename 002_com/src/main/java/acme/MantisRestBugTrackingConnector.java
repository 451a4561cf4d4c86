package acme;

/** The bug-tracking connector to Mantis (REST API). */
public class MantisRestBugTrackingConnector extends BugTrackingConnector {

	public MantisRestBugTrackingConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/api/rest/users/me";
	}
}
