/*
 * Keeps the services that every run shares and hands them to each new run, with no state changing
 * after construction. When a run is made, the caller's optional authentication is captured in a
 * publisher callback, so each output the run writes comes back here to be published. An output
 * carrying a third-party publish model is uploaded by the matching service. An extract output goes
 * to the server either with the caller's auth info or through a conductor publisher. File, I/O and
 * URI failures become InputNodeFailureException carrying a status info, which fails the unit that
 * wrote the output.
 */
package com.vallalor.loom.runtime;

import com.vallalor.formats.tds.ObjectFactory;
import com.vallalor.loom.base.Provider;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.crma.service.CrmAnalyticsIntegrationService;
import com.vallalor.loom.dataCloud.services.DataCloudIntergrationService;
import com.vallalor.loom.exceptions.InputNodeFailureException;
import com.vallalor.loom.flowEvaluation.api.ExecutionPlan;
import com.vallalor.loom.gallery.service.GalleryConnectorService;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.lang.api.publishmodel.PublishExtractModel;
import com.vallalor.loom.lang.api.publishmodel.PublishModel;
import com.vallalor.loom.lang.api.publishmodel.PublishToThirdPartyServerModel;
import com.vallalor.loom.lang.api.publishmodel.crma.PublishToCrmAnalyticsModel;
import com.vallalor.loom.lang.api.publishmodel.dataCloud.PublishToDataCloudModel;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerFactory;
import com.vallalor.loom.vizportal.DatasourcePublishParameters;
import com.vallalor.loom.vizportal.DatasourcePublishUtil;
import com.vallalor.loom.vizportal.DatasourcePublisher;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs compiled flows: makes the {@link EvaluationInstance} of an execution plan, which writes the
 * plan's tables through the available AqlRunners on the executor pool and publishes the outputs
 * that go to the server, to CRM Analytics or to Data Cloud. Also holds what compiling a flow for a run takes (the calc compiler, the
 * node compilers and the sampling limits).
 */
public class Evaluator {
    /**
     * Used only to warn when a conductor output is skipped for lack of a publisher, user or
     * server.
     */
    private static final Logger logger = LoggerFactory.getLogger(Evaluator.class);

    /** The JAXB context of the datasource (.tds) documents written for inputs and outputs. */
    public static final JAXBContext JAXB_CONTEXT_TDS;

