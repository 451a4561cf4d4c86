/*
 * Filling out a table union takes three steps. First, matchTables lists the connection's tables
 * and filters them by pattern and by the exclusion list. Second, each match becomes a generated
 * table node whose fields come from the same metadata provider. Third, the union's fields are
 * merged from those nodes and a table name field is appended. getMatches runs only the first step,
 * so the matched tables can be shown without fetching any fields. Both paths strip the local flow
 * file path attribute before they build the provider.
 */
package com.vallalor.loom.nodeLoaders;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.InputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadSql;
import com.vallalor.loom.doc.fileformat.v1.Relation;
import com.vallalor.loom.doc.fileformat.v1.SqlInputUnionInput;
import com.vallalor.loom.doc.fileformat.v2018_3_1.LoadSqlInputUnion;
import com.vallalor.minerva.utils.Table;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a union of database tables: the tables of the connection whose names match (or, not inclusive, don't match)
 * the union's table pattern, each loaded as a table input, and the union's fields with the table name field.
 */
public class LoadSqlInputUnionDefaultLoader extends LoadInputUnionDefaultLoader {

  @Override
  public Pair<Node, Map<String, NodeProperty>> fillOutDefaults(Node node, ParameterScope parameterScope,
                                                               FlowEditSession flowEditSession,
                                                               Map<String, String> connectionAttributes)
      throws LoomException {
    LoadSqlInputUnion union = (LoadSqlInputUnion) node;
    // A union that is already loaded is returned as it is: it needs fields and at least one
    // generated input. An empty or missing list of generated inputs forces a full reload, even
    // when the union has fields.
    if (union.getFields() != null && union.getGeneratedInputs() != null && !union.getGeneratedInputs().isEmpty()) {
      return Pair.of(union, ImmutableMap.of());
    }
    // The stripped attributes are computed once and reused, both for the provider and for every
    // generated table node.
    Map<String, String> attributes = DefaultLoaderUtils.stripLocalFlowFilePathAttribute(connectionAttributes);
    SimpleConnectionMetadataProvider metadataProvider =
        new SimpleConnectionMetadataProvider(union.getConnectionId(), attributes);
    List<String> matchedTables = matchTables(union, metadataProvider, parameterScope, flowEditSession);

    List<InputUnionInput> inputs = new ArrayList<>();
    for (String table : matchedTables) {
      Relation relation = new Relation();
      relation.setType(Relation.Type.Table);
      relation.setTable(new StringParameter(table));
      // Each generated node's id is the union's id, a slash and the table name. For example, union
      // u1 and table Orders give u1/Orders.
      LoadSql tableNode = DefaultLoaderUtils.createLoadSqlNode(union.getId() + "/" + table,
          union.getConnectionId(), attributes, relation);
      // The provider also returns keys, but only the fields are kept on the generated node, and
      // the union reports an empty property map.
      Pair<List<FieldParameter>, Map<String, NodeProperty>> fieldsAndKeys =
          metadataProvider.getFieldsAndKeys(tableNode, parameterScope, flowEditSession);
      tableNode.setFields(fieldsAndKeys.getLeft());
      inputs.add(new SqlInputUnionInput(tableNode, table));
    }

    // The previous fields are captured before they are overwritten, so that reserveChangedFields
    // can compare against them. On a first load they are null.
    List<FieldParameter> reservedFields = union.getFields();
    union.setGeneratedInputs(inputs);
    // Fields with the same name are merged, and a type conflict turns the field into a string. For
    // example, id as an int in one table and a string in another gives a single string field named
    // id. Each merged field gets its position in first-seen order.
    union.setFields(LoadFileInputUnionDefaultLoader.buildInputUnionFields(inputs));
    DefaultLoaderUtils.reserveChangedFields(union, parameterScope, reservedFields);
    List<FieldParameter> fields = new ArrayList<>(union.getFields());
    // The generator gets the names present after reserveChangedFields, so the new name is chosen
    // against the final field list.
    String tableNameField = com.vallalor.loom.utils.TableNameUtils.generateTableNameFieldName(
        fields.stream().map(f -> f.getName().getValue(parameterScope))
            .collect(java.util.stream.Collectors.toSet()));
    // The table name field is appended last, with a null ordinal unlike the merged fields, and is
    // marked as generated.
    fields.add(new FieldParameter(new StringParameter(tableNameField), new StringParameter("string"), null, null,
        null, true));
    union.setFields(fields);
    union.setTableNameField(tableNameField);
    return Pair.of(union, ImmutableMap.of());
  }

  /** Finds the tables the union matches and records them on the node. */
  @Override
  public Node getMatches(Node node, ParameterScope parameterScope, Map<String, String> connectionAttributes,
                         FlowEditSession flowEditSession) throws LoomException {
    LoadSqlInputUnion union = (LoadSqlInputUnion) node;
    matchTables(union, new SimpleConnectionMetadataProvider(union.getConnectionId(),
        DefaultLoaderUtils.stripLocalFlowFilePathAttribute(connectionAttributes)), parameterScope, flowEditSession);
    return union;
  }

  /**
   * The connection's tables whose names match (or, not inclusive, don't match) the union's table pattern, less the
   * excluded ones; recorded as the union's matched tables.
   */
  private static List<String> matchTables(LoadSqlInputUnion union, SimpleConnectionMetadataProvider metadataProvider,
                                          ParameterScope parameterScope, FlowEditSession flowEditSession)
      throws LoomException {
    List<Table> tables = metadataProvider.getListTables(union, flowEditSession, parameterScope);
    // A null or empty pattern becomes "*".
    String pattern = StringUtils.isEmpty(union.getTablePattern()) ? "*" : union.getTablePattern();
    // The pattern is inclusive unless its value in this scope is explicitly FALSE.
    boolean inclusive = union.getInclusiveTablePattern() == null
        || !Boolean.FALSE.equals(union.getInclusiveTablePattern().getValue(parameterScope));
    List<String> matchedTables = DefaultLoaderUtils.getMatchedTableNames(tables, pattern, inclusive, false,
        new HashMap<>());
    // Exclusions are applied after pattern matching. For example, pattern Sales* matching
    // Sales_east and Sales_old, with Sales_old excluded, leaves only Sales_east.
    if (union.getExcludedTables() != null) {
      matchedTables.removeAll(union.getExcludedTables());
    }
    // The list is stored on the node in both callers, which is how getMatches reports its result.
    union.setMatchedTables(matchedTables);
    return matchedTables;
  }
}
