package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.json.JSONObject;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.InstanceProfileCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.bedrockruntime.BedrockRuntimeAsyncClient;
import software.amazon.awssdk.services.bedrockruntime.model.BedrockRuntimeException;
import software.amazon.awssdk.services.bedrockruntime.model.ContentBlock;
import software.amazon.awssdk.services.bedrockruntime.model.ConversationRole;
import software.amazon.awssdk.services.bedrockruntime.model.ConverseStreamRequest;
import software.amazon.awssdk.services.bedrockruntime.model.ConverseStreamResponseHandler;
import software.amazon.awssdk.services.bedrockruntime.model.InferenceConfiguration;
import software.amazon.awssdk.services.bedrockruntime.model.Message;
import software.amazon.awssdk.services.bedrockruntime.model.ResourceNotFoundException;
import software.amazon.awssdk.services.bedrockruntime.model.ValidationException;

/**
 * Chat client backed by the Bedrock Converse streaming API. The onCloud flag set at construction
 * decides both the credential source and whether AI credits are checked and charged.
 */
public class BedrockAiClient implements AcmeMarker, AiChatService {

    /** Set to true when we run in the cloud. */
    private final boolean onCloud;

    /**
     * Null when onCloud is true, because the instance profile supplies credentials then.
     */
    private final AwsBasicCredentials credentials;

    /**
     * Client Bedrock (runtime) de AWS (asynchrone)
     */
    private final BedrockRuntimeAsyncClient client;

    /**
     * Models seen rejecting conversation {@code temperature} (thread-safe).
     * Remembered so that later requests skip the doomed first attempt.
     */
    private final Set<String> temperatureUnsupportedModels =
            ConcurrentHashMap.newKeySet();

    /**
     * Static and reassigned by every constructor, so all instances share the last value written.
     */
    public static Region region;

    /**
     * Defaults to the static keys read from the settings.
     */
    public BedrockAiClient() {
        this(false);
    }

    /**
     * @param onCloud When true, use the instance profile credentials.
     *                When false, use the static custom-Bedrock keys from the settings.
     */
    public BedrockAiClient(boolean onCloud) {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ", "---------------------------------------");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ", "instanciating SDK engine for Bedrock...");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ", "---------------------------------------");

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ", "on the cloud: " + onCloud);
        this.onCloud = onCloud;

        if (!onCloud) {
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ", "custom Bedrock");
            // Keys are read once here, so changed settings keys only take effect in a new
            // instance.
            credentials = AwsBasicCredentials.create(AppContext.settings.getAiAccessKey(), AppContext.settings.getAiSecretKey());
        } else {
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ", "Acme Bedrock");
            credentials = null;
        }

        // Hard-coded; the model id read later must be available in this region.
        region = Region.EU_WEST_3;

        // timeouts for the whole call and for each attempt
        ClientOverrideConfiguration overrideConfig = ClientOverrideConfiguration.builder()
                .apiCallTimeout(Duration.ofSeconds(180))
                .apiCallAttemptTimeout(Duration.ofSeconds(150))
                .build();

