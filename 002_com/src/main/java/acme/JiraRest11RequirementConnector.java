package acme;

/** The requirement connector to Jira 11+ (REST API). */
public class JiraRest11RequirementConnector extends RequirementConnector {

	public JiraRest11RequirementConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/rest/api/2/myself";
	}
}
