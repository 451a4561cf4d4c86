package acme;

/** The requirement connector to VersionOne (REST API). */
public class VersionOneRequirementConnector extends RequirementConnector {

	public VersionOneRequirementConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/rest-1.v1/Data/Member?where=IsSelf='true'";
	}
}
