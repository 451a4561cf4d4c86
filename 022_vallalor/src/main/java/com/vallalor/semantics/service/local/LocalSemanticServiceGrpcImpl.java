/*
 * Implements the semantics service API by forwarding each call to a locally started gRPC process.
 * One shared instance is created eagerly. init starts the process through
 * LocalSemanticServiceGrpcStartup, and a one-count latch makes every API method and shutdown wait
 * until init has succeeded. Each method converts the API request to a gRPC message with a model
 * helper, sends it through callGrpcMethod, which blocks until the reply arrives, and converts the
 * reply back. Insert and update also upsert the field's value concepts as a second step, and the
 * list methods collect pages until the token ends or the requested size is reached.
 */
package com.vallalor.semantics.service.local;

import static com.google.common.base.Preconditions.checkState;
import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.callGrpcMethod;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.semantics.FieldConceptServiceGrpc;
import com.vallalor.semantics.FieldConceptServiceOuterClass;
import com.vallalor.semantics.MatchServiceGrpc;
import com.vallalor.semantics.MatchServiceOuterClass;
import com.vallalor.semantics.SemanticsService;
import com.vallalor.semantics.ValueConceptServiceGrpc;
import com.vallalor.semantics.api.contract.fieldConceptService.DeleteFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptResponse;
import com.vallalor.semantics.api.contract.matchService.MatchFieldRequest;
import com.vallalor.semantics.api.contract.matchService.MatchFieldResponse;
import com.vallalor.semantics.api.contract.matchService.MatchValuesRequest;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponse;
import com.vallalor.semantics.api.contract.semanticsService.DeleteResponse;
import com.vallalor.semantics.api.contract.valueConcept.ValueConcept;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsResponse;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsResponse;
import com.vallalor.semantics.api.service.ISemanticsService;
import com.vallalor.semantics.service.local.models.requests.fieldConceptService.DeleteFieldConceptModel;
import com.vallalor.semantics.service.local.models.requests.fieldConceptService.InsertFieldConceptModel;
import com.vallalor.semantics.service.local.models.requests.fieldConceptService.ListFieldConceptsModel;
import com.vallalor.semantics.service.local.models.requests.fieldConceptService.UpdateFieldConceptModel;
import com.vallalor.semantics.service.local.models.requests.matchService.MatchFieldModel;
import com.vallalor.semantics.service.local.models.requests.matchService.MatchValuesModel;
import com.vallalor.semantics.service.local.models.requests.valueConceptService.CountValueConceptsModel;
import com.vallalor.semantics.service.local.models.requests.valueConceptService.ListValueConceptsModel;
import com.vallalor.semantics.service.local.models.requests.valueConceptService.UpsertValueConceptsModel;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

public class LocalSemanticServiceGrpcImpl implements ISemanticsService {
  /**
   * Eager singleton: the constructor is private, so getInstance is the only way to reach an
   * instance, and all callers share one process and channel.
   */
  private static final LocalSemanticServiceGrpcImpl INSTANCE = new LocalSemanticServiceGrpcImpl();
  /**
   * Set by init and never cleared. A second init fails its checkState because this field is no
   * longer null.
   */
  private LocalSemanticServiceGrpcStartup startupEnvironment;
  /**
   * Counted down only after initialize returns true, which releases every thread blocked in
   * waitForInit. If startup throws, the latch is never counted down, so later calls keep waiting.
   */
  private CountDownLatch startGuard = new CountDownLatch(1);

  private LocalSemanticServiceGrpcImpl() {

  }

  public static LocalSemanticServiceGrpcImpl getInstance() {
    return INSTANCE;
  }

  /**
   * Any exception while waiting, including an interrupt, is printed and swallowed, so the caller
   * goes on as if init had finished.
   */
  private void waitForInit() {
    try {
      startGuard.await();
    } catch (Exception e) {
      System.out.println("Exception was thrown waiting for initialization");
      e.printStackTrace(System.out);
    }
  }

  /**
   * Starts the local Semantics Service process and initializes the gRPC channel
   */
  public synchronized void init(File certFile, File keystoreFile, String keystorePassword) {
    // Throws IllegalStateException if init already ran. The field is assigned before initialize,
    // so even a failed attempt makes a later init fail here.
    checkState(startupEnvironment == null);
    startupEnvironment = new LocalSemanticServiceGrpcStartup();
    // The SSL settings must be stored before initialize, which reads them when it starts the
    // process and builds the channel.
    startupEnvironment.enableSsl(certFile, keystoreFile, keystorePassword);
    boolean success = startupEnvironment.initialize();
    if (!success) {
      throw new RuntimeException("Unable to start the local Grpc service");
    }
    // Reached only after a successful start, so no API call runs against a channel that was never
    // created.
    startGuard.countDown();
  }