    static {
        try {
            // Built once when the class loads and shared through the constant; a JAXBContext may
            // be used from several threads.
            JAXB_CONTEXT_TDS = JAXBContext.newInstance(ObjectFactory.class);
        } catch (JAXBException e) {
            // The class then fails to load, and later uses of it fail with NoClassDefFoundError
            // instead of retrying.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Passed unchanged to every run, which uses it to pick the runner for each unit's entity.
     */
    private final Provider<Entity, AqlRunner> availableRunners;
    /**
     * The pool on which each run submits one task per unit.
     */
    private final AsyncRunner executorAsyncPool;
    private final ExpressionCompiler expressionCompiler;
    private final NodeCompilerFactory nodeCompilerFactory;
    /**
     * Fallback for conductor publishing when the conductor authentication has no publisher of its
     * own; if both are null, the output is skipped with a warning.
     */
    private final DatasourcePublisher datasourcePublisher;
    private final SamplingLimits samplingLimits;
    /**
     * Used only for uploads of outputs that carry the matching third-party model.
     */
    private final CrmAnalyticsIntegrationService crmAnalyticsIntegrationService;
    private final DataCloudIntergrationService dataCloudIntergrationService;
    private final GalleryConnectorService galleryConnectorService;

    /**
     * References are stored without checks, so a null dependency only matters once the path that
     * uses it is reached.
     */
    public Evaluator(Provider<Entity, AqlRunner> availableRunners,
                     AsyncRunner executorAsyncPool,
                     ExpressionCompiler expressionCompiler,
                     NodeCompilerFactory nodeCompilerFactory,
                     DatasourcePublisher datasourcePublisher,
                     SamplingLimits samplingLimits,
                     CrmAnalyticsIntegrationService crmAnalyticsIntegrationService,
                     DataCloudIntergrationService dataCloudIntergrationService,
                     GalleryConnectorService galleryConnectorService) {
        this.availableRunners = availableRunners;
        this.executorAsyncPool = executorAsyncPool;
        this.expressionCompiler = expressionCompiler;
        this.nodeCompilerFactory = nodeCompilerFactory;
        this.datasourcePublisher = datasourcePublisher;
        this.samplingLimits = samplingLimits;
        this.crmAnalyticsIntegrationService = crmAnalyticsIntegrationService;
        this.dataCloudIntergrationService = dataCloudIntergrationService;
        this.galleryConnectorService = galleryConnectorService;
    }

    /**
     * Makes the run of a compiled plan; {@link EvaluationInstance#start} starts it.
     *
     * @param flowFile where the datasource files of the run's queries are written
     * @param authentication how outputs are published to the server, if any is
     * @param selectIntoOptions options of the writes (null for none)
     */
    public EvaluationInstance createEvaluationInstance(ExecutionPlan executionPlan,
                                                       Path flowFile,
                                                       Optional<Authentication> authentication,
                                                       @Nullable FlowEditSession flowEditSession,
                                                       @Nullable Map<String, String> selectIntoOptions) {
        // A new run is made on each call. Its publisher lambda fixes this call's authentication
        // for every output of the run, while the session comes back from the run itself.
        return new EvaluationInstance(executionPlan, availableRunners, executorAsyncPool, flowFile,
                flowEditSession, selectIntoOptions,
                (outputEntity, outputEndpoint, session) -> publish(outputEntity, outputEndpoint, authentication, session));
    }

    /**
     * Publishes a written extract output to the server: as the signed-in user when the run has
     * their sign-in, else as the flow's owner through the publisher (conductor runs, to the server
     * named for the output node).
     */
    private void publish(MaterializedEntity outputEntity, OutputEndpoint outputEndpoint,
                         Optional<Authentication> authentication, FlowEditSession flowEditSession) throws LoomException {
        // Third-party models are checked first, so such an output is uploaded and never also
        // published as an extract.
        PublishToThirdPartyServerModel thirdParty = outputEntity.getPublishToThirdPartyServerModel();
        if (thirdParty instanceof PublishToCrmAnalyticsModel || thirdParty instanceof PublishToDataCloudModel) {
            publishToThirdParty(thirdParty, flowEditSession);
            return;
        }
        PublishModel publishModel = outputEntity.getPublishModel();
        // A null or non-extract publish model, or a run without authentication, returns quietly:
        // the output stays written but unpublished, and the unit still succeeds.
        if (!(publishModel instanceof PublishExtractModel) || authentication.isEmpty()) {
            return;
        }
        PublishExtractModel extractModel = (PublishExtractModel) publishModel;
        // The same parameters serve both routes; only the signed-in route adds auth info to them.
        DatasourcePublishParameters parameters = new DatasourcePublishParameters()
                .withProjectLuid(extractModel.getProjectLuid())
                .withProjectName(extractModel.getProjectName())
                .withDatasourceName(extractModel.getDatasourceName())
                .withDescription(extractModel.getDatasourceDescription())
                .withTdsFilePath(extractModel.getTdsFilePath())
                .withExtractFilePath(extractModel.getExtractFilePath())
                .withIsAppend(extractModel.outputIsAppend())
                .withFlowEditSession(flowEditSession);
        Authentication auth = authentication.get();
        try {
            // Auth info wins over conductor authentication when both are present.
            if (auth.getAuthInfo() != null) {
                DatasourcePublishUtil.publish(parameters.withAuthInfo(auth.getAuthInfo()));
            } else if (auth.isConductorAuthentication()) {
                Authentication.ConductorAuthentication conductor = auth.getConductorAuthentication();
                // The conductor's own publisher is preferred over the one this evaluator was
                // given.
                DatasourcePublisher publisher = conductor.getDatasourcePublisher() != null
                        ? conductor.getDatasourcePublisher() : datasourcePublisher;
                Map<String, String> serverUrls = conductor.getPublishingServerUrls();
                // The server is chosen per output node. For example, with URLs keyed only by node
                // "n1", an output of node "n2" gets null here and is skipped below.
                String serverUrl = serverUrls != null ? serverUrls.get(outputEndpoint.nodeId) : null;
                // Any missing piece skips publishing with a warning instead of throwing, so the
                // run does not fail for it.
                if (publisher == null || conductor.getUserId() == null || serverUrl == null) {
                    logger.warn("Output {} is not published: no publisher, user or server for it", outputEndpoint);
                    return;
                }
                publisher.publish(parameters, conductor.getUserId(), serverUrl);
            }
        } catch (FileNotFoundException e) {
            // Only a missing file is translated here, into a NOT_FOUND failure that keeps the
            // original exception as its cause; other LoomExceptions from publishing pass through
            // unchanged.
            throw new InputNodeFailureException(new ServerStatusInfo(new TableauErrorCode(-1268915209),
                    TableauErrorSource.System, TableauStatusCode.NOT_FOUND), e);
        }
    }

    /** Uploads the CSV written for a CRM Analytics or Data Cloud output to that service. */
    private void publishToThirdParty(PublishToThirdPartyServerModel model, FlowEditSession flowEditSession)
            throws LoomException {
        // Assigned on both branches; a false result is treated as a failure below.
        boolean uploaded;
        try {
            if (model instanceof PublishToCrmAnalyticsModel) {
                PublishToCrmAnalyticsModel crma = (PublishToCrmAnalyticsModel) model;
                // The CSV is read from the model's local temp file and sent with that model's
                // instance URL and access token.
                uploaded = crmAnalyticsIntegrationService.uploadCsv(new File(crma.getLocalTempFilePath()),
                        crma.getInstanceUrl(), crma, crma.getAccessToken(), flowEditSession);
            } else {
                // The cast holds because publish only calls this method with one of the two
                // third-party model types.
                PublishToDataCloudModel dataCloud = (PublishToDataCloudModel) model;
                uploaded = dataCloudIntergrationService.uploadCsvToDataCloud(dataCloud,
                        dataCloud.getDataCloudAccessToken(), flowEditSession);
            }
        } catch (IOException | URISyntaxException e) {
            // I/O and URI problems during the upload become an UNAVAILABLE failure, with the cause
            // kept.
            throw new InputNodeFailureException(new ServerStatusInfo(new TableauErrorCode(-1268915198),
                    TableauErrorSource.System, TableauStatusCode.UNAVAILABLE), e);
        }
        // An upload that reports false fails the unit instead of letting the output pass as
        // published.
        if (!uploaded) {
            throw new InputNodeFailureException(new ServerStatusInfo(new TableauErrorCode(-1268915197),
                    TableauErrorSource.System, TableauStatusCode.UNAVAILABLE), "The output could not be uploaded");
        }
    }

    /**
     * The getters below return the stored references themselves, so callers share the same
     * compiler, factory, limits, runners and pool.
     */
    public ExpressionCompiler getExpressionCompiler() {
        return expressionCompiler;
    }

    public NodeCompilerFactory getNodeCompilerFactory() {
        return nodeCompilerFactory;
    }

    public SamplingLimits getSamplingLimits() {
        return samplingLimits;
    }

    public Provider<Entity, AqlRunner> getAvailableRunners() {
        return availableRunners;
    }

    public AsyncRunner getExecutorAsyncPool() {
        return executorAsyncPool;
    }
}
