package acme;

/** The bug-tracking connector to VersionOne (REST API). */
public class VersionOneBugTrackingConnector extends BugTrackingConnector {

	public VersionOneBugTrackingConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/rest-1.v1/Data/Member?where=IsSelf='true'";
	}
}
