package acme;

/** The bug-tracking connector to Redmine (REST API). */
public class RedmineBugTrackingConnector extends BugTrackingConnector {

	public RedmineBugTrackingConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/users/current.json";
	}
}
