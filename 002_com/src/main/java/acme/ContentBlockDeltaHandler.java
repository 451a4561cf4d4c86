package acme;

import java.util.function.Consumer;

import software.amazon.awssdk.services.bedrockruntime.model.ContentBlockDeltaEvent;

/** Appends the text of each streamed delta to the reply being built. */
public class ContentBlockDeltaHandler implements Consumer<ContentBlockDeltaEvent> {

	final BedrockAiClient client;
	final StringBuilder text;

	public ContentBlockDeltaHandler(BedrockAiClient client, StringBuilder text) {
		this.client = client;
		this.text = text;
	}

	@Override
	public void accept(ContentBlockDeltaEvent event) {
		if (event.delta() != null && event.delta().text() != null) text.append(event.delta().text());
	}
}
