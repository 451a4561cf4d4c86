/*
 * Serves the calculation-assistant chat, chat-session deletion, feedback and copilot endpoints.
 * completeChat sends a request to the content service when a feature flag is on for the site, or
 * on desktop. Otherwise it builds a system prompt from field metadata, opens or resumes a chat
 * session, and keeps requesting generations until the model stops for a reason other than
 * "length". Session ids returned to clients are encrypted with a key derived from the current
 * flow-edit session id, so the same edit session must be active when the id is sent back to
 * continue or delete the chat. handleException turns each failure into a retryable or
 * non-retryable LoomException according to a status code and logs it. Copilot requests go to the
 * orchestration service, and its future is turned into a ResponseEntity.
 */
package com.vallalor.loom.rest.resources;

import com.google.common.base.Preconditions;
import com.vallalor.featureflag.FeatureFlagService;
import com.vallalor.loom.activityLogging.ActivityHelper;
import com.vallalor.loom.activityLogging.ActivityPrefix;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.security.EncryptionUtils;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.contentservice.client.ContentServiceClient;
import com.vallalor.loom.contentservice.client.model.AnalyticsAssistantRequest;
import com.vallalor.loom.contentservice.client.model.AnalyticsAssistantResponse;
import com.vallalor.loom.contentservice.client.model.FeedbackRequest;
import com.vallalor.loom.einsteingpt.client.EinsteinGptClient;
import com.vallalor.loom.einsteingpt.client.auth.EinsteinFeatureId;
import com.vallalor.loom.einsteingpt.client.exception.EinsteinException;
import com.vallalor.loom.einsteingpt.client.model.ChatGenerationRequest;
import com.vallalor.loom.einsteingpt.client.model.ChatGenerationResponse;
import com.vallalor.loom.einsteingpt.client.model.ChatMessage;
import com.vallalor.loom.einsteingpt.client.model.ChatMessageRole;
import com.vallalor.loom.einsteingpt.client.model.CreateChatSessionRequest;
import com.vallalor.loom.einsteingpt.client.model.CreateChatSessionResponse;
import com.vallalor.loom.einsteingpt.client.model.GenerationSettings;
import com.vallalor.loom.einsteingpt.client.model.NonRetryableGPTLoomException;
import com.vallalor.loom.einsteingpt.client.model.RetryableGPTLoomException;
import com.vallalor.loom.einsteingpt.client.model.SessionSettings;
import com.vallalor.loom.einsteingpt.client.model.UserChatMessage;
import com.vallalor.loom.einsteingpt.client.model.UserFeedbackRequest;
import com.vallalor.loom.einsteingpt.copilot.CopilotOrchestrationService;
import com.vallalor.loom.einsteingpt.copilot.adapter.CopilotFeedbackRequestAdaptor;
import com.vallalor.loom.einsteingpt.copilot.api.EinsteinCopilotRequest;
import com.vallalor.loom.einsteingpt.copilot.api.EinsteinCopilotResponse;
import com.vallalor.loom.einsteingpt.copilot.exception.CopilotException;
import com.vallalor.loom.einsteingpt.copilot.status.CopilotStatus;
import com.vallalor.loom.einsteingpt.copilot.telemetry.TelemetryService;
import com.vallalor.loom.rest.api.calculationAssistant.AnalyticsAssistantRequestAdaptor;
import com.vallalor.loom.rest.api.calculationAssistant.FeedbackRequestAdaptor;
import com.vallalor.loom.rest.api.calculationAssistant.UserChatCompletionRequest;
import com.vallalor.loom.rest.api.calculationAssistant.UserChatCompletionResult;
import com.vallalor.loom.rest.api.calculationAssistant.UserChatCompletionResultAdaptor;
import com.vallalor.loom.rest.spring.tabagent.RequireTableauAgentEnabled;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.structuredlogging.EventType;
import com.elverel.art.IActivity;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import feign.FeignException;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.client.ResponseProcessingException;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.crypto.SecretKey;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Resource for Einstein Gen AI APIs.
 */
@Tag(name = "tableauGPTResource", description = "TableauGPT API")
@RequestMapping("/api/tableauGPTResource")
@RestController
public class TableauGPTResource {

  /**
   * Base system prompt from configuration; generateSystemPromptWithMetaData appends
   * schemaMetadataPrompt and the field list to it when the request carries fields.
   */
  @Value("${maestro.tableauGPT.systemPromptInstructionForGPT4}")
  String systemPromptInstructionForGPT4;

