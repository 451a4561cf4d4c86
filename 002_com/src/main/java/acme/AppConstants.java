package acme;

/** AppContext under the name one set of server files uses. */
public class AppConstants extends AppContext {
}
