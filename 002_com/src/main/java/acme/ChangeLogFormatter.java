package acme;

/** NodeTypeNames under the names the channel history uses (c = formatId). */
public class ChangeLogFormatter extends NodeTypeNames {

	public static String c(short type, Object id) {
		return formatId(type, id);
	}
}