  @Value("${maestro.tableauGPT.schemaMetadataPrompt}")
  String schemaMetadataPrompt;

  /**
   * Falls back to "gpt-4" when the property is absent; it is sent as the session model only when a
   * new session is created.
   */
  @Value("${maestro.tableauGPT.calculationAssistantModel:gpt-4}")
  String model;

  /**
   * Token limit set on newly created sessions; a reply that hits it comes back with finish_reason
   * "length" and is continued by the loop in completeChatWithConversationApi.
   */
  private static final Integer GPT4_MAX_TOKENS = 1100;

  /**
   * Character cap applied to the user's message only; session messages and field metadata are not
   * shortened.
   */
  private static final Integer USER_MSG_MAX_LENGTH = 500;


  /**
   * Flag name checked by isFlagEnabled to route both completeChat and sendFeedback to the content
   * service instead of the chat client.
   */
  protected static final String USE_CONTENT_SERVICE_SHARED_CALC_SKILL =
      "calculationAssistantUseContentExplorationSharedCalcSkill";

  Logger logger = LoggerFactory.getLogger(TableauGPTResource.class);

  /**
   * Supplies the flow-edit session, whose site luid selects the feature-flag scope and whose
   * session id seeds the session-id encryption key.
   */
  private final PrepAppContext appContext;
  private final TelemetryService telemetryService;
  /**
   * Chat client used to create sessions, request generations, delete sessions and post feedback,
   * always tagged with a feature id.
   */
  EinsteinGptClient einsteinGptClient;
  private final FeatureFlagService featureFlagService;

  private final VizportalAdaptorFactory vizportalAdaptorFactory;
  private final ContentServiceClient contentServiceClient;
  private final CopilotOrchestrationService copilotOrchestrationService;

  /**
   * Only affects copilot feedback: true posts it straight to the chat client, false posts it to
   * the content service.
   */
  private final boolean shouldBypassContentService;

  /**
   * The bypass switch defaults to false when the property is not set.
   */
  @Autowired
  public TableauGPTResource(PrepAppContext appContext, TelemetryService telemetryService,
      EinsteinGptClient einsteinGptClient, FeatureFlagService featureFlagService,
      @Lazy ContentServiceClient contentServiceClient,
      VizportalAdaptorFactory vizportalAdaptorFactory,
      CopilotOrchestrationService copilotOrchestrationService,
      @Value("${floweditor.copilot.bypass_content_service:false}") boolean bypassContentService) {
    this.appContext = appContext;
    this.telemetryService = telemetryService;
    this.einsteinGptClient = einsteinGptClient;
    this.featureFlagService = featureFlagService;
    this.vizportalAdaptorFactory = vizportalAdaptorFactory;
    this.contentServiceClient = contentServiceClient;
    this.copilotOrchestrationService = copilotOrchestrationService;
    this.shouldBypassContentService = bypassContentService;
  }

  @Operation(summary = "completeChat", operationId = "completeChat")
  @RequestMapping(value = "/completeChat", method = RequestMethod.POST)
  @Instrumented("completeChat")
  @RequireTableauAgentEnabled
  public UserChatCompletionResult completeChat(
      @io.swagger.v3.oas.annotations.Parameter(
          required = true) @RequestBody(required = true) UserChatCompletionRequest params)
      throws LoomException {

    // A null body fails with NullPointerException before the flag is read or any telemetry is
    // sent.
    Preconditions.checkNotNull(params);


    // This branch either returns or throws, so the direct chat path below runs only when the flag
    // is off.
    if (isFlagEnabled(USE_CONTENT_SERVICE_SHARED_CALC_SKILL)) {
      logger.debug("Sending Calc Assistant Request to Content Service");
      AnalyticsAssistantResponse assistantResponse = null;
      // Kept empty on success so telemetry reports an empty error string.
      String errorMessage = "";

      try {
        var calcRequest = new AnalyticsAssistantRequestAdaptor(params);
        var adaptor = vizportalAdaptorFactory.create();

        assistantResponse =
            contentServiceClient.postConversations(calcRequest, adaptor.getServerAuthInfo());

        // The finally block still runs before this value reaches the caller, so successful
        // conversations are reported too.
        return new UserChatCompletionResultAdaptor(assistantResponse);

      } catch (Exception ex) {
        errorMessage = ex.getMessage();
        // handleException builds and returns the exception; throwing it here makes the finally
        // block report the failure.
        throw handleException(ex, EventType.fromString("complete-chat-ce-service-error"));
      } finally {
        // Runs on success and on failure; when the call failed, assistantResponse is still null,
        // so the conversation id and the response content are reported as empty strings.
        var conversationId = assistantResponse != null ? assistantResponse.getResponse().getId()
            : "";

        this.telemetryService.sendCalcAssistantConversationsTelemetry(
            MDC.get("requestId"),
            conversationId,
            this.appContext.getFlowEditSession(),
            params.getMessage().getContent(),
            assistantResponse == null ? "" : assistantResponse.getResponse().getContent(),
            errorMessage);
      }
    }

    // Reached only when the content-service flag is off for this site or desktop.
    logger.debug("Sending Calc Assistant Request directly to EGPT");
    return completeChatImpl(params);
  }