        // Note: in the cloud, both the access key id and the secret access
        // key are unused because we rely on the instance profile instead.
        if (this.onCloud) {
            // The 180 s call timeout caps the whole call, retries included; the 150 s timeout caps
            // each single attempt.
            client = BedrockRuntimeAsyncClient.builder()
                    .region(region)
                    .credentialsProvider(InstanceProfileCredentialsProvider.create())
                    .overrideConfiguration(overrideConfig)
                    .build();
        } else {
            client = BedrockRuntimeAsyncClient.builder()
                    .region(region)
                    .credentialsProvider(StaticCredentialsProvider.create(credentials))
                    .overrideConfiguration(overrideConfig)
                    .build();
        }
    }

    /* Sending the request to Bedrock and retrieving its answer */
    @Override
    public AiResult requestAI3(HttpSession session, short nodeType, int nodeId, String prompt, String inputJsonString, short callType, int maxTokenEst, double temperature, String language, String MODE_CONSTRAINTS) {

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ", "\n\n**********************************************************************************");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ", "requestAI(" + NodeTypeNames.describe(nodeType, nodeId) + ")");

        // Placeholders are replaced in order, with the user input first. Any "#language#" or
        // "#..._format#" text inside the input is therefore also substituted. A null language or
        // input makes String.replace throw.
        String p = prompt;

        // insert user input
        p = p.replace("#input#", inputJsonString);

        p = p.replace("#language#", language);

        // insert the expected output formats
        p = p.replace("#specifications_format#", "{\"specifications\": [{\"name\": \"\",\"description\": \"\"}]}");
        p = p.replace("#testcases_format#", "{\"testcases\": [{\"name\": \"\",\"description\": \"\",\"steps\": [{\"action\": \"\",\"verification\": \"\"}]}]}");
        p = p.replace("#smart_score_format#", "{\"Specific\": <integer between 1 and 5>, \"Measurable\": <integer between 1 and 5>, \"Achievable\": <integer between 1 and 5>, \"Relevant\": <integer between 1 and 5>, \"Traceable\": <integer between 1 and 5>}");
        p = p.replace("#invest_score_format#", "{\"Independent\": <integer between 1 and 5>, \"Negotiable\": <integer between 1 and 5>, \"Valuable\": <integer between 1 and 5>, \"Estimable\": <integer between 1 and 5>, \"Small\": <integer between 1 and 5>, \"Testable\": <integer between 1 and 5>}");
        p = p.replace("#gherkin_format#", "{\"gherkin\": \"\"}");

        // Appended after substitution, so placeholders inside MODE_CONSTRAINTS stay literal. A
        // null value appends the text "null".
        p = p + MODE_CONSTRAINTS;

        // Status 1 means success and 2 means failure. The loop ends only on status 1.
        short result = 2;
        int attempts = 0;
        AiResult aiResult = new AiResult(result, "", 0);

        java.util.Random random = new java.util.Random();

        // At most two calls. The last result is returned, whether it succeeded or failed. A credit
        // refusal is also retried, and the second try re-checks the balance.
        while (result != 1 && attempts < 2) {

            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ", "\n\n----------------------------------------------------------------------------------");
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ", "Try [" + attempts + "] to get a response from Bedrock");
            attempts++;

            String pSent = p;
            // Only the second attempt gets a random seed suffix, so its prompt differs from the
            // first, e.g. "... Use internal variation seed: [48213]."
            if (attempts > 1) {
                int seed = random.nextInt(100000);
                pSent = pSent + " Use internal variation seed: [" + seed + "].";
            }
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ", "Final prompt sent to the AI:\n" + pSent);

            aiResult = callModel(session, nodeType, nodeId, pSent, callType, maxTokenEst, temperature);

            CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[panel gen test]  ", "AI RESPONSE:" + aiResult);

            if (aiResult.status == 1) {
                result = 1;
            }
        }

        return aiResult;
    }

    /** Calls a single model. Returns a result containing either the generated
     *  text, or (if unsuccessful) the error message. */
    private AiResult callModel(HttpSession session, short nodeType, int nodeId,
    String prompt,
    short callType,
    int maxCreditsCeil,
    double temperature)
    {
        // Stays 0 off the cloud, where it is neither checked nor charged.
        long availableCredits = 0;

        // This estimate is reported in every result, failures included.
        int tokensIn = BedrockPricing.estimateTokens(prompt);

        if (onCloud) {
            // check if user has enough credits before requesting the AI
            availableCredits = DataAccess
                    .queries()
                    .getAiCredits();

            // safety: never trust a negative value
            if (availableCredits < 0) availableCredits = 0;

            // Input credits plus maxCreditsCeil reserved for the output. For example, 3.2 input
            // credits and a ceiling of 50 require 53.2, shown to the user as ~54.
            double requiredCredits = BedrockPricing.toCredits(tokensIn) + maxCreditsCeil; // approximation

            if (availableCredits < requiredCredits) {
                String errorText = "Not enough AI credits available (have " + availableCredits + ", need ~" + (long) Math.ceil(requiredCredits) + ")";
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel gen test]  ", errorText + " [tokensIn=" + tokensIn + ", maxCredits=" + maxCreditsCeil + "]");

                return new AiResult((short) 2, errorText,
                                            tokensIn); // no right to use AI because not enough credit
            }

        }


        // Read on every call, so a model changed in the settings applies without a new client.
        String aiModelBedrock = AppContext.settings.getAiModelBedrock();

        System.out.println("- - - aiModelId: " + aiModelBedrock);

        Message message = Message.builder()
                .role(ConversationRole.USER)
                .content(
                        ContentBlock.fromText(prompt)
                )
                .build();

        // Rounded to the nearest int and used as the request's maxTokens.
        int maxTokensInt = (int) Math.round(BedrockPricing.clampedCost(maxCreditsCeil));
        float temperatureFloat = (float) temperature;

        ModelReply reply;
        // The inner try turns any failure after the reply arrives, charging included, into a
        // status 2 result. The outer catches map Bedrock errors.
        try {
            reply = invokeModel(aiModelBedrock, message, maxTokensInt, temperatureFloat);

            try {

                // Only a missing/empty text is a failure.
                String raw = reply.text;
                // No credits are charged on this path.
                if (raw == null || raw.isEmpty()) {
                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel gen test]  ", "No text content in response");
                    return new AiResult((short) 2, "The AI did not return any text", tokensIn);
                }

                System.out.println("- - - Raw output:" + raw);

                // if we get the final json string then we CAN charge

                String generatedInnerJsonString;
                try {
                    // A reply with no '{' at all comes back as "{}". That passes this check and is
                    // charged like any other reply.
                    generatedInnerJsonString = repairJson(raw);
                    if (generatedInnerJsonString == null || generatedInnerJsonString.isEmpty()) {
                        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel gen test]  ", "[RETRY] Empty response");
                        return new AiResult((short) 2, "Empty response from the AI", tokensIn);
                    }
                } catch (Exception e) {
                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel gen test]  ", "[RETRY] couldn't clean and fix the expected json!");
                    return new AiResult((short)2, "The AI reply was incomplete and could not be repaired", tokensIn);
                }

                // Note: we keep the exact stop reason
                String stopReason = reply.stopReason;

                AiResult result = new AiResult(generatedInnerJsonString,
                                                               stopReason, tokensIn);

                String charged = CCalendarUtils.getCurrentTimeUTC();

                // Each side is rounded up separately. For example, 0.2 input and 1.1 output
                // credits charge 1 + 2 = 3.
                long creditsIn = (long) Math.ceil(BedrockPricing.toCredits(result.tokensIn));
                long creditsOut = (long) Math.ceil(BedrockPricing.toCredits(result.tokensOut));

                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[panel gen test]  ", "credits In = " + creditsIn);
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[panel gen test]  ", "credits Out = " + creditsOut);

                // Charging happens only on the cloud, and only once usable JSON exists. The
                // balance is computed from the value read before the model call.
                if (onCloud) {
                    long creditsLeftAfter = availableCredits - creditsIn - creditsOut;
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[panel gen test]  ", "credits left after = " + creditsLeftAfter);
                    // Usage is recorded before the balance is written. A missing "user_id"
                    // attribute is recorded as the text "null".
                    DataAccess.aiUsage().record("" + session
                            .getAttribute("user_id"), nodeType, nodeId, callType, charged, creditsIn, creditsOut, availableCredits, creditsLeftAfter);
                    DataAccess.aiCredits().update(creditsLeftAfter);
                }

                return result;
            } catch (Exception e) {
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel gen test]  ", "Exception1: parsing response from AI: " + e);
                e.printStackTrace();
                return new AiResult((short) 2, "The AI did not return any text", tokensIn);
            }
        } catch (ResourceNotFoundException e) {
            // Both Bedrock errors share one user message chooser. ValidationExceptions not about
            // temperature end up here too.
            return bedrockErrorReply(aiModelBedrock, e, tokensIn);
        } catch (ValidationException e) {
            return bedrockErrorReply(aiModelBedrock, e, tokensIn);
        } catch (Exception e) {
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel gen test]  ", "Exception2: " + e);
            // Catches timeouts, stream errors and checked causes that streamConverse wrapped.
            return new AiResult((short) 2, "The AI request failed. Please try again.", tokensIn);
        }
    }

    /**
     * Invokes one Bedrock Converse call via the streaming API and returns the
     * model's text.
     *
     * Models that reject an explicit {@code temperature} with a
     * ValidationException are retried without it, and it is not sent on
     * subsequent calls for those models.
     */
    private ModelReply invokeModel(String modelId, Message message,
                                          int maxTokens, float temperature) {
        // Models already known to reject temperature skip the failing first attempt.
        if (temperatureUnsupportedModels.contains(modelId)) {
            return streamConverse(modelId, message, maxTokens, null);
        }
        try {
            return streamConverse(modelId, message, maxTokens, temperature);
        } catch (ValidationException e) {
            // Detected by a case-insensitive "temperature" substring in the message. A null
            // message never matches.
            String msg = e.getMessage() != null ? e.getMessage().toLowerCase() : "";
            if (!msg.contains("temperature")) {
                // Rethrown to callModel, which maps it to a user message.
                throw e; // unrelated failure
            }
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ",
                    "'" + modelId + "' rejected temperature ("
                            + e.getMessage() + "), retrying without it "
                            + "and remembering it for later calls");
            // Entries are never removed, so the model goes without temperature for this instance's
            // lifetime.
            temperatureUnsupportedModels.add(modelId);
            return streamConverse(modelId, message, maxTokens, null);
        }
    }

    /**
     * Runs a single streaming Converse call and accumulates the text deltas.
     *
     * @param temperature the conversation {@code temperature}, or null to omit
     *                    it entirely (models that reject it)
     */
    private ModelReply streamConverse(String modelId, Message message,
                                             int maxTokens, Float temperature) {
        // The request contains a single user message and no system prompt.
        ConverseStreamRequest request = buildConverseRequest(modelId, message,
                maxTokens, temperature);

        // Filled by the delta handler on the SDK's callback thread. It is read only after get()
        // has returned.
        StringBuilder textBuilder = new StringBuilder();
        // One-element holder the stop handler writes into. It stays null if no message-stop event
        // arrives.
        String[] lastStopReason = new String[1];

        // Timing marks, in nanoTime (monotonic), for the logs.
        long streamStart = System.nanoTime();

        ConverseStreamResponseHandler.Visitor visitor =
                ConverseStreamResponseHandler.Visitor.builder()
                        .onMessageStart(new MessageStartHandler(this, streamStart))
                        .onContentBlockStart(new ContentBlockStartHandler(this, streamStart))
                        .onContentBlockDelta(new ContentBlockDeltaHandler(this, textBuilder))
                        .onContentBlockStop(new ContentBlockStopHandler(this, streamStart, textBuilder))
                        .onMessageStop(new MessageStopHandler(this, lastStopReason, streamStart))
                        .build();

        ConverseStreamResponseHandler handler =
                ConverseStreamResponseHandler.builder()
                        .subscriber(visitor)
                        .onError(new StreamErrorHandler(this, streamStart))
                        .build();

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel gen test]  ",
                "[stream] opening ConverseStream to '" + modelId + "'"
                        + (temperature != null
                        ? " (temperature=" + temperature + ")"
                        : " (no temperature)"));

        try {
            // Block on the returned future until the whole stream is consumed.
            // Exceptions propagate out of this call so invokeModel's fallback
            // logic still works.
            client.converseStream(request, handler).get();

        } catch (ExecutionException e) {
            // unwrap the underlying exception; wrap non-RuntimeExceptions
            // so this method stays unchecked.
            if (!(e.getCause() instanceof RuntimeException)) {
                // Checked causes are wrapped. Because of this, invokeModel's ValidationException
                // catch only matches causes that were runtime exceptions to begin with.
                throw new RuntimeException(e.getCause());
            }
            throw (RuntimeException) e.getCause();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before converting to an unchecked exception.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }

        // May hold partial text if the stream stopped early without an error.
        return new ModelReply(textBuilder.toString(), lastStopReason[0]);
    }

    /**
     * Elapsed time since {@code startNanos} (a {@link System#nanoTime()}
     * reading), in milliseconds.
     */
    private static long elapsedMillis(long startNanos) {
        // Integer division truncates, e.g. 1_999_999 ns gives 1 ms.
        return (System.nanoTime() - startNanos) / 1_000_000L;
    }

    /**
     * Builds the Converse request. Omits {@code temperature} entirely when
     * null. Uses {@code maxTokens} as the output budget.
     */
    private static ConverseStreamRequest buildConverseRequest(String modelId, Message message,
                                                              int maxTokens, Float temperature) {
        // maxTokens is always sent. Temperature is sent only when non-null.
        InferenceConfiguration.Builder config = InferenceConfiguration.builder()
                .maxTokens(maxTokens);
        if (temperature != null) {
            config.temperature(temperature);
        }
        return ConverseStreamRequest.builder()
                .modelId(modelId)
                .messages(message)
                .inferenceConfig(config.build())
                .build();
    }

    /** Creates an error result explaining that the model could not be invoked
     *  on Bedrock. */
    private static AiResult bedrockErrorReply(String modelId, BedrockRuntimeException e, int tokensIn) {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel gen test]  ", "Bedrock model '" + modelId + "' could not be invoked: " + e.getMessage());

        String msg = e.getMessage() != null ? e.getMessage().toLowerCase() : "";
        // Only a message containing "use case details" gets the approval text. Every other error
        // is reported as the model being unavailable.
        String userMessage = msg.contains("use case details")
                ? "This AI model needs AWS Bedrock approval first. Ask your admin to request access, or choose another model in Settings."
                : "This AI model is no longer available on Bedrock. Ask your admin to choose another model in Settings.";

        return new AiResult((short)2, userMessage, tokensIn);
    }

    /**
     * LLMs sometimes wrap JSON in explanations or Markdown fences, or cut it
     * short. This extracts the JSON and closes the open brackets.
     */
    private static String repairJson(String output) {
        // When no '{' is found, the result is the literal "{}".
        String json = extractJson(output);
        if (json == null) return "{}";

        StringBuilder closers = new StringBuilder();
        boolean inString = false;
        boolean escape = false;
        StringBuilder sb = new StringBuilder();

        // Every character is copied. Open braces and brackets are tracked only outside string
        // literals, and the character after a backslash is skipped.
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            sb.append(c);

            if (escape) {
                escape = false;
                continue;
            }
            if (c == '\\') {
                escape = true;
                continue;
            }
            if (c == '"') {
                inString = !inString;
                continue;
            }
            if (!inString) {
                if (c == '{') closers.append('}');
                else if (c == '[') closers.append(']');
                else if ((c == '}' || c == ']') && closers.length() > 0) closers.setLength(closers.length() - 1);
            }
        }

        // An open string is closed, then the matching closer is appended per open level, innermost
        // first. For example, {"a":["b {"a":["b"]}.
        if (inString) {
            if (escape) sb.setLength(sb.length() - 1);
            sb.append('"');
        }
        sb.append(closers.reverse());
        return sb.toString().trim();
    }

    private static String extractJson(String content) {
        if (content == null || content.isEmpty()) return null;
        // Strip markdown fences if present
        content = content.replaceAll("(?s)```(?:json)?", "");
        content = content.replaceAll("```.*$", "");
        content = content.trim();

        // Find the outermost JSON object
        int start = content.indexOf('{');
        int end = content.lastIndexOf('}');
        if (start == -1) return null;

        String json = "";
        // With no '}' after the first '{', the text runs to the end so that repairJson can close
        // it.
        if(end > start) json = content.substring(start, end + 1);
        else json = content.substring(start); // truncated JSON could leave that case

        // If it does not parse, unescape escaped quotes
        try {
            // Used only as a parse test; the result is not re-validated after unescaping.
            new JSONObject(json); // quick validation
        } catch (JSONException e) {
            // Handles double-escaped output. For example, {\"a\":1} becomes {"a":1}. Only applied
            // when every quote in the text is escaped.
            if (json.replace("\\\"", "").indexOf('"') == -1) {
                json = json.replace("\\\"", "\"");
            }
            json = json.trim();
        }

        return json;
    }
}
