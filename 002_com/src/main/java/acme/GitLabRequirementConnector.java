package acme;

/** The requirement connector to GitLab (REST API). */
public class GitLabRequirementConnector extends RequirementConnector {

	public GitLabRequirementConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/api/v4/user";
	}
}