  /**
   * This method takes the user prompt and sends it over to the Einstein API to get the next AI
   * response, creating a new chat session from the session messages if needed.
   *
   * @param params Request params object for completion API.
   * @return UserChatCompletionResult next response to user prompt
   */
  public UserChatCompletionResult completeChatImpl(UserChatCompletionRequest params)
      throws LoomException {

    String userChatMessageContent = params.getMessage().getContent();
    // Trimming the user message to the maximum allowed length.
    if (userChatMessageContent.length() > USER_MSG_MAX_LENGTH) {
      // Example: a 620-character message is cut to its first 500 characters before it is sent.
      userChatMessageContent = userChatMessageContent.substring(0, USER_MSG_MAX_LENGTH);
    }

    Integer maxTokens = GPT4_MAX_TOKENS;

    // The prompt is used only if a new session has to be created; a resumed session keeps the
    // settings it was created with.
    String einsteinGPTSystemPrompt =
        generateSystemPromptWithMetaData(params, systemPromptInstructionForGPT4);
    return fetchGenerations(params,
        userChatMessageContent,
        einsteinGPTSystemPrompt,
        model,
        maxTokens);
  }

  /**
   * With no fields (null or empty list), the instruction is returned alone, without the metadata
   * prompt. Example: fields Sales/number and Region/string give "<instruction>
   * <schemaMetadataPrompt> 'Sales' (number), 'Region' (string)".
   */
  private String generateSystemPromptWithMetaData(UserChatCompletionRequest requestParams,
                                                  String systemPromptInstruction) {
    if (requestParams.getFieldNamesWithTypes() == null
        || requestParams.getFieldNamesWithTypes().isEmpty()) {
      return systemPromptInstruction;
    }
    String commaSeparateFieldsWithDatatypes =
        requestParams.getFieldNamesWithTypes().stream()
            .map(field -> String.format("'%s' (%s)", field.name, field.datatype))
            .collect(Collectors.joining(", "));
    return String.format("%s %s %s", systemPromptInstruction, schemaMetadataPrompt,
        commaSeparateFieldsWithDatatypes);
  }

  /**
   * Runs the chat call and passes both GPT LoomException types through unchanged, because they
   * were already classified. For example, createNewChatSession has already converted its failures
   * through handleException, so they are not wrapped and logged a second time. Any other exception
   * is classified under the complete-chat-error event.
   */
  private UserChatCompletionResult fetchGenerations(UserChatCompletionRequest requestParams,
                                                    String userChatMessageContent,
                                                    String einsteinGPTSystemPrompt,
                                                    String model,
                                                    Integer maxTokens) throws LoomException {
    UserChatCompletionResult response = null;
    String errorMessage = "";
    try {
      return completeChatWithConversationApi(requestParams,
          userChatMessageContent,
          einsteinGPTSystemPrompt,
          model,
          maxTokens);
    } catch (Exception e) {
      errorMessage = e.getMessage();
      if (e instanceof RetryableGPTLoomException || e instanceof NonRetryableGPTLoomException) {
        throw (LoomException) e;
      }
      throw handleException(e, EventType.fromString("complete-chat-error"));
    }
  }

