/*
 * Scrubs connection attributes throughout a Loom document in place. The public entry points narrow
 * a MaestroDocument down to its LoomDoc, then send its connections and data connections through
 * the per-connection sanitizer and its nodes through a breadth-first walk. Each attribute map is
 * resolved against the document's parameters, or against an empty scope when resolution is
 * skipped, passed to SensitiveInfoSanitizer and NetworkPathHelper, and written back to its owner.
 * Null inputs are logged and skipped.
 */
package com.vallalor.loom.common.helpers;

import com.vallalor.loom.common.security.SensitiveInfoSanitizer;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.SuperNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase;
import com.vallalor.loom.doc.fileformat.v2023_2_1.QueryDataConnection;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.nativeapi.presmodels.ConnectionParamsPresModel;
import com.vallalor.loom.utils.NetworkPathHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class MaestroDocumentSanitizer {
   private static final Logger logger = LoggerFactory.getLogger(MaestroDocumentSanitizer.class);

   public static void sanitize(MaestroDocument maestroDoc, boolean skipParameterResolution) {
      if (maestroDoc == null) {
         logger.debug("The Maestro Document is null, skipping.");
         return;
      }

      // The getter result may be null; the LoomDoc overload handles that.
      sanitize(maestroDoc.getLoomDoc(), skipParameterResolution);
   }

   public static void sanitize(LoomDoc loomDoc) {
      // Defaults to resolving parameters against the document's scope.
      sanitize(loomDoc, false);
   }

   public static void sanitize(LoomDoc loomDoc, boolean skipParameterResolution) {
      if (loomDoc == null) {
         logger.debug("The Loom Document is null, skipping.");
         return;
      }

      // Both connection maps go through the same DataConnection overload, so each entry must be
      // one of its two supported types.
      if (!CollectionUtils.isEmpty(loomDoc.getConnections())) {
         loomDoc
             .getConnections()
             .values()
             .forEach(connection -> sanitize(connection, loomDoc.getParameters(), skipParameterResolution));
      }

      if (!CollectionUtils.isEmpty(loomDoc.getDataConnections())) {
         loomDoc
             .getDataConnections()
             .values()
             .forEach(dataConnection -> sanitize(dataConnection, loomDoc.getParameters(), skipParameterResolution));
      }

      if (!CollectionUtils.isEmpty(loomDoc.getNodes())) {
         sanitize(loomDoc.getNodes().values(), loomDoc.getParameters(), skipParameterResolution);
      }
   }

   public static void sanitize(ConnectionParamsPresModel connectionParams) {
      if (connectionParams == null) {
         logger.debug("The Connection Params are null, skipping.");
         return;
      }

      // Each map is replaced by a new map; a null or empty one becomes an empty map rather than
      // staying null.
      connectionParams.connectorAttributes = sanitize(connectionParams.connectorAttributes);
      connectionParams.oAuthAttributes = sanitize(connectionParams.oAuthAttributes);
      connectionParams.wDCAttributes = sanitize(connectionParams.wDCAttributes);
   }

   public static void sanitize(DataConnection dataConnection, ParameterScope parameterScope, boolean skipParameterResolution) {
      if (dataConnection == null) {
         logger.debug("The Connection is null, skipping.");
         return;
      }

      // Attributes are read resolved against either ParameterScope.EMPTY or the given scope,
      // sanitized, then written back through the setter that type offers.
      if(dataConnection instanceof SqlConnection connection) {
         Map<String, String> connectionAttributesToSanitize = skipParameterResolution
             ? dataConnection.getConnectionAttributes(ParameterScope.EMPTY)
             : dataConnection.getConnectionAttributes(parameterScope);

         connection.setConnectionAttributes(sanitize(connectionAttributesToSanitize));
      } else if(dataConnection instanceof QueryDataConnection queryDataConnection) {
         Map<String, String> connectionAttributesToSanitize = skipParameterResolution
             ? queryDataConnection.getConnectionAttributes(ParameterScope.EMPTY)
             : queryDataConnection.getConnectionAttributes(parameterScope);

         queryDataConnection.setModifiedConnectionAttributes(sanitize(connectionAttributesToSanitize));
      } else {
         // Any other type throws, aborting the document walk; connections and nodes handled before
         // it stay sanitized.
         throw new NotImplementedException("Data Connection class type not supported: " + dataConnection.getClass());
      }
   }

   public static void sanitize(Node node, ParameterScope parameterScope) {
      if (node == null) {
         logger.debug("The Node is null, skipping.");
         return;
      }

      // A single node is run through the same walk, so its nested nodes are reached too; parameter
      // resolution always uses the given scope.
      Collection<Node> nodes = new ArrayList<>(Arrays.asList(node));

      sanitize(nodes, parameterScope, false);
   }

   public static HashMap<String, String> sanitize(Map<String, String> connectionAttrs) {
      // Null or empty input returns a fresh empty map, so callers can always assign the result.
      if (CollectionUtils.isEmpty(connectionAttrs)) {
         logger.info("The Connection attributes are empty, skipping.");
         return new HashMap<>();
      }

      // Called for its effect on the passed map; its return value is not used, and the result
      // comes from the path translation.
      SensitiveInfoSanitizer.sanitizeConnectionAttributes(connectionAttrs);

      return NetworkPathHelper.translateLinuxNetworkPaths(connectionAttrs);
   }

   // Uses BFS to traverse node tree
   private static void sanitize(Collection<Node> nodes, ParameterScope parameterScope, boolean skipParameterResolution) {
      if (CollectionUtils.isEmpty(nodes)) {
         logger.debug("The Collection of Nodes is empty, skipping.");
         return;
      }

      // Copying into a LinkedList leaves the caller's collection unchanged while the queue is
      // consumed.
      Queue<Node> nodeQueue = new LinkedList<Node>(nodes);

      // The queue starts with the given nodes and grows as nested nodes are found, so the loop
      // ends once every reachable node has been polled.
      while (nodeQueue.size() > 0) {
         Node node = nodeQueue.poll();

         if (node == null) {
            logger.debug("Node is null, skipping.");
            continue;
         }

         // The branches are exclusive: containers and super nodes only contribute their children,
         // so their own attributes are not touched.
         if (node instanceof Container) {
            Container containerNode = (Container) node;
            if (
                containerNode.getLoomContainer() != null
                    && !CollectionUtils.isEmpty(containerNode.getLoomContainer().getNodes())
            ) {
               containerNode.getLoomContainer().getNodes().values().forEach(innerNode -> nodeQueue.add(innerNode));
            }
         } else if (node instanceof SuperNode) {
            SuperNode<?> superNode = (SuperNode<?>) node;

            if (!CollectionUtils.isEmpty(superNode.getBeforeActionAnnotations())) {
               superNode
                   .getBeforeActionAnnotations()
                   .forEach(beforeAnnotation -> nodeQueue.add(beforeAnnotation.getAnnotationNode()));
            }

            if (!CollectionUtils.isEmpty(superNode.getAfterActionAnnotations())) {
               superNode
                   .getAfterActionAnnotations()
                   .forEach(afterAnnotation -> nodeQueue.add(afterAnnotation.getAnnotationNode()));
            }
         } else if (node instanceof InputNode) {
            InputNode<?> inputNode = (InputNode<?>) node;

            // Input node attributes are replaced with a sanitized copy; for a LoadInputUnion its
            // generated inputs are then queued.
            inputNode.setConnectionAttributes(
                sanitize(skipParameterResolution
                    ? inputNode.getConnectionAttributes(ParameterScope.EMPTY)
                    : inputNode.getConnectionAttributes(parameterScope))
            );

            if (
                node instanceof LoadInputUnion
                    && !CollectionUtils.isEmpty(((LoadInputUnion<?>) inputNode).getGeneratedInputs())
            ) {
               ((LoadInputUnion<?>) inputNode)
                   .getGeneratedInputs()
                   .forEach(generatedInput -> nodeQueue.add(generatedInput.inputNode));
            }
         } else if (node instanceof OutputNode) {
            // Output path translation always receives the given scope, whatever
            // skipParameterResolution says; only WriteToDatabase nodes also get their attributes
            // sanitized.
            NetworkPathHelper.translateLinuxOutputNetworkPaths(node, parameterScope);

            if (node instanceof WriteToDatabase) {
               WriteToDatabase writeToDatabaseNode = (WriteToDatabase) node;
               writeToDatabaseNode.setAttributes(
                   sanitize(skipParameterResolution
                       ? writeToDatabaseNode.getAttributes(ParameterScope.EMPTY)
                       : writeToDatabaseNode.getAttributes(parameterScope))
               );
            }
         }
      }
   }
}
