package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomUserException;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.rest.api.convertAndPublishDatasource.ConvertAndPublishDatasourceRequest;
import com.vallalor.loom.rest.api.convertAndPublishDatasource.ConvertAndPublishDatasourceResponse;
import com.vallalor.loom.rest.services.ConnectionService;
import com.vallalor.loom.rest.services.IConvertToDatasourceService;
import com.vallalor.loom.rest.spring.EnableDesktopEditCondition;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.maestro.vizportal.restApi.v34.DataSourceType;
import com.vallalor.minerva.utils.Keychain;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * rest resource to convert an input node to a data source and publish it.
 */
@Tag(name = "convertAndPublishDatasource", description = "Convert And Publish Datasource API")
@RequestMapping("/api/convertAndPublishDatasource")
@RestController
@Conditional(EnableDesktopEditCondition.class)
public class ConvertAndPublishDatasourceResource {

    @Nonnull
    private final IConvertToDatasourceService convertToDatasourceService;

    @Nonnull
    private final ConnectionService connectionService;

    private final VizportalAdaptorFactory adaptorFactory;

    @Nonnull
    private final PrepAppContext appContext;

    
    /**
     * Constructor
     *
     * @param convertToDatasourceService output related service
     * @param connectionService connection service
     * @param adaptorFactory instance to communicate with VizportalApi
     * @param appContext
     */
    @Autowired
    public ConvertAndPublishDatasourceResource(IConvertToDatasourceService convertToDatasourceService, 
            ConnectionService connectionService, VizportalAdaptorFactory adaptorFactory, 
            PrepAppContext appContext) {
        this.convertToDatasourceService = convertToDatasourceService;
        this.connectionService = connectionService;
        this.adaptorFactory = adaptorFactory;
        this.appContext = appContext;
    }
    
    /**
     * @param convertAndPublishDatasourceRequest request that wraps maestro doc.
     * @return Returns ConvertAndPublishDatasourceResponse containing convert results
     * @throws IOException
     * @throws LoomUserException
     * @throws VizportalApiException 
     * @throws VizportalQueryException 
     **/
    @Timed
    @Operation(summary = "convertAndPublishDatasource", operationId = "convertAndPublishDatasource")
    @RequestMapping(method = RequestMethod.POST)
    @Instrumented("convertAndPublishDatasource")
    public ConvertAndPublishDatasourceResponse convertAndPublishDatasource(
            @Parameter(description = "convertAndPublishDatasourceRequest") @RequestBody
            ConvertAndPublishDatasourceRequest convertAndPublishDatasourceRequest) 
            throws IOException, LoomUserException, VizportalApiException, VizportalQueryException {
        // A null request fails here with NullPointerException, before any conversion or publishing
        // happens.
        Preconditions.checkNotNull(convertAndPublishDatasourceRequest);

        LoomDoc loomDoc = convertAndPublishDatasourceRequest.getLoomDoc();
        String nodeId = convertAndPublishDatasourceRequest.getNodeId();
        DisplayProps displayProps = new DisplayProps();
        
        String localFileName = convertAndPublishDatasourceRequest.getFilePath();
        // A null or empty path becomes "." so getDirectory always receives a non-empty path.
        if (StringUtils.isEmpty(localFileName)) {
            // if desktop edit context is enabled, getFilename returns null.
            localFileName = ".";
        }
        File loomDir = LoomFileUtils.getDirectory(localFileName);
        
        FlowEditSession flowEditSession = appContext.getFlowEditSession();
        // Conversion runs first because publishing needs the path of the data source file it
        // writes into loomDir.
        String tdsFilePath = convertToDatasourceService.convertToDatasource(nodeId, loomDoc, loomDir.toPath(), displayProps, flowEditSession);
        // Always true here, so every data source published through this endpoint asks for the
        // bridge.
        Boolean datasourceShouldUseBridge = true;
        // Create the live data source and append embedded credentials if necessary.
        DataSourceType datasource = this.adaptorFactory.create().publishLiveDataSource(
                convertAndPublishDatasourceRequest.getProjectLuid(),
                convertAndPublishDatasourceRequest.getProjectName(),
                convertAndPublishDatasourceRequest.getDatasourceName(),
                tdsFilePath,
                convertAndPublishDatasourceRequest.getDatasourceDescription(),
                datasourceShouldUseBridge, // Use bridge
                convertAndPublishDatasourceRequest.isEmbedConnectionCredential() ? prepareEmbedCredentialKeyChain(loomDoc, nodeId, flowEditSession) : null,
                convertAndPublishDatasourceRequest.getEmbedSavedCredentialInfo());
        // Only the name, content URL and id of the published data source are returned to the
        // caller.
        return new ConvertAndPublishDatasourceResponse(datasource.getName(), datasource.getContentUrl(), datasource.getId());
    }