  /**
   * returns whether init has been called yet
   */
  public boolean isInitialized() {
    // True once init has been entered, whether or not startup succeeded, because the field is set
    // before initialize runs.
    return startupEnvironment != null;
  }

  @VisibleForTesting
  synchronized void init(Path localBinary, File certFile, File keystoreFile,
      String keystorePassword) {
    checkState(startupEnvironment == null);
    startupEnvironment = new LocalSemanticServiceGrpcStartup(localBinary);
    startupEnvironment.enableSsl(certFile, keystoreFile, keystorePassword);
    boolean success = startupEnvironment.initialize();
    if (!success) {
      throw new RuntimeException("Unable to start the local Grpc service");
    }
    startGuard.countDown();
  }

  /**
   * Kills the local semantics service and attempts to free up any remaining resources
   */
  public void shutdown() {
    // Waiting first guarantees the process exists before it is stopped. A failed stop surfaces as
    // a RuntimeException.
    waitForInit();
    if (startupEnvironment != null) {
      boolean success =  startupEnvironment.shutdown();
      if (!success) {
        throw new RuntimeException("Unable to shutdown the local Grpc service");
      }
    }
  }

  @Override
  public InsertFieldConceptResponse insertFieldConcept(InsertFieldConceptRequest insertFieldConceptRequest) {
    waitForInit();
    // The field concept is inserted first because its value concepts are keyed by the URI that the
    // service returns in the insert response.
    FieldConceptServiceGrpc.FieldConceptServiceFutureStub fieldConceptService = startupEnvironment.getFieldConceptService();
    FieldConceptServiceOuterClass.InsertFieldConceptResponse fieldConceptResponse = callGrpcMethod(
        InsertFieldConceptModel.toGrpcInsertFieldConceptRequest(insertFieldConceptRequest),
        fieldConceptService::insertFieldConcept);
    // A failure in this second step throws after the field concept has already been stored.
    upsertValueConcepts(
        fieldConceptResponse.getFieldConcept().getUri(),
        insertFieldConceptRequest.fieldConcept.valueSource.valueConcepts);
    return InsertFieldConceptModel.toApiInsertFieldConceptResponse(fieldConceptResponse);
  }

  @Override
  public ListFieldConceptsResponse listFieldConcepts(ListFieldConceptsRequest listFieldConceptsRequest) {
    waitForInit();
    FieldConceptServiceGrpc.FieldConceptServiceFutureStub service = startupEnvironment.getFieldConceptService();
    List<com.vallalor.semantics.FieldConceptServiceOuterClass.ListFieldConceptsResponse> responseList = new ArrayList<>();
    String token = null;
    // A null responseSize means no limit, so Long.MAX_VALUE lets paging run until the service
    // returns no token.
    Long remainSize = (listFieldConceptsRequest.responseSize != null) ? listFieldConceptsRequest.responseSize.longValue() : Long.MAX_VALUE;

    // Each pass asks for the remaining count and passes the previous page token, which is null on
    // the first call. Example: responseSize 50, first page 30, so remainSize becomes 20 and the
    // next request asks for 20. If the second page holds 20, remainSize reaches 0 and the loop
    // stops even though a token came back.
    do {
      com.vallalor.semantics.FieldConceptServiceOuterClass.ListFieldConceptsResponse response = callGrpcMethod(
          ListFieldConceptsModel.toGrpcListFieldConceptsRequest(listFieldConceptsRequest, remainSize, token),
          service::listFieldConcepts);
      token = response.getNextPageToken();
      responseList.add(response);
      remainSize = remainSize - response.getFieldConceptsCount();
    } while (token != null && token != "" && remainSize > 0);

    // The model merges all collected pages into one API response.
    return ListFieldConceptsModel.toApiListFieldConceptsResponse(responseList);
  }

  public UpdateFieldConceptResponse updateFieldConcept(UpdateFieldConceptRequest updateFieldConceptRequest) {
    waitForInit();
    FieldConceptServiceGrpc.FieldConceptServiceFutureStub service = startupEnvironment.getFieldConceptService();
    com.vallalor.semantics.FieldConceptServiceOuterClass.UpdateFieldConceptResponse response = callGrpcMethod(
        UpdateFieldConceptModel.toGrpcUpdateFieldConceptRequest(updateFieldConceptRequest),
        service::updateFieldConcept);
    // Unlike insert, the URI comes from the request, since the concept already exists and the
    // update response is not needed to key the value concepts.
    upsertValueConcepts(
        updateFieldConceptRequest.fieldConcept.uri,
        updateFieldConceptRequest.fieldConcept.valueSource.valueConcepts);
    return UpdateFieldConceptModel.toApiUpdateFieldConceptResponse(response);
  }


