package acme;

/** Marks the classes that serve or call the REST API. */
public interface ApiService {
}
