/*
 * Checks that the PublishExtract nodes in a document name the same server host the current user is
 * signed in to. validate drops out quietly when the document, its LoomDoc or a usable
 * authentication context is missing, then walks all nodes; each PublishExtract's server URL is
 * resolved through the document parameters and compared with the external server host from the
 * auth info, and a mismatch or an unparsable URL throws PublishNodeServerNotMatched.
 */
package com.vallalor.loom.common.helpers;

import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.PublishExtract;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.exceptions.frontend.PublishNodeServerNotMatched;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.operationHelpers.ExternalUrlUtils;
import com.vallalor.loom.rest.authentication.AuthenticationUtils;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class MaestroDocumentValidator {
   private static final Logger logger = LoggerFactory.getLogger(MaestroDocumentValidator.class);

   /**
    * Used only to obtain the authentication context for each validate call.
    */
   private final VizportalAdaptorFactory vizportalAdaptorFactory;

   @Autowired
   public MaestroDocumentValidator(VizportalAdaptorFactory vizportalAdaptorFactory) {
      this.vizportalAdaptorFactory = vizportalAdaptorFactory;
   }

   public void validate(MaestroDocument maestroDoc) throws NodePropertyError {
      if (maestroDoc == null) {
         logger.debug("The Maestro Document is null, skipping validation.");
         return;
      }
      LoomDoc loomDoc = maestroDoc.getLoomDoc();
      if (loomDoc == null) {
         logger.debug("The Loom Document is null, skipping validation.");
         return;
      }

      // Failure to fetch authentication skips validation instead of failing the document.
      Optional<Authentication> authentication = getAuthentication();
      // An authentication without auth info is treated like no authentication.
      if (authentication.isEmpty() || authentication.get().getAuthInfo() == null) {
         logger.debug("No usable authentication context");
         return;
      }

      // The emptiness check uses getNodes, while the loop walks getAllNodes.
      if (!CollectionUtils.isEmpty(loomDoc.getNodes())) {
         validateNodes(loomDoc.getAllNodes().values(), loomDoc.getParameters(), authentication.get().getAuthInfo());
      }
   }

   private Optional<Authentication> getAuthentication() {
      try {
         return AuthenticationUtils.getAuthenticationFromAuthInfo(vizportalAdaptorFactory);
      } catch (VizportalApiException e) {
         logger.warn("Could not get authentication info for validation", e);
         return Optional.empty();
      }
   }

   private void validateNodes(Collection<Node> nodes, ParameterScope parameterScope,
                              VizportalAuthInfo vizportalAuthInfo) throws NodePropertyError {
      // The first failing node throws, so later nodes go unchecked.
      for (Node node : nodes) {
         if (node instanceof PublishExtract) {
            PublishExtract publishExtract = (PublishExtract) node;
            validatePublishExtractServerUrl(publishExtract, parameterScope, vizportalAuthInfo);
         }
      }
   }

   private void validatePublishExtractServerUrl(PublishExtract publishExtractNode, ParameterScope parameterScope,
                                                VizportalAuthInfo authInfo) throws PublishNodeServerNotMatched {
      // Parameters are substituted before comparing, so a URL held in a parameter is checked by
      // its current value.
      String nodeServerUrl = publishExtractNode.getServerUrl().getValue(parameterScope);
      // No URL means the node has nothing to compare, so it passes.
      if (nodeServerUrl == null || nodeServerUrl.isEmpty()) {
         logger.debug("PublishExtract node {} has no server URL, skipping validation.", publishExtractNode.getId());
         return;
      }

      try {
         // The host comparison itself is done by ExternalUrlUtils; only its boolean result and any
         // URISyntaxException are used here.
         boolean isServerUrlValid = ExternalUrlUtils.doesServerHostEqualNodeServerUrl(
             authInfo.getExternalServerHost(),
             nodeServerUrl);

         if (!isServerUrlValid) {
            // The hosts in this log message are parsed from the URLs, without DNS lookups. A URL
            // that doesn't parse lands in the catch below and reports the other error code.
            logger.error(
                "The PublishExtract node {} uses server host {}, but the current signed in server is {}",
                publishExtractNode.getId(),
                new URI(nodeServerUrl).getHost(),
                new URI(authInfo.getExternalServerHost()).getHost());
            // Mismatch and parse failure raise the same exception type with different error codes,
            // each pointing at the /serverUrl property and carrying the offending URL.
            throw new PublishNodeServerNotMatched(
                new TableauErrorCode(-1159245086),
                "/serverUrl",
                nodeServerUrl
            );
         }
      } catch (URISyntaxException e) {
         // A URL that cannot be parsed is reported as a mismatch too, so an unreadable server URL
         // never passes.
         logger.error("Failed to validate server URL for PublishExtract node {}: {}", publishExtractNode.getId(),
             e.getMessage());

         throw new PublishNodeServerNotMatched(
             new TableauErrorCode(1215131113),
             "/serverUrl",
             nodeServerUrl
         );
      }
   }
}