    /**
     * Construct keychain map for embedded credential.
     *
     * NOTE: The keychain info is a list of ( connectionID, Map{...}) 
     *       where ConnectionID is the connection Id and Map is key,value pair of connection credential fields.
     *       If no saved credential exists for the connection, or the connection has no username, no keychain is returned.
     * 
     * @param loomDoc
     * @param nodeId
     * @param flowEditSession
     * @return the keychain, or null if there is nothing to embed
     */
    @VisibleForTesting
    List<Keychain> prepareEmbedCredentialKeyChain(LoomDoc loomDoc, String nodeId, FlowEditSession flowEditSession) {
        // nodeId must name an InputNode. An unknown id yields null, which fails the instanceof
        // check and throws IllegalArgumentException.
        Node inputNode = loomDoc.getAllNodes().get(nodeId);
        Preconditions.checkArgument(inputNode instanceof InputNode);

        // get the input connection id
        String inputNodeConnectionId = ((InputNode) inputNode).getConnectionId();
        // An id missing from getConnections is taken to belong to a QueryDataConnection, and its
        // base connection id is used in its place.
        if (loomDoc.getConnections().get(inputNodeConnectionId) == null) {
            // This is a query connection. Get the baseConnId
            inputNodeConnectionId = loomDoc.getDataConnections().get(inputNodeConnectionId).getBaseConnectionId();
        }
        // This final copy lets the filter lambda below capture the resolved id.
        final String baseConnectionId = inputNodeConnectionId;
       
        // get the input connection attribute (username) from maestro doc
        Map<String, String> inputConnAttrs = loomDoc.getConnections().get(baseConnectionId).getConnectionAttributes(loomDoc.getParameters());

        // get the saved credentials
        List<Keychain> fullKeychain = this.connectionService.getKeychain(flowEditSession);
        // A null saved keychain means there is nothing to embed.
        if (fullKeychain == null) {
            return null;
        }
        // Keeps only entries for the base connection that carry at least one attribute.
        List<Keychain> embedCredentialKeychain = fullKeychain.stream()
                .filter(keychainInfo -> keychainInfo.getConnectionID().equals(baseConnectionId) &&
                keychainInfo.getKeychainAttributes() != null &&
                !keychainInfo.getKeychainAttributes().isEmpty()
        ).collect(Collectors.toList());
        
        // The username from the document wins over the one stored in the keychain.
        String connectionUserName = inputConnAttrs.get("username");

        // building embed key chain
        // If embedCredentialKeychain has the credential, the username in maestro doc may have been changed,
        // so we update embedCredentialKeychain with the username from the maestro doc. Otherwise, the user still
        // sees the old username and publishes the data source using it
        if (embedCredentialKeychain.size() != 0 && connectionUserName != null) {
            // Attributes of the first match are copied into a new map, so the stored keychain
            // entry is not changed by the username override below.
            Map<String, String> newEmbedCredentialKeychainMap = new HashMap<String, String> ();
            newEmbedCredentialKeychainMap.putAll(embedCredentialKeychain.get(0).getKeychainAttributes());
            newEmbedCredentialKeychainMap.put("username", connectionUserName);
            List<Keychain> newEmbedCredentialKeychain = new ArrayList<Keychain>();
            newEmbedCredentialKeychain.add(new Keychain(embedCredentialKeychain.get(0).getConnectionID(), newEmbedCredentialKeychainMap));
            return newEmbedCredentialKeychain;
        } 
        // Reached when no saved credential matches or the document has no username. The caller
        // then publishes without embedded credentials.
        return null;        
    }
}