  /**
   * A null session id means a new conversation: a session is created from the prior messages and
   * the prompt. Otherwise the id is the encrypted token this class returned earlier, and it is
   * decrypted with the current edit session's key. A decryption failure raises RuntimeException,
   * which getStatusCode maps to 600 and handleException then treats as non-retryable.
   */
  private UserChatCompletionResult completeChatWithConversationApi(
      UserChatCompletionRequest params,
      String userChatMessageContent,
      String einsteinGPTSystemPrompt,
      String model,
      Integer maxTokens) throws LoomException {
    String sessionId = params.getSessionId();

    if (sessionId == null) {
      CreateChatSessionResponse createChatSessionResponse =
          createNewChatSession(params.getSessionMessages(),
              einsteinGPTSystemPrompt,
              model,
              maxTokens);
      // Plain server-side session id; it is only returned to the client after encryption.
      sessionId = createChatSessionResponse.getSessionDetails().getSessionId();
    } else {
      sessionId = decryptWithFlowEditSessionId(sessionId);
    }
    // One request object serves every loop iteration, so changing its user message changes what
    // the next generation call sends.
    ChatGenerationRequest request = new ChatGenerationRequest().userMessage(userChatMessageContent);
    // The lambda below needs an effectively final variable, and sessionId is reassigned above.
    String finalSessionId = sessionId;

    ChatGenerationResponse response;
    StringBuilder outputText = new StringBuilder();
    String finishReason;

    // Each generation call gets its own activity, and callLogAndRethrow runs the call within it
    // and rethrows any failure.
    do {
      IActivity activity =
          ActivityHelper.startActivity(
              ActivityPrefix.EINSTEIN_GPT,
              "chat-generations",
              appContext.getFlowEditSession());
      response =
          ActivityHelper.callLogAndRethrow(
              () -> einsteinGptClient.chatGenerations(finalSessionId,
                      request,
                      EinsteinFeatureId.CalcAssistant),
              activity);

      // Only the first generation of each response is read; any further generations are ignored.
      ChatMessage firstGeneration = response.getGenerationDetails().getGenerations().get(0);
      String text = firstGeneration.getContent();
      outputText.append(text);

      // A missing finish_reason becomes "" and ends the loop. Example: the first call returns "A"
      // with "length" and the follow-up "continue" call returns "B" with "stop", so the reply is
      // "AB".
      finishReason = (String) firstGeneration.getParameters().getOrDefault("finish_reason", "");
      if (finishReason.equals("length")) {
        // The generation was cut off at the token limit, so ask the API to continue it.
        request.setUserMessage("continue");
      }
    } while (finishReason.equals("length"));
    // The pieces from every iteration are joined into one assistant-role message.
    UserChatMessage responseChatMessage =
        new UserChatMessage(ChatMessageRole.ASSISTANT.value(), outputText.toString());
    // A new session's id is encrypted for the client; a resumed session echoes the token the
    // client sent, so the client keeps one stable token per chat.
    String encryptedSessionId = params.getSessionId() == null
        ? encryptWithFlowEditSessionId(finalSessionId) : params.getSessionId();
    // The result id is that of the last response in the loop, not the first.
    return new UserChatCompletionResult(response.getId(), responseChatMessage,
        encryptedSessionId);
  }

  /**
   * Formats each message as "role:content" and joins them with newlines, e.g.
   * "user:hi\nassistant:hello"; a null list gives "".
   */
  private String getChatHistory(List<UserChatMessage> sessionMessages) {
    if (sessionMessages == null) {
      return "";
    }
    return sessionMessages.stream()
        .map(sessionMessage ->
            String.format("%s:%s", sessionMessage.getRole(), sessionMessage.getContent()))
        .collect(Collectors.joining("\n"));
  }

  /**
   * Creates the session with the model, system prompt and token limit, seeded with the prior
   * messages. Any failure is converted by handleException under the create-new-chat-session-error
   * event.
   */
  private CreateChatSessionResponse createNewChatSession(List<UserChatMessage> sessionMessages,
                                                         String systemPrompt,
                                                         String model,
                                                         Integer maxTokens) throws LoomException {
    try {
      CreateChatSessionRequest request =
          new CreateChatSessionRequest()
              .sessionSettings(new SessionSettings().model(model).systemPrompt(systemPrompt))
              .generationSettings(new GenerationSettings().maxTokens(maxTokens))
              .messages(getMessages(sessionMessages));

      IActivity activity =
          ActivityHelper.startActivity(
              ActivityPrefix.EINSTEIN_GPT,
              "create-new-chat-session",
              appContext.getFlowEditSession());

      return ActivityHelper.callLogAndRethrow(
          () -> einsteinGptClient.createChatSession(request,
              EinsteinFeatureId.CalcAssistant), activity);
    } catch (Exception e) {
      throw handleException(e, EventType.fromString("create-new-chat-session-error"));
    }
  }

