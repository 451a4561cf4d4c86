/*
 * Consumes the message-stop event of a Bedrock response stream, stores its stop reason for the
 * caller and traces it with the elapsed milliseconds.
 */
package acme;

import java.util.function.Consumer;

import software.amazon.awssdk.services.bedrockruntime.model.MessageStopEvent;

import com.zenrano.xcommon.utils.CTraceUtils;

/** Keeps the stop reason of a streamed Bedrock reply. */
public class MessageStopHandler implements Consumer<MessageStopEvent> {

	final BedrockAiClient client;
	/**
	 * The caller's one-element array: writing slot 0 lets the reason outlive this handler, and the
	 * slot keeps its earlier value when no stop event comes.
	 */
	final String[] stopReason;
	final long streamStart;

	public MessageStopHandler(BedrockAiClient client, String[] stopReason, long streamStart) {
		this.client = client;
		this.stopReason = stopReason;
		this.streamStart = streamStart;
	}

	@Override
	public void accept(MessageStopEvent event) {
		stopReason[0] = event.stopReasonAsString();
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[panel gen test]  ",
				"[stream] message stop (" + stopReason[0] + ") after " + (System.nanoTime() - streamStart) / 1_000_000L + " ms");
	}
}
