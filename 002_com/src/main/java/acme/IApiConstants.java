package acme;

/** A marker of the server's endpoint classes (the other dialect's name beside AcmeMarker, ApiEndpoint and ApiService). */
public interface IApiConstants {
}