  /**
   * Converts each client message with toChatMessage, keeping the original order.
   */
  private List<ChatMessage> getMessages(List<UserChatMessage> sessionMessages) {
    return sessionMessages.stream()
        .map(UserChatMessage::toChatMessage)
        .collect(Collectors.toList());
  }

  /**
   * Expects the encrypted token that completeChat returned, and decrypts it with the current edit
   * session's key before deleting the session.
   */
  @Operation(summary = "Ends chat session", operationId = "endChatSession")
  @RequestMapping(value = "/chat/{sessionId}", method = RequestMethod.DELETE)
  @Instrumented("endChatSession")
  @RequireTableauAgentEnabled
  public void endChatSession(@PathVariable("sessionId") String sessionId) throws LoomException {
    try {
      String decryptedSessionId = decryptWithFlowEditSessionId(sessionId);
      einsteinGptClient.deleteChatSession(decryptedSessionId,
          EinsteinFeatureId.CalcAssistant);
    } catch (Exception e) {
      throw handleException(e, EventType.fromString("end-chat-session-error"));
    }
  }

  /**
   * This is used for passing calculation assistant feedback either to the content service or to
   * the Einstein API, depending on the feature flag.
   *
   * @param params Request params object for feedback API.
   */
  @Operation(summary = "sendFeedback", operationId = "sendFeedback")
  @RequestMapping(value = "/sendFeedback", method = RequestMethod.POST)
  @Instrumented("sendFeedback")
  @RequireTableauAgentEnabled
  public void sendFeedback(
      @io.swagger.v3.oas.annotations.Parameter(
          required = true) @RequestBody(required = true) UserFeedbackRequest params)
      throws LoomException {

    Preconditions.checkNotNull(params);

    // Both branches classify failures through handleException, each with its own event type, so
    // logs show which backend failed.
    if (isFlagEnabled(USE_CONTENT_SERVICE_SHARED_CALC_SKILL)) {
      try {
        var feedbackRequest = new FeedbackRequestAdaptor(params);
        // The vizportal adaptor supplies the server auth info that authenticates the
        // content-service call.
        var adaptor = vizportalAdaptorFactory.create();
        contentServiceClient.postFeedback(feedbackRequest, adaptor.getServerAuthInfo());
      } catch (Exception ex) {
        throw handleException(ex, EventType.fromString("content-service-send-feedback-error"));
      }
    } else {
      try {
        einsteinGptClient.feedback(adaptToEinsteinGPTFeedbackRequest(params),
            EinsteinFeatureId.CalcAssistant);
      } catch (Exception e) {
        throw handleException(e, EventType.fromString("calculation-assistant-send-feedback-error"));
      }
    }
  }

  /**
   * Routing is decided by the bypass setting, not the feature flag. In both branches telemetry is
   * sent in finally, so it is recorded on success and on failure.
   */
  @Operation(summary = "send copilot feedback", operationId = "sendCopilotFeedback")
  @RequestMapping(value = "/copilot/sendFeedback", method = RequestMethod.POST)
  @Instrumented("sendCopilotFeedback")
  @RequireTableauAgentEnabled
  public void sendCopilotFeedback(@io.swagger.v3.oas.annotations.Parameter(
                                      required = true)
                                  @RequestBody(required = true)
                                  UserFeedbackRequest params)
      throws LoomException {
    Preconditions.checkNotNull(params);

    if (this.shouldBypassContentService) {
      // Built before the try, so the finally block always has a request object to report.
      var feedbackRequest = adaptToEinsteinGPTFeedbackRequest(params);
      try {

        einsteinGptClient.feedback(feedbackRequest, EinsteinFeatureId.Copilot);
      } catch (Exception e) {
        throw handleException(e, EventType.fromString("copilot-send-feedback-error"));
      } finally{
        this.telemetryService.sendCopilotFeedbackTelemetry(EinsteinFeatureId.Copilot,
            feedbackRequest);
      }
    } else {
      // Post feedback to content service
      FeedbackRequest feedbackRequest = new CopilotFeedbackRequestAdaptor(params);

      try {

        // Server auth info from the vizportal adaptor authenticates the content-service post, as
        // in sendFeedback.
        var adaptor = vizportalAdaptorFactory.create();
        contentServiceClient.postFeedback(feedbackRequest,
                adaptor.getServerAuthInfo());
      } catch (Exception ex) {
        throw handleException(ex,
            EventType.fromString("content-service-send-feedback-error"));
      } finally {
        this.telemetryService.sendCopilotFeedbackTelemetry(EinsteinFeatureId.Copilot,
            feedbackRequest);
      }
    }
  }

