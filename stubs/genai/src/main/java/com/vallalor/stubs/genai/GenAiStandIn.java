/*
 * Serves the generative AI service's chat-session, feedback and copilot routes from memory on the
 * loopback address; answers are written by CalcWriter's rules, not by a model, and all sessions,
 * generations and feedback are lost when the process stops.
 */
package com.vallalor.stubs.genai;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside generative AI service (chat sessions, generations, feedback, copilot)
 * that 024_vallalor's EinsteinGptClient calls. It keeps chat sessions in memory and answers a
 * question with a calculation written by CalcWriter's rules; an answer longer than the session's
 * maxTokens (words) is sent in pieces with finish_reason "length", the rest following each
 * "continue". Every call must name a known feature in the x-client-feature-id header.
 *
 * <p>Start: {@code java -jar stubs/genai/target/genai-1.0-SNAPSHOT.jar [port]} (default 8093); it
 * serves http://127.0.0.1:PORT/einstein-gpt, the app's maestro.tableauGPT.serviceUrl.
 */
public final class GenAiStandIn {
    static final String BASE_PATH = "/einstein-gpt";
    private static final Set<String> FEATURES = Set.of("PrepCalcAssistant", "PrepCopilot");
    private static final Pattern SESSION_PATH = Pattern.compile(BASE_PATH + "/v1/chat/sessions/([^/]+)(/generations)?");
    private static final Pattern WORD_PIECE = Pattern.compile("\\s*\\S+\\s*");
    private static final int DEFAULT_MAX_TOKENS = 256;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> feedbackByGeneration = new ConcurrentHashMap<>();
    private final Set<String> generations = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    /** A chat session: its settings, the earlier questions, and the part of an answer still to send. */
    private static final class Session {
        final String model;
        final Map<String, String> fields;
        final int maxTokens;
        final List<String> questions = new ArrayList<>();
        String pending = "";

        Session(String model, Map<String, String> fields, int maxTokens) {
            this.model = model;
            this.fields = fields;
            this.maxTokens = maxTokens;
        }
    }

    /** An answer the client may show: a status and a JSON body (null for none). */
    private record Reply(int status, Object body) {
    }

