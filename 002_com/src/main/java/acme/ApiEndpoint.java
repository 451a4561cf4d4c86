package acme;

/** Marks the classes whose static methods are endpoints of the JSON API. */
public interface ApiEndpoint {
}
