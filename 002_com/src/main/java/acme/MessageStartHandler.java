/*
 * Consumes the message-start event of a Bedrock response stream and traces its role with the time
 * since streamStart, a System.nanoTime reading.
 */
package acme;

import java.util.function.Consumer;

import software.amazon.awssdk.services.bedrockruntime.model.MessageStartEvent;

import com.zenrano.xcommon.utils.CTraceUtils;

/** Traces the start of a streamed Bedrock reply. */
public class MessageStartHandler implements Consumer<MessageStartEvent> {

	final BedrockAiClient client;
	final long streamStart;

	public MessageStartHandler(BedrockAiClient client, long streamStart) {
		this.client = client;
		this.streamStart = streamStart;
	}

	@Override
	public void accept(MessageStartEvent event) {
		// Integer division by 1,000,000 gives whole milliseconds: 2,500,000 ns traces as 2 ms.
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[panel gen test]  ",
				"[stream] message start (" + event.roleAsString() + ") after " + (System.nanoTime() - streamStart) / 1_000_000L + " ms");
	}
}
