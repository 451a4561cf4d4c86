package acme;

/** The bug-tracking connector to YouTrack (REST API). */
public class YouTrackBugTrackingConnector extends BugTrackingConnector {

	public YouTrackBugTrackingConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/api/users/me";
	}
}
