package acme;

/** The status and body of an HTTP answer. */
public class HttpResult {

	public final int status;
	public final String body;

	public HttpResult(int status, String body) {
		this.status = status;
		this.body = body;
	}
}
