package acme;

/** Marks the classes of the server core. */
public interface AcmeMarker {
}
