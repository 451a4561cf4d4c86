package acme;

/** The bug-tracking connector to ClearQuest (REST API). */
public class ClearquestBugTrackingConnector extends BugTrackingConnector {

	public ClearquestBugTrackingConnector(int index) {
		super(index);
	}

	@Override
	protected String probePath() {
		return "/cqweb/oslc/repo";
	}
}
