package acme;

/** The bug-tracking connector to Jira 6.4+ (REST API). */
public class JiraRest64BugTrackingConnector extends BugTrackingConnector {

	public JiraRest64BugTrackingConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/rest/api/2/myself";
	}
}