    public GenAiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext(BASE_PATH + "/v1/", this::handle);
    }

    public void start() {
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("genai.port", 8093);
        GenAiStandIn standIn = new GenAiStandIn(port);
        standIn.start();
        System.out.println("generative AI stand-in on http://127.0.0.1:" + standIn.port() + BASE_PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String feature = exchange.getRequestHeaders().getFirst("x-client-feature-id");
            if (feature == null) {
                reply = error(401, "No x-client-feature-id header");
            } else if (!FEATURES.contains(feature)) {
                reply = error(403, "Unknown feature " + feature);
            } else {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), feature,
                    readBody(exchange));
            }
        } catch (IllegalArgumentException e) {
            reply = error(400, e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        byte[] body = reply.body() == null ? new byte[0] : mapper.writeValueAsBytes(reply.body());
        if (body.length > 0) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonNode readBody(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        if (bytes.length == 0) {
            return mapper.createObjectNode();
        }
        try {
            return mapper.readTree(bytes);
        } catch (IOException e) {
            throw new IllegalArgumentException("The body is not JSON");
        }
    }

    private Reply route(String method, String path, String feature, JsonNode body) {
        if (path.equals(BASE_PATH + "/v1/chat/sessions") && method.equals("POST")) {
            return createSession(body);
        }
        if (path.equals(BASE_PATH + "/v1/feedback") && method.equals("POST")) {
            return feedback(body);
        }
        if (path.equals(BASE_PATH + "/v1/copilot/messages") && method.equals("POST")) {
            return copilot(feature, body);
        }
        Matcher matcher = SESSION_PATH.matcher(path);
        if (matcher.matches()) {
            String sessionId = URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8);
            if (matcher.group(2) != null && method.equals("POST")) {
                return generate(sessionId, body);
            }
            if (matcher.group(2) == null && method.equals("DELETE")) {
                return sessions.remove(sessionId) == null ? error(404, "No chat session " + sessionId) : new Reply(204, null);
            }
        }
        return error(404, "No route " + method + " " + path);
    }

    private Reply createSession(JsonNode body) {
        JsonNode settings = body.path("sessionSettings");
        String systemPrompt = settings.path("systemPrompt").asText("");
        int maxTokens = body.path("generationSettings").path("maxTokens").asInt(DEFAULT_MAX_TOKENS);
        if (maxTokens <= 0) {
            throw new IllegalArgumentException("maxTokens must be positive");
        }
        Session session = new Session(settings.path("model").asText(""), CalcWriter.promptFields(systemPrompt), maxTokens);
        for (JsonNode message : body.path("messages")) {
            if ("user".equals(message.path("role").asText())) {
                session.questions.add(message.path("content").asText(""));
            }
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, session);
        ObjectNode reply = mapper.createObjectNode();
        reply.putObject("sessionDetails").put("sessionId", sessionId).put("model", session.model);
        return new Reply(201, reply);
    }

    private Reply generate(String sessionId, JsonNode body) {
        Session session = sessions.get(sessionId);
        if (session == null) {
            return error(404, "No chat session " + sessionId);
        }
        String question = body.path("userMessage").asText("").trim();
        if (question.isEmpty()) {
            throw new IllegalArgumentException("userMessage is required");
        }
        String piece;
        String finishReason;
        synchronized (session) {
            String text;
            if (question.equalsIgnoreCase("continue") && !session.pending.isEmpty()) {
                text = session.pending;
            } else {
                text = CalcWriter.answer(session.fields, session.questions, question);
                session.questions.add(question);
            }
            // cutAfterWords counts maxTokens in whitespace-separated words, not model tokens, so a
            // limit of 256 passes 256 words of any length.
            int cut = cutAfterWords(text, session.maxTokens);
            piece = text.substring(0, cut);
            session.pending = text.substring(cut);
            finishReason = session.pending.isEmpty() ? "stop" : "length";
        }
        String generationId = UUID.randomUUID().toString();
        generations.add(generationId);
        ObjectNode reply = mapper.createObjectNode().put("id", generationId);
        ObjectNode generation = reply.putObject("generationDetails").putArray("generations").addObject();
        generation.put("role", "assistant").put("content", piece);
        generation.putObject("parameters").put("finish_reason", finishReason);
        return new Reply(200, reply);
    }

    /** The length of the text's first maxWords words, with the spaces around them. */
    static int cutAfterWords(String text, int maxWords) {
        Matcher words = WORD_PIECE.matcher(text);
        int end = 0;
        for (int count = 0; count < maxWords && words.find(); count++) {
            end = words.end();
        }
        return words.find() ? end : text.length();
    }

    private Reply feedback(JsonNode body) {
        String generationId = body.path("generationId").asText("");
        String verdict = body.path("feedback").asText("");
        if (!verdict.equals("GOOD") && !verdict.equals("BAD")) {
            throw new IllegalArgumentException("feedback must be GOOD or BAD");
        }
        if (!generations.contains(generationId)) {
            return error(404, "No generation " + generationId);
        }
        // The verdict is only kept in memory here and has no effect on any later answer.
        feedbackByGeneration.put(generationId, verdict);
        return new Reply(204, null);
    }

    private Reply copilot(String feature, JsonNode body) {
        if (!feature.equals("PrepCopilot")) {
            return error(403, "The copilot takes only PrepCopilot calls");
        }
        if (!body.isObject() || body.isEmpty()) {
            throw new IllegalArgumentException("A copilot request is a non-empty JSON object");
        }
        // The copilot message is accepted with 202 and a fresh id but never processed or answered,
        // and no route looks that id up.
        return new Reply(202, mapper.createObjectNode().put("id", UUID.randomUUID().toString()));
    }

    private Reply error(int status, String message) {
        return new Reply(status, mapper.createObjectNode().put("status", status).put("message", message));
    }
}
