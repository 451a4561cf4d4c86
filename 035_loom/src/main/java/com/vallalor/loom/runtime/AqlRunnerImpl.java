/*
 * Both run methods serialize the entity in two ways: the query through serializeQuery, then the
 * datasource through serializeTds. They hand both strings to the NativeApiSingleton under the
 * caller's FlowEditSession. The flags are fixed at construction, so one instance serializes its
 * queries the same way each time. selectAsync returns the id that cancelAsyncRun later takes,
 * while selectIntoAsync returns the native layer's wait model. An IOException from the select-into
 * call is wrapped, but selectAsync lets its IOException through.
 */
package com.vallalor.loom.runtime;

import com.vallalor.formats.tds.DataSourceCT;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.exceptions.InputNodeFailureException;
import com.vallalor.loom.exceptions.UnableToWriteXmlException;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.backend.LogicalModelAqlCompiler;
import com.vallalor.loom.lang.backend.LogicalModelTdsCompiler;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nativeapi.presmodels.SelectIntoParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.WaitForAsyncRequestResultPresModel;
import com.vallalor.loom.utils.JaxbMarshallerFactory;
import com.vallalor.minerva.exceptions.SessionNotFoundException;
import com.vallalor.minerva.utils.HighWatermarkCallback;
import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.minerva.utils.OnStartCallback;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default AqlRunner: compiles the entity into an AQL query and the datasource (.tds) of the
 * connections it reads, and runs them through the native data service, streaming the rows back
 * (select) or writing them into the materialized entity's table (select into).
 *
 * <p>The query is serialized as JAXB XML or with the logical-query serializer (optionally with dictionary
 * compression). With retry on, a query whose serialization fails is serialized once more; with serialization
 * metrics on, the serializer's metrics are collected and the time and size of each serialization are logged.
 */
public class AqlRunnerImpl implements AqlRunner {
    private static final Logger logger = LoggerFactory.getLogger(AqlRunnerImpl.class);

    /**
     * useJaxb, compressQueries and collectSerializationMetrics go to the query compiler on each
     * serialization. retryQuerySerialization is read only by serializeQuery's catch.
     */
    private final boolean useJaxb;
    private final boolean compressQueries;
    private final boolean retryQuerySerialization;
    private final boolean collectSerializationMetrics;
    private final boolean useLogicalQueryProtobuf;

    /**
     * All flags are off: no JAXB, no compression, no retry and no metrics logging.
     */
    public AqlRunnerImpl() {
        this(false, false, false, false, false);
    }

    public AqlRunnerImpl(boolean useJaxb, boolean compressQueries, boolean retryQuerySerialization,
                         boolean collectSerializationMetrics, boolean useLogicalQueryProtobuf) {
        this.useJaxb = useJaxb;
        this.compressQueries = compressQueries;
        this.retryQuerySerialization = retryQuerySerialization;
        this.collectSerializationMetrics = collectSerializationMetrics;
        this.useLogicalQueryProtobuf = useLogicalQueryProtobuf;
    }

    @Override
    public WaitForAsyncRequestResultPresModel selectIntoAsync(@Nonnull Entity entity,
                                                              @Nonnull MaterializedEntity materializedEntity,
                                                              @Nullable String serialColumnName,
                                                              @Nonnull OutputEndpoint outputEndpoint,
                                                              @Nullable OnStartCallback onStartCallback,
                                                              @Nullable HighWatermarkCallback highWatermarkCallback,
                                                              @Nonnull Path flowFile, int rowsPerBatch,
                                                              FlowEditSession flowEditSession,
                                                              Map<String, String> attributes)
            throws UnableToWriteXmlException, InputNodeFailureException {
        SelectIntoParamsPresModel params = new SelectIntoParamsPresModel();
        // The query is built before anything else, so a compile failure leaves params unused and
        // makes no native request.
        params.inputAqlText = serializeQuery(entity);
        params.serialColumnName = serialColumnName;
        params.description = outputEndpoint.toString();
        // The flow file path becomes outputTdsFile as text.
        params.outputTdsFile = flowFile.toString();
        params.preOutputCommands = materializedEntity.getPreMaterializationCommands();
        params.postOutputCommands = materializedEntity.getPostMaterializationCommands();
        PhysicalModel output = materializedEntity.getPhysicalModel();
        // Without a physical model, or without its connection or relation, the matching attribute
        // maps stay unset on params. Present ones are copied into new HashMaps.
        if (output != null) {
            if (output.getConnection() != null) {
                params.connectionAttributes = new HashMap<>(output.getConnection().getConnectionAttributes());
            }
            if (output.getRelation() != null) {
                params.relationAttributes = new HashMap<>(output.getRelation().getAttributes());
            }
        }
        try {
            // serializeTds runs while the argument list is evaluated, after getInstance and before
            // the native call. Its UnableToWriteXmlException passes through unwrapped; only the
            // call's IOException is wrapped.
            return NativeApiSingleton.getInstance().selectIntoAsync(flowEditSession, params,
                    serializeTds(entity, flowEditSession), onStartCallback, highWatermarkCallback, rowsPerBatch,
                    null, false, null, attributes);
        } catch (IOException e) {
            // The failure is reported as an input-node failure with UNAVAILABLE status, keeping
            // the IOException as cause.
            throw new InputNodeFailureException(new ServerStatusInfo(new TableauErrorCode(-1268915207),
                    TableauErrorSource.System, TableauStatusCode.UNAVAILABLE), e);
        }
    }