  /**
   * Each call gets a new random UUID as its id, so sending the same feedback twice yields two
   * requests with different ids. The feedback maps to GOOD only when it equals "GOOD" exactly; any
   * other value, such as "good", maps to BAD.
   */
  private com.vallalor.loom.einsteingpt.client.model.
          FeedbackRequest adaptToEinsteinGPTFeedbackRequest(
      UserFeedbackRequest assistantFeedbackRequest) {
    com.vallalor.loom.einsteingpt.client.model.FeedbackRequest request =
        new com.vallalor.loom.einsteingpt.client.model.FeedbackRequest();
    request.setId(UUID.randomUUID().toString());
    request.setGenerationId(assistantFeedbackRequest.getGenerationId());
    request.setFeedback(assistantFeedbackRequest.getFeedback().equals("GOOD")
        ? com.vallalor.loom.einsteingpt.client.model.FeedbackRequest.FeedbackEnum.GOOD :
            com.vallalor.loom.einsteingpt.client.model.FeedbackRequest.FeedbackEnum.BAD);
    request.setFeedbackText(assistantFeedbackRequest.getFeedbackText());
    request.setSource(assistantFeedbackRequest.getSource());
    request.setAppFeedback(assistantFeedbackRequest.getAppFeedback());
    return request;
  }

  /**
   * Returns a future that Spring MVC completes asynchronously. The HTTP status is the one carried
   * inside the copilot response, so a successful future can still produce an error status.
   */
  @Operation(summary = "copilot", operationId = "copilot")
  @RequestMapping(value = "/copilot", method = RequestMethod.POST)
  @RequireTableauAgentEnabled
  public CompletableFuture<ResponseEntity<EinsteinCopilotResponse>> copilotRequest(
      @io.swagger.v3.oas.annotations.Parameter(required = true) @RequestBody(required = true)
      EinsteinCopilotRequest request) {
    return copilotOrchestrationService.request(request)
        .thenApply(einsteinCopilotResponse -> new ResponseEntity<>(einsteinCopilotResponse,
            HttpStatus.valueOf(einsteinCopilotResponse.getHttpStatusCode())))
        .exceptionally(ex -> {
          // Any failure of the future is wrapped, and both the ERROR body and the HTTP status are
          // derived from that wrapper.
          CopilotException copilotException = new CopilotException(ex,
              "Unknown Exception from CopilotOrchestrationService");
          return new ResponseEntity<>(EinsteinCopilotResponse.builder()
              .copilotException(copilotException)
              .status(CopilotStatus.Status.ERROR)
              .build(),
              HttpStatus.valueOf(copilotException.getHttpStatusCode()));
        });
  }

  /**
   * The AES-256 key is derived from the flow-edit session id, and the output is GCM ciphertext
   * with its nonce. URL-safe Base64 lets the token travel in the /chat/{sessionId} path. Any
   * failure is rethrown as RuntimeException.
   */
  protected String encryptWithFlowEditSessionId(String content) {
    try {
      SecretKey flowEditSessionIdKey =
          EncryptionUtils.createAES256Key(appContext.getFlowEditSession().getSessionId());
      byte[] encryptedBytes =
          EncryptionUtils.encryptAES256GCMWithNonce(content, flowEditSessionIdKey);
      return Base64.getUrlEncoder().encodeToString(encryptedBytes);
    } catch (Exception e) {
      throw new RuntimeException("Failed to encrypt content", e);
    }
  }

  /**
   * Reverses encryptWithFlowEditSessionId. A token made under another edit session is decrypted
   * with a different key, so GCM authentication fails and a RuntimeException is raised.
   */
  protected String decryptWithFlowEditSessionId(String encryptedText) {
    try {
      SecretKey flowEditSessionIdKey =
          EncryptionUtils.createAES256Key(appContext.getFlowEditSession().getSessionId());
      byte[] encryptedBytes = Base64.getUrlDecoder().decode(encryptedText);
      return EncryptionUtils.decryptAES256GCMWithNonce(encryptedBytes, flowEditSessionIdKey);
    } catch (Exception e) {
      throw new RuntimeException("Failed to decrypt content", e);
    }
  }

