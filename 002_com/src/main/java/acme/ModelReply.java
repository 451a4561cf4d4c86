package acme;

/** The text a model streamed back and the reason it stopped (null when no stop event came). */
public class ModelReply {

	public final String text;
	public final String stopReason;

	public ModelReply(String text, String stopReason) {
		this.text = text;
		this.stopReason = stopReason;
	}
}
