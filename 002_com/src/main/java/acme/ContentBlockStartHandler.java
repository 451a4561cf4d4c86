/*
 * Traces how long after the stream began each Bedrock content block starts.
 */
package acme;

import java.util.function.Consumer;

import software.amazon.awssdk.services.bedrockruntime.model.ContentBlockStartEvent;

import com.zenrano.xcommon.utils.CTraceUtils;

/** Traces the start of a content block of a streamed Bedrock reply. */
public class ContentBlockStartHandler implements Consumer<ContentBlockStartEvent> {

	final BedrockAiClient client;
	/**
	 * Expected to be a System.nanoTime reading, since the elapsed time is measured against
	 * nanoTime.
	 */
	final long streamStart;

	public ContentBlockStartHandler(BedrockAiClient client, long streamStart) {
		this.client = client;
		this.streamStart = streamStart;
	}

	@Override
	public void accept(ContentBlockStartEvent event) {
		// Converts nanoseconds to whole milliseconds by integer division, e.g. 2,500,000 ns gives
		// 2 ms.
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[panel gen test]  ",
				"[stream] block " + event.contentBlockIndex() + " start after " + (System.nanoTime() - streamStart) / 1_000_000L + " ms");
	}
}