  /**
   * Returns rather than throws, so callers write "throw handleException(...)" and the compiler
   * knows the call ends the path. Statuses 503, 429, 500 and 423 give RetryableGPTLoomException;
   * 401, 403, 400 and every other status give NonRetryableGPTLoomException. Example: a
   * FeignException with status 429 becomes a retryable exception with source Client.
   */
  private LoomException handleException(Exception e, EventType eventType) {
    Map<String, Object> errorDetails = new HashMap<>();
    errorDetails.put("exception", e);

    // Exceptions from which getStatusCode cannot read a status come back as 600.
    int status = getStatusCode(e);
    LoomException loomException;

    switch (status) {
      case 503:
        loomException =
            new RetryableGPTLoomException(
                new ServerStatusInfo(
                    new TableauErrorCode(1208454428),
                    TableauErrorSource.Client,
                    TableauStatusCode.UNKNOWN),
                e);
        break;
      case 429:
        loomException =
            new RetryableGPTLoomException(
                new ServerStatusInfo(
                    new TableauErrorCode(2036781422),
                    TableauErrorSource.Client,
                    TableauStatusCode.UNKNOWN),
                e);
        break;
      case 500:
        loomException =
            new RetryableGPTLoomException(
                new ServerStatusInfo(
                    new TableauErrorCode(1296970504),
                    TableauErrorSource.System,
                    TableauStatusCode.INTERNAL),
                e);
        break;
      case 401:
        loomException =
            new NonRetryableGPTLoomException(
                new ServerStatusInfo(
                    new TableauErrorCode(-552742749),
                    TableauErrorSource.Client,
                    TableauStatusCode.UNAUTHENTICATED),
                e);
        break;
      case 403:
        loomException =
            new NonRetryableGPTLoomException(
                new ServerStatusInfo(
                    new TableauErrorCode(702474180),
                    TableauErrorSource.Client,
                    TableauStatusCode.PERMISSION_DENIED),
                e);
        break;
      case 400:
        loomException =
            new NonRetryableGPTLoomException(
                new ServerStatusInfo(
                    new TableauErrorCode(295694348),
                    TableauErrorSource.Content,
                    TableauStatusCode.INVALID_ARGUMENT),
                e);
        break;

      case 423:
        loomException =
            new RetryableGPTLoomException(
                new ServerStatusInfo(
                    new TableauErrorCode(-269007177),
                    TableauErrorSource.System,
                    TableauStatusCode.ABORTED),
                e);
        break;
      // Catches the 600 sentinel as well as any unlisted code, such as 404.
      default:
        loomException =
            new NonRetryableGPTLoomException(
                new ServerStatusInfo(
                    new TableauErrorCode(-1694245153),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN),
                e);
        break;
    }

    // Logs the event type, the status and the root-cause message, with the full stack trace passed
    // as the throwable.
    logger.error(
        String.format(
            "Error Event: %s | Status Code: %d | Root Cause Error Msg %s",
            eventType.toString(),
            status,
            ExceptionUtils.getRootCauseMessage(e)),
        e);

    return loomException;
  }

  /**
   * Reads a status from Feign, JAX-RS response-processing and chat-client exceptions; any other
   * type keeps the 600 sentinel, which handleException sends to its default branch.
   */
  private static int getStatusCode(Exception e) {
    int status = 600;
    if (e instanceof FeignException feignException) {
      status = feignException.status();
    } else if (e instanceof ResponseProcessingException responseProcessingException) {
      status = responseProcessingException.getResponse().getStatus();
    } else if (e instanceof EinsteinException einsteinException) {
      status = einsteinException.getCode();
    }
    return status;
  }


  /**
   * @param featureFlagName The name of the feature flag.
   * @return True if the feature flag is enabled for the prep session's site, or globally when
   *     running on desktop, else false.
   */
  protected boolean isFlagEnabled(String featureFlagName) {
    // A null or empty site luid counts as desktop, where the flag is checked globally; otherwise
    // the flag service is asked for that site.
    String siteLuid = appContext.getFlowEditSession().getSiteLuid();
    boolean isDesktop = StringUtils.isEmpty(siteLuid);
    return isDesktop
        ? FeatureFlags.isFeatureFlagEnabled(featureFlagName) :
        this.featureFlagService.isEnabledForSite(featureFlagName, siteLuid);
  }
}
