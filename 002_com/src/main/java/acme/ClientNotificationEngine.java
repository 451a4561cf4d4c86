package acme;

/** The SQL engine of one family of tables, registered by DatabaseBootstrap; its statements run through SqlEngine. */
public class ClientNotificationEngine extends SqlEngine {
}
