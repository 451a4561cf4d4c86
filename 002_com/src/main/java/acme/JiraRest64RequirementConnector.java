package acme;

/** The requirement connector to Jira 6.4+ (REST API). */
public class JiraRest64RequirementConnector extends RequirementConnector {

	public JiraRest64RequirementConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/rest/api/2/myself";
	}
}
