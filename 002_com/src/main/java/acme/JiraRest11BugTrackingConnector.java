package acme;

/** The bug-tracking connector to Jira 11+ (REST API). */
public class JiraRest11BugTrackingConnector extends BugTrackingConnector {

	public JiraRest11BugTrackingConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/rest/api/2/myself";
	}
}