  public DeleteResponse deleteFieldConcept(DeleteFieldConceptRequest deleteFieldConceptRequest) {
    waitForInit();
    FieldConceptServiceGrpc.FieldConceptServiceFutureStub service = startupEnvironment.getFieldConceptService();
    DeleteFieldConceptRequest  request = deleteFieldConceptRequest;

    // Deletion touches only the field concept; no value-concept step follows.
    SemanticsService.DeleteResponse response = callGrpcMethod(
        DeleteFieldConceptModel.toGrpcDeleteFieldConceptRequest(request),service::deleteFieldConcept
    );
    return DeleteFieldConceptModel.toApiDeleteFieldConceptResponse(response);
  }

  @Override
  public MatchFieldResponse matchField(MatchFieldRequest matchFieldRequest) {
    waitForInit();
    MatchServiceGrpc.MatchServiceFutureStub service = startupEnvironment.getMatchService();
    com.vallalor.semantics.MatchServiceOuterClass.MatchFieldResponse response = callGrpcMethod(
        MatchFieldModel.toGrpcMatchFieldRequest(matchFieldRequest),
        service::matchField);
    return MatchFieldModel.toApiMatchFieldResponse(response);
  }

  @Override
  public MatchValuesResponse matchValues(MatchValuesRequest matchValuesRequest) {
    waitForInit();
    MatchServiceGrpc.MatchServiceFutureStub service = startupEnvironment.getMatchService();
    // One API request can become several gRPC requests. They run on the common fork-join pool, and
    // each worker blocks on its own call.
    List<MatchServiceOuterClass.MatchValuesRequest> requestList = MatchValuesModel.toGrpcMatchValuesRequestList(matchValuesRequest);
    // Replies are keyed by the request message they answer so the model can pair them.
    // Collectors.toMap throws IllegalStateException if two generated requests are equal.
    Map<MatchServiceOuterClass.MatchValuesRequest, com.vallalor.semantics.MatchServiceOuterClass.MatchValuesResponse> responseList = requestList
        .parallelStream()
        .collect(Collectors.toMap(
            request -> request,
            request->callGrpcMethod(request, service::matchValues)
        ));
    return MatchValuesModel.toApiMatchValuesResponse(responseList);
  }

  @Override
  public ListValueConceptsResponse listValueConcepts(ListValueConceptsRequest listValueConceptsRequest) {
    waitForInit();
    ValueConceptServiceGrpc.ValueConceptServiceFutureStub service = startupEnvironment.getValueConceptService();
    List<com.vallalor.semantics.ValueConceptServiceOuterClass.ListValueConceptsResponse> responseList = new ArrayList<>();
    String token = null;
    // As in listFieldConcepts, a null size means unlimited paging.
    Long remainSize = (listValueConceptsRequest.responseSize != null) ? listValueConceptsRequest.responseSize.longValue() : Long.MAX_VALUE;

    // Same paging scheme as listFieldConcepts, but remainSize drops by the number of value
    // concepts in each page.
    do {
      com.vallalor.semantics.ValueConceptServiceOuterClass.ListValueConceptsResponse response = callGrpcMethod(
          ListValueConceptsModel.toGrpcListValueConceptsRequest(listValueConceptsRequest, remainSize, token),
          service::listValueConcepts);
      token = response.getNextPageToken();
      responseList.add(response);
      remainSize = remainSize - response.getValueConceptsCount();
    } while (token != null && token != "" && remainSize > 0);

    return ListValueConceptsModel.toApiListValueConceptsResponse(responseList);
  }

  @Override
  public CountValueConceptsResponse countValueConcepts(CountValueConceptsRequest countValueConceptsRequest) {
    waitForInit();
    ValueConceptServiceGrpc.ValueConceptServiceFutureStub service = startupEnvironment.getValueConceptService();
    // A single unpaged call with one reply.
    com.vallalor.semantics.ValueConceptServiceOuterClass.CountValueConceptsResponse response = callGrpcMethod(
        CountValueConceptsModel.toGrpcListValueConceptsRequest(countValueConceptsRequest),
        service::countValueConcepts);
    return CountValueConceptsModel.toApiListValueConceptsResponse(response);
  }

  /**
   * Called only from insert and update, after they have waited for init, so it does not wait
   * itself. The model turns the list into one or more requests for the given URI. These are sent
   * in parallel, and forEach returns once they have all run. A failing call's RuntimeException
   * reaches the caller of insert or update.
   */
  private void upsertValueConcepts(String uri, List<ValueConcept> valueConcepts) {
    ValueConceptServiceGrpc.ValueConceptServiceFutureStub valueConceptService = startupEnvironment.getValueConceptService();
    List<com.vallalor.semantics.ValueConceptServiceOuterClass.UpsertValueConceptsRequest> grpcUpsertValueConceptsRequestList =
        UpsertValueConceptsModel.toGrpcUpsertValueConceptsRequestList(uri, valueConcepts);

    grpcUpsertValueConceptsRequestList
        .parallelStream()
        .forEach(request -> callGrpcMethod(request, valueConceptService::upsertValueConcepts));
  }

}
