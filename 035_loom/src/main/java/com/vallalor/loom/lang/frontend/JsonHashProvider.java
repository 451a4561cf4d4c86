/*
 * Computes SHA-256 digests, encoded as URL-safe Base64, that identify compiled nodes, physical
 * models, and node results with interactive filters and sorts applied. The caller pushes and pops
 * two stacks of digests around nested work: one for parameter scopes and one for container scopes.
 * Each new entry chains the digest on top of its stack, so it reflects every enclosing scope.
 * hashNode combines the current tops of both stacks with the node's filtered JSON, its connection
 * JSON for input nodes, its input hashes and whatever the compiler adds. A parameter scope must be
 * pushed before hashNode is called.
 */
package com.vallalor.loom.lang.frontend;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.google.common.collect.Lists;
import com.google.common.primitives.Bytes;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.InputAnalysisNode;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeEdge;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.PublishExtract;
import com.vallalor.loom.doc.fileformat.v2019_3_1.PublishDataRole;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.interactionOps.InteractionAndFilter;
import com.vallalor.loom.lang.interactionOps.InteractionExpressionFilter;
import com.vallalor.loom.lang.interactionOps.InteractionFilter;
import com.vallalor.loom.lang.interactionOps.InteractionNotFilter;
import com.vallalor.loom.lang.interactionOps.InteractionOrFilter;
import com.vallalor.loom.lang.interactionOps.InteractionSort;
import com.vallalor.loom.lang.operations.NodeCompiler;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class JsonHashProvider implements NodeHashProvider {
  /**
   * Four zero bytes written between chained digests, names and serialized values, so adjacent
   * pieces of digest input stay apart.
   */
  public static final byte[] SEPARATOR = {
    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
  };

  /**
   * Pushed in place of a digest when a parameter scope is empty and has no enclosing scope;
   * otherwise the enclosing digest is repeated. No serialization or digesting happens for that scope.
   */
  public static final byte[] EMPTY_PARAMS = {(byte) 0x03, (byte) 0x06, (byte) 0x08, (byte) 0x09};

  public static final Charset UTF8 = Charset.forName("utf-8");

  /**
   * Canonical class names tag each filter kind in the digest, so an AND and an OR over the same
   * operands feed different bytes. Renaming or moving these classes changes every hash that
   * includes a filter.
   */
  public static final byte[] AND_FILTER_OP = InteractionAndFilter.class.getCanonicalName().getBytes(UTF8);
  public static final byte[] OR_FILTER_OP = InteractionOrFilter.class.getCanonicalName().getBytes(UTF8);
  public static final byte[] NOT_FILTER_OP = InteractionNotFilter.class.getCanonicalName().getBytes(UTF8);
  public static final byte[] EXPRESSION_FILTER_OP = InteractionExpressionFilter.class.getCanonicalName().getBytes(UTF8);

  /**
   * Tags each sort entry the same way the filter constants tag filters.
   */
  public static final byte[] SORT_OP = InteractionSort.class.getCanonicalName().getBytes(UTF8);

  /**
   * Encodes a sort's direction, so ascending and descending sorts on one expression hash
   * differently.
   */
  public static final byte[] TRUE_BYTES = "True".getBytes(UTF8);
  public static final byte[] FALSE_BYTES = "False".getBytes(UTF8);

  /**
   * We have to do a bit of mixin hackery -- there is some information on these objects that exists
   * for our reference but should be stripped when the objects are hashed
   */

  @JsonFilter("excludeFromNodes")
  class FilterOutFromNodes {
    /**
     * Only the field names matter here: they match the Node properties to leave out, so a node's
     * name, description and outgoing edges do not feed its hash.
     */
    @JsonIgnore List<NodeEdge> nextNodes;
    @JsonIgnore String name;
    @JsonIgnore String description;
  }

  /**
   * Mixed into InputAnalysisNode so its selectedFields list is left out of the serialized bytes.
   */
  @JsonFilter("excludeSelectedFields")
  class FilterOutSelectedFields {
    @JsonIgnore String[] selectedFields;
  }

  /**
   * Mixed into PublishDataRole to leave its descriptive and server-location fields out of the
   * hash.
   */
  @JsonFilter("excludeDataRoleServerFields")
  class FilterOutDataRoleServerFields {
    @JsonIgnore String dataRoleDescription;
    @JsonIgnore String dataRoleName;
    @JsonIgnore String projectName;
    @JsonIgnore String serverUrl;
  }

  /**
   * Mixed into PublishExtract to leave its descriptive and server-location fields out of the hash.
   */
  @JsonFilter("excludeDatasourceServerFields")
  class FilterOutDatasourceServerFields {
    @JsonIgnore String datasourceDescription;
    @JsonIgnore String datasourceName;
    @JsonIgnore String projectName;
    @JsonIgnore String serverUrl;
  }

  /**
   * A copy, so the mixins and filter provider registered below stay local to hashing and
   * LoomLoader.OBJECT_MAPPER is left unchanged.
   */
  private static final ObjectMapper OBJECT_MAPPER = LoomLoader.OBJECT_MAPPER.copy();

  static {
    OBJECT_MAPPER.addMixIn(Node.class, FilterOutFromNodes.class);
    OBJECT_MAPPER.addMixIn(InputAnalysisNode.class, FilterOutSelectedFields.class);
    OBJECT_MAPPER.addMixIn(PublishDataRole.class, FilterOutDataRoleServerFields.class);
    OBJECT_MAPPER.addMixIn(PublishExtract.class, FilterOutDatasourceServerFields.class);

    String[] ignoreFieldNamesFromNode = {"name", "description", "nextNodes"};
    String[] ignoreDataRoleFieldNames = {"dataRoleDescription", "dataRoleName", "projectName", "serverUrl"};
    String[] ignoreDatasourceFieldNames = {"datasourceDescription", "datasourceName", "projectName", "serverUrl"};
    // Every @JsonFilter id used on a mixin needs an entry here, or Jackson fails when it
    // serializes that type. The excluded names repeat the @JsonIgnore fields above, so each
    // property is dropped by both mechanisms.
    SimpleFilterProvider filterProvider =
        new SimpleFilterProvider()
            .addFilter("excludeFromNodes", SimpleBeanPropertyFilter.serializeAllExcept(ignoreFieldNamesFromNode))
            .addFilter("excludeSelectedFields", SimpleBeanPropertyFilter.serializeAllExcept(new String[]{"selectedFields"}))
            .addFilter("excludeDataRoleServerFields", SimpleBeanPropertyFilter.serializeAllExcept(ignoreDataRoleFieldNames))
            .addFilter("excludeDatasourceServerFields", SimpleBeanPropertyFilter.serializeAllExcept(ignoreDatasourceFieldNames));
    OBJECT_MAPPER.setFilterProvider(filterProvider);
  }

  /**
   * A fresh digest per call, since MessageDigest carries state between update and digest. SHA-256
   * is required on every Java platform, so the catch is not expected to run.
   */
  public MessageDigest createMessageDigest() {
    try {
      return MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException noSuchAlg) {
      throw new RuntimeException(noSuchAlg);
    }
  }

  /**
   * Stack of parameter-scope digests whose top is the last element. hashNode reads the top without
   * checking for emptiness.
   */
  List<byte[]> parameterHashScope = Lists.newArrayList();
  /**
   * Stack of container-scope digests. It may be empty, in which case hashNode and
   * pushContainerScope skip it.
   */
  List<byte[]> containerScope = Lists.newArrayList();

  @Override
  public void pushParameterScope(ParameterScope parameterScope) {
    // An empty scope still pushes an entry, so each later pop stays paired with a push and nested
    // empty scopes leave node hashes unchanged.
    if (parameterScope.size() == 0) {
      parameterHashScope.add(parameterHashScope.isEmpty() ? EMPTY_PARAMS : parameterHashScope.get(parameterHashScope.size() - 1));
      return;
    }
    try {
      // Example: pushing non-empty scope A and then non-empty B leaves SHA-256(digest(A) +
      // SEPARATOR + json(B)) on top, so B's digest depends on A.
      byte[] bytes = OBJECT_MAPPER.writeValueAsBytes(parameterScope);
      MessageDigest messageDigest = createMessageDigest();
      if (!parameterHashScope.isEmpty()) {
        messageDigest.update(parameterHashScope.get(parameterHashScope.size() - 1));
        messageDigest.update(SEPARATOR);
      }
      messageDigest.update(bytes);
      parameterHashScope.add(messageDigest.digest());
      return;
    } catch (JsonProcessingException jsonExcption) {
      throw new RuntimeException(jsonExcption);
    }
  }

  @Override
  public void popParameterScope() {
    // Removes the top entry. On an empty stack ArrayList throws IndexOutOfBoundsException, so pops
    // must match earlier pushes.
    parameterHashScope.remove(parameterHashScope.size() - 1);
  }

  /**
   * New top = SHA-256 of parent digest and SEPARATOR (if any), then each input entry, then each
   * sorted input name followed by SEPARATOR.
   */
  @Override
  public void pushContainerScope(List<String> inputNames, Map<String, PrecompiledNodeAndNamespace> inputNodesAndNamespaces) {
    MessageDigest messageDigest = createMessageDigest();
    if (!containerScope.isEmpty()) {
      messageDigest.update(containerScope.get(containerScope.size() - 1));
      messageDigest.update(SEPARATOR);
    }
    addInputNodesToHash(messageDigest, inputNodesAndNamespaces);
    // Sorting makes the digest independent of list order, so ["b","a"] and ["a","b"] give the same
    // result. Duplicates are kept, so ["a","a"] differs from ["a"].
    String[] inputNamesArray = inputNames.toArray(new String[inputNames.size()]);
    Arrays.sort(inputNamesArray);
    for (int i = 0; i < inputNamesArray.length; i++) {
      messageDigest.update(inputNamesArray[i].getBytes());
      messageDigest.update(SEPARATOR);
    }
    byte[] hash = messageDigest.digest();
    containerScope.add(hash);
  }

  private void addInputNodesToHash(MessageDigest messageDigest,  Map<String, PrecompiledNodeAndNamespace>
      inputNodesAndNamespaces) {
    // Keys are sorted so map iteration order does not matter. Each entry adds SEPARATOR, name,
    // SEPARATOR, and the input's hash, which is its node hash followed by its namespace.
    String[] nodeNames = inputNodesAndNamespaces.keySet().toArray(new String[inputNodesAndNamespaces.size()]);
    Arrays.sort(nodeNames);
    for (int i = 0; i < nodeNames.length; i++) {
      messageDigest.update(SEPARATOR);
      messageDigest.update(nodeNames[i].getBytes());
      messageDigest.update(SEPARATOR);
      PrecompiledNodeAndNamespace precompiledNodeAndNamespace = inputNodesAndNamespaces.get(nodeNames[i]);
      messageDigest.update(precompiledNodeAndNamespace.getHash().getBytes());
    }
  }

  @Override
  public void popContainerScope() {
    containerScope.remove(containerScope.size() - 1);
  }

  @Override
  public String hashNode(Node node, Map<String, PrecompiledNodeAndNamespace> inputNodesAndNamespaces,
                         Map<String, DataConnection> connections, NodeCompiler compiler,
                         List<RunToSpecifier> runToSpecifiers) {
    try {
      // JSON with the mixin filters applied, so names, descriptions, edges and the server fields
      // above do not contribute.
      String valueString = OBJECT_MAPPER.writeValueAsString(node);
      byte[] bytes = valueString.getBytes();
      // For input nodes whose connection id is in the map, the connection's JSON is appended, so
      // editing that connection changes the hash. An unknown id adds nothing.
      if (node instanceof InputNode) {
        InputNode inputNode = (InputNode) node;
        String connectionId = inputNode.getConnectionId();
        if (connections.containsKey(connectionId)) {
          DataConnection conn = connections.get(connectionId);
          String connectionValueString = OBJECT_MAPPER.writeValueAsString(conn);
          byte[] connBytes = connectionValueString.getBytes();
          bytes = Bytes.concat(bytes, connBytes);
        }
      }

      MessageDigest messageDigest = createMessageDigest();
      // Throws IndexOutOfBoundsException if no parameter scope has been pushed.
      messageDigest.update(parameterHashScope.get(parameterHashScope.size() - 1));
      messageDigest.update(SEPARATOR);
      if (!containerScope.isEmpty()) {
        messageDigest.update(containerScope.get(containerScope.size() - 1));
        messageDigest.update(SEPARATOR);
      }
      // Input order is parameter digest, container digest, node bytes, input entries, then
      // compiler data. Reordering these steps changes every node hash.
      messageDigest.update(bytes);
      addInputNodesToHash(messageDigest, inputNodesAndNamespaces);
      // The compiler may write further bytes of its own into the same digest before it is
      // finished.
      compiler.updateHash(messageDigest, node, runToSpecifiers);
      byte[] hash = messageDigest.digest();
      // A 32-byte digest encodes to 44 URL-safe characters, the last being one '=' of padding.
      return Base64.getUrlEncoder().encodeToString(hash);
    } catch (JsonProcessingException jsonExcption) {
      throw new RuntimeException(jsonExcption);
    }
  }

  /**
   * Uses neither scope stack: the result depends only on the model's JSON under the same mixins.
   */
  public String hashPhysicalModel(PhysicalModel physicalModel) {
    try {
      String valueString = OBJECT_MAPPER.writeValueAsString(physicalModel);
      byte[] bytes = valueString.getBytes();
      MessageDigest messageDigest = createMessageDigest();
      messageDigest.update(bytes);
      byte[] hash = messageDigest.digest();
      return Base64.getUrlEncoder().encodeToString(hash);
    } catch (JsonProcessingException jsonExcption) {
      throw new RuntimeException(jsonExcption);
    }
  }


  @Override
  public String hashInteractiveOps(String originalHash, InteractionFilter filter, List<InteractionSort> sort) {
    // A null sort list and an empty one are treated the same.
    boolean hasSort = sort != null && !sort.isEmpty();
    if (filter == null && !hasSort) {
      // With no filter and no sort the node's hash is returned unchanged.
      return originalHash;
    }
    MessageDigest messageDigest = createMessageDigest();
    messageDigest.update(originalHash.getBytes(UTF8));
    if (filter != null) {
        addFilterToHash(filter, messageDigest);
    }
    if (hasSort) {
      addSortsToHash(sort, messageDigest);
    }
    byte[] hash = messageDigest.digest();
    return Base64.getUrlEncoder().encodeToString(hash);
  }

  /**
   * Each filter writes SEPARATOR, its class tag, then its payload. Compound filters recurse into
   * operands in list order, so AND(a,b) and AND(b,a) differ. Example: NOT(expression "x") adds
   * SEPARATOR, NOT tag, SEPARATOR, EXPRESSION tag, "x".
   */
  private void addFilterToHash(InteractionFilter filter, MessageDigest messageDigest) {
    messageDigest.update(SEPARATOR);
    if (filter instanceof InteractionExpressionFilter) {
      InteractionExpressionFilter expressionFilter = (InteractionExpressionFilter) filter;
      messageDigest.update(EXPRESSION_FILTER_OP);
      messageDigest.update(expressionFilter.expression.getBytes(UTF8));
    } else if (filter instanceof InteractionNotFilter) {
      InteractionNotFilter notFilter = (InteractionNotFilter) filter;
      messageDigest.update(NOT_FILTER_OP);
      addFilterToHash(notFilter.operand, messageDigest);
    } else if (filter instanceof InteractionOrFilter) {
      InteractionOrFilter orFilter = (InteractionOrFilter) filter;
      messageDigest.update(OR_FILTER_OP);
      addFiltersToHash(orFilter.filter, messageDigest);
    } else if (filter instanceof InteractionAndFilter) {
      InteractionAndFilter andFilter = (InteractionAndFilter) filter;
      messageDigest.update(AND_FILTER_OP);
      addFiltersToHash(andFilter.filter, messageDigest);
    }
  }

  private void addFiltersToHash(List<InteractionFilter> filters, MessageDigest messageDigest) {
    for (InteractionFilter filter : filters) {
      addFilterToHash(filter, messageDigest);
    }
  }

  private void addSortsToHash(List<InteractionSort> sorts, MessageDigest messageDigest) {
    for (InteractionSort sort: sorts) {
      addSortToHash(sort, messageDigest);
    }
  }

  /**
   * Each sort adds SEPARATOR, SORT tag, expression and "True" or "False". Sorts are visited in
   * list order, so the order of sort keys changes the hash.
   */
  private void addSortToHash(InteractionSort sort, MessageDigest messageDigest) {
      messageDigest.update(SEPARATOR);
      messageDigest.update(SORT_OP);
      messageDigest.update(sort.expression.getBytes(UTF8));
      messageDigest.update(sort.ascending ? TRUE_BYTES : FALSE_BYTES);
  }
}
