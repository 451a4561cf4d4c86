package acme;

/** NodeTypeNames under the name the API helpers use. */
public class ChangeLogFormatter extends NodeTypeNames {
}
