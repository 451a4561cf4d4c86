package acme;

import java.util.function.Consumer;

import com.zenrano.xcommon.utils.CTraceUtils;

/** Traces a failed Bedrock stream; the failure itself reaches the caller through the stream's future. */
public class StreamErrorHandler implements Consumer<Throwable> {

	final BedrockAiClient client;
	final long streamStart;

	public StreamErrorHandler(BedrockAiClient client, long streamStart) {
		this.client = client;
		this.streamStart = streamStart;
	}

	@Override
	public void accept(Throwable error) {
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel gen test]  ",
				"[stream] failed after " + (System.nanoTime() - streamStart) / 1_000_000L + " ms: " + error);
	}
}