    @Override
    public long selectAsync(@Nonnull Entity entity,
                            @Nullable OnStartCallback onStartCallback,
                            @Nonnull NextResultCallback nextResultCallback,
                            int batchsize, String query, FlowEditSession flowEditSession)
            throws IOException, UnableToWriteXmlException {
        // Arguments evaluate left to right, so the query is serialized before the TDS. The
        // returned id is what cancelAsyncRun expects, and the query string is passed through
        // unchanged.
        return NativeApiSingleton.getInstance().selectAsync(flowEditSession, serializeQuery(entity), null,
                serializeTds(entity, flowEditSession), onStartCallback, nextResultCallback, batchsize, null, query);
    }

    @Override
    public void cancelAsyncRun(long id, FlowEditSession flowEditSession) {
        try {
            // Only a missing session is swallowed; other failures of cancelQuery propagate.
            NativeApiSingleton.getInstance().cancelQuery(flowEditSession, id);
        } catch (SessionNotFoundException e) {
            // The session is gone, and its queries with it.
        }
    }

    private String serializeQuery(Entity entity) {
        // Timing starts before the first attempt, so a logged duration includes a failed attempt
        // and its retry.
        long start = System.nanoTime();
        String aql;
        try {
            aql = LogicalModelAqlCompiler.compileQuery(entity, useJaxb, compressQueries, collectSerializationMetrics);
        } catch (RuntimeException e) {
            if (!retryQuerySerialization) {
                throw e;
            }
            logger.warn("Serializing the query of {} failed; trying once more", entity.getName(), e);
            aql = LogicalModelAqlCompiler.compileQuery(entity, useJaxb, compressQueries, collectSerializationMetrics);
        }
        if (collectSerializationMetrics) {
            // Nanoseconds are integer-divided to whole milliseconds, so 2_500_000 ns logs as 2 ms.
            // The size counts characters of the AQL text, not bytes.
            logger.info("Serialized the query of {}: {} characters in {} ms", entity.getName(), aql.length(),
                    (System.nanoTime() - start) / 1_000_000);
        }
        return aql;
    }

    private static String serializeTds(Entity entity, FlowEditSession flowEditSession) throws UnableToWriteXmlException {
        // The TDS is named after the entity, and the third argument is passed as null.
        JAXBElement<DataSourceCT> tds = LogicalModelTdsCompiler.generateTdsXml(entity.getName(), entity, null, flowEditSession);
        StringWriter writer = new StringWriter();
        try {
            // A formatted marshaller is created on each call from Evaluator.JAXB_CONTEXT_TDS and
            // writes into an in-memory StringWriter.
            JaxbMarshallerFactory.createFormattedMarshaller(Evaluator.JAXB_CONTEXT_TDS).marshal(tds, writer);
        } catch (JAXBException e) {
            // A marshalling failure becomes an UnableToWriteXmlException with INTERNAL status,
            // keeping the JAXBException as cause.
            throw new UnableToWriteXmlException(new ServerStatusInfo(new TableauErrorCode(-1268915208),
                    TableauErrorSource.System, TableauStatusCode.INTERNAL), e);
        }
        return writer.toString();
    }
}
