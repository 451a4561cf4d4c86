/*
 * Traces the end of each content block with elapsed milliseconds and the current length of the
 * text builder.
 */
package acme;

import java.util.function.Consumer;

import software.amazon.awssdk.services.bedrockruntime.model.ContentBlockStopEvent;

import com.zenrano.xcommon.utils.CTraceUtils;

/** Traces the end of a content block and the text received so far. */
public class ContentBlockStopHandler implements Consumer<ContentBlockStopEvent> {

	final BedrockAiClient client;
	final long streamStart;
	final StringBuilder text;

	public ContentBlockStopHandler(BedrockAiClient client, long streamStart, StringBuilder text) {
		this.client = client;
		this.streamStart = streamStart;
		this.text = text;
	}

	@Override
	public void accept(ContentBlockStopEvent event) {
		// The length is the builder's size when the event arrives. The elapsed time is nanoTime
		// minus streamStart, divided down to whole milliseconds.
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[panel gen test]  ", "[stream] block " + event.contentBlockIndex() + " stop after "
				+ (System.nanoTime() - streamStart) / 1_000_000L + " ms, " + text.length() + " chars");
	}
}
