package acme;

/**
 * Names of the tree node types, as the code numbers them: 3 folder, 5 specification, 6 test, 7 testcase,
 * 30 document, 60 channel, 61 page; any other number is "unknown".
 */
public class NodeTypeNames {

	public static String nodeTypeName(short type) {
		switch (type) {
		case 3: return "folder";
		case 5: return "specification";
		case 6: return "test";
		case 7: return "testcase";
		case 30: return "document";
		case 60: return "channel";
		case 61: return "page";
		default: return "unknown";
		}
	}

	public static String getNodeTypeName(short type) {
		return nodeTypeName(type);
	}

	/** The label a node gets in histories, traces and task messages: "[test 12]". */
	public static String formatLabel(short type, Object id) {
		return "[" + nodeTypeName(type) + " " + id + "]";
	}

	public static String formatId(short type, Object id) { return formatLabel(type, id); }
	public static String getNodeLabel(short type, Object id) { return formatLabel(type, id); }
	public static String getNodeName(short type, Object id) { return formatLabel(type, id); }
	public static String getObjectName(short type, Object id) { return formatLabel(type, id); }
	public static String nameOf(short type, Object id) { return formatLabel(type, id); }
	public static String describe(short type, Object id) { return formatLabel(type, id); }

	/** The tree a node lies in, named by the type of the tree's own nodes (a testcase lies in the test tree). */
	public static short getTreeType(short type) {
		switch (type) {
		case 7: return 6;
		case 61: return 60;
		default: return type;
		}
	}
}
