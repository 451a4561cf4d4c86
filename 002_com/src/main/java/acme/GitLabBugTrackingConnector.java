package acme;

/** The bug-tracking connector to GitLab (REST API). */
public class GitLabBugTrackingConnector extends BugTrackingConnector {

	public GitLabBugTrackingConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/api/v4/user";
	}
}
