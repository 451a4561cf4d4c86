/*
 * Turns one input node of a flow document into a temporary .tds data source file and returns that
 * file's absolute path. The document's relative paths are first rewritten for the session. The
 * chosen node's actions are cleared, and the document is compiled in debug mode to run only up to
 * that node. The single result unit's materialized entity is unwrapped to the entity beneath it.
 * That entity is marshalled as formatted XML into a temp file, which is placed under the session
 * when a session id exists. The caller's `LoomDoc` is changed in place by both the path rewrite
 * and the action clearing.
 */
package com.vallalor.loom.rest.impl;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.vallalor.formats.tds.DataSourceCT;
import com.vallalor.loom.cache.CachingMaterializationManager;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.common.exceptions.LoomUserException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.exceptions.UnableToWriteXmlException;
import com.vallalor.loom.flowEvaluation.api.ExecutionPlan;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.lang.CompilationResults;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetrieverFactory;
import com.vallalor.loom.lang.api.files.RelativePathResolverFactory;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.runto.RunToNode;
import com.vallalor.loom.lang.backend.LogicalModelTdsCompiler;
import com.vallalor.loom.lang.files.DocumentRelativePathRewriter;
import com.vallalor.loom.rest.services.IConvertToDatasourceService;
import com.vallalor.loom.runtime.Evaluator;
import com.vallalor.loom.utils.JaxbMarshallerFactory;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements the preview data source web service, runto-based compiles the .loom doc, dumps the CMLM to .tds XML, 
 * and returns the path to the temp .tds file created for the clients view of the logical model given a runto.
 */
@Component
public class ConvertToDatasourceService implements IConvertToDatasourceService {
    private final LoomCompiler loomCompiler;
    private final CachingMaterializationManager materializationManager;
    /**
     * Both factories are asked for a per-session instance on each call, so path resolution and key
     * retrieval follow the caller's `FlowEditSession`.
     */
    @Nonnull private final RelativePathResolverFactory relativePathResolverFactory;
    @Nonnull private final EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory;

    @Autowired
    public ConvertToDatasourceService(@Nonnull LoomCompiler loomCompiler, CachingMaterializationManager materializationManager, @Nonnull RelativePathResolverFactory relativePathResolverFactory, @Nonnull EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory) {
        this.loomCompiler = loomCompiler;
        this.materializationManager = materializationManager;
        this.relativePathResolverFactory = relativePathResolverFactory;
        this.encryptionKeyRetrieverFactory = encryptionKeyRetrieverFactory;
    }

    @Override
    public String convertToDatasource(String nodeId, LoomDoc loomDoc, Path docPath, DisplayProps displayProps, FlowEditSession flowEditSession) throws IOException, LoomUserException {

        // Must happen before compilation, so that the compiler sees paths and keys resolved for
        // this session.
        DocumentRelativePathRewriter.rewrite(loomDoc, relativePathResolverFactory.create(flowEditSession), encryptionKeyRetrieverFactory.create(flowEditSession));

        RunToNode runToNode = new RunToNode(nodeId);

        // get the input node
        Node inputNode = loomDoc.getAllNodes().get(nodeId);
        // The assert only runs with assertions enabled. Without them, a non-input node throws
        // ClassCastException on the cast, and a missing `nodeId` yields null, which throws
        // NullPointerException at `setActions`.
        assert (inputNode instanceof InputNode);
        ((InputNode)inputNode).setActions(null); // ensure no actions are run


        // compile the .loom doc
        CompilationResults result  = loomCompiler.compileDocForNode(
            CompilationMode.Debug,
            loomDoc,
            docPath,
            ImmutableList.of(runToNode),
            null,
            materializationManager,
            displayProps,
            Optional.empty(),
            false,
            flowEditSession);

        // Run-to compilation of a single node is expected to produce exactly one result unit; only
        // the first is read.
        ExecutionPlan executionPlan = result.executionPlan;
        assert(executionPlan.getResultUnits().size() == 1);
        ExecutionUnit executionUnit = executionPlan.getResultUnits().iterator().next();
        assert(executionUnit.getAnalysisModel().getEntity() instanceof MaterializedEntity);
        // The result entity wraps its source in a `MaterializedEntity`. `getPrevious` takes the
        // entity underneath, and that is what gets written to the .tds.
        Entity physicalEntity = ((MaterializedEntity)(executionUnit.getAnalysisModel().getEntity())).getPrevious();
        // The node's display name becomes the data source name inside the generated XML.
        String nodeName = loomDoc.getAllNodes().get(nodeId).getName();

        // marshal entity to TDS
        Marshaller jaxbTdsMarshaller;
        try {
            // A new formatted marshaller per call. JAXB marshallers are not thread-safe, so
            // sharing one across requests would be unsafe.
            jaxbTdsMarshaller = JaxbMarshallerFactory.createFormattedMarshaller(Evaluator.JAXB_CONTEXT_TDS);
        } catch(JAXBException jaxException) {
            // The checked JAXB failure is rethrown as `UnableToWriteXmlException`, carrying a
            // system-sourced status with an unknown status code.
            throw new UnableToWriteXmlException(new ServerStatusInfo(new TableauErrorCode(457933298), TableauErrorSource.System, TableauStatusCode.UNKNOWN), jaxException);
        }

        // no encryption parameters are passed
        JAXBElement<DataSourceCT> tdsXml = LogicalModelTdsCompiler.generateTdsXml(nodeName, physicalEntity, null, flowEditSession);

        Path tempTdsPath;
        // A null session, or one with a null or empty id, falls back to the non-session temp
        // location.
        if (flowEditSession != null && !Strings.isNullOrEmpty(flowEditSession.getSessionId())) {
        	tempTdsPath = TempFileProvider.getInstance().getTempFile(flowEditSession.getSessionId(), "input-datasource-", ".tds");
        } else {
        	tempTdsPath = TempFileProvider.getInstance().getTempFile("input-datasource-", ".tds");
        }

        // The file name gets the "input-datasource-" prefix and ".tds" suffix from the temp
        // provider.
        File tdsFile = createInputTdsFile(tempTdsPath, jaxbTdsMarshaller, tdsXml);
        return tdsFile.getAbsolutePath();
    }

    /**
     * Writes the XML to the given path and returns that same path as a File. IOException from
     * opening or closing the stream propagates unchanged, while marshalling errors are wrapped.
     */
    private File createInputTdsFile(Path tempTds, Marshaller jaxbMarshaller, JAXBElement<DataSourceCT> tdsXml) throws IOException, UnableToWriteXmlException {
        // Try-with-resources closes the stream even when marshalling throws, so the handle is not
        // leaked.
        try(FileOutputStream fos = new FileOutputStream(tempTds.toFile())) {
            jaxbMarshaller.marshal(tdsXml, fos);
        } catch (JAXBException e) {
            throw new UnableToWriteXmlException(new ServerStatusInfo(new TableauErrorCode(1292762355), TableauErrorSource.System, TableauStatusCode.UNKNOWN), e);
        }

        return tempTds.toFile();
    }

}
