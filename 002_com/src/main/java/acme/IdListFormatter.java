/*
 * Joins the history labels of the ids in the vector's order, separated by commas; an empty vector
 * gives an empty string.
 */
package acme;

import java.util.Vector;

/** The labels of nodes of one type ("[specification 3], [specification 5]"), for histories. */
public class IdListFormatter {

	private final short nodeType;
	@SuppressWarnings("rawtypes")
	private final Vector ids;

	@SuppressWarnings("rawtypes")
	public IdListFormatter(short nodeType, Vector ids) {
		this.nodeType = nodeType;
		this.ids = ids;
	}

	public String format() {
		StringBuilder labels = new StringBuilder();
		// Example: type 5 with ids 3 and 5 gives "[specification 3], [specification 5]".
		for (Object id : ids) labels.append(labels.length() == 0 ? "" : ", ").append(NodeTypeNames.getNodeLabel(nodeType, id));
		return labels.toString();
	}
}
