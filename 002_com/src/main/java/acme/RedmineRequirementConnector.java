package acme;

/** The requirement connector to Redmine (REST API). */
public class RedmineRequirementConnector extends RequirementConnector {

	public RedmineRequirementConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/users/current.json";
	}
}
