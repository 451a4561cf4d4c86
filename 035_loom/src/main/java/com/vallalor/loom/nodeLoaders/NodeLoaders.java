/*
 * Maps each concrete node class to a loader instance and routes load, loadWithKeys and refresh to
 * the loader registered for the node's exact runtime class. The class is an exact map key, so a
 * subclass of a registered type is not found, and getLoader throws IllegalArgumentException for
 * any class that is not a key. Older and newer versioned classes of the same node kind map to
 * separate instances of the same loader type. refresh reaches a loader only for LoadInputUnion
 * nodes and otherwise returns the node unchanged.
 */
package com.vallalor.loom.nodeLoaders;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadSql;
import com.vallalor.loom.doc.fileformat.v2018_3_1.LoadSqlInputUnion;
import com.vallalor.loom.doc.fileformat.v2018_3_1.LoadSqlInputUnionAnalysis;
import com.vallalor.loom.doc.fileformat.v2019_3_1.LoadSqlProxy;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnionAnalysis;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnionAnalysis;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadStatInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadStatInputUnionAnalysis;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Each map entry builds its own loader instance. For example, the v2019_4_2 and v2022_2_1
 * LoadStatInputUnion classes get distinct LoadStatInputUnionDefaultLoader objects, so the
 * synchronized fill methods of one do not block the other.
 */
public class NodeLoaders {

  // @formatter:off
  private static final ImmutableMap<Class, Loader> LOADER_MAP =
      ImmutableMap.<Class, Loader>builder()
      .put(com.vallalor.loom.doc.fileformat.v1.LoadCsv.class, new LoadCsvDefaultLoader())
      .put(LoadCsv.class, new LoadCsvDefaultLoader())
      .put(com.vallalor.loom.doc.fileformat.v1.LoadExcel.class, new LoadExcelDefaultLoader())
      .put(LoadExcel.class, new LoadExcelDefaultLoader())
      .put(LoadSql.class, new LoadSqlDefaultLoader())
      .put(com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion.class, new LoadCsvInputUnionDefaultLoader())
      .put(LoadCsvInputUnion.class, new LoadCsvInputUnionDefaultLoader())
      .put(com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnionAnalysis.class, new LoadCsvInputUnionDefaultLoader())
      .put(LoadCsvInputUnionAnalysis.class, new LoadCsvInputUnionDefaultLoader())
      .put(com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion.class, new LoadExcelInputUnionDefaultLoader())
      .put(LoadExcelInputUnion.class, new LoadExcelInputUnionDefaultLoader())
      .put(com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnionAnalysis.class, new LoadExcelInputUnionDefaultLoader())
      .put(LoadExcelInputUnionAnalysis.class, new LoadExcelInputUnionDefaultLoader())
      .put(LoadSqlInputUnion.class, new LoadSqlInputUnionDefaultLoader())
      .put(LoadSqlInputUnionAnalysis.class, new LoadSqlInputUnionDefaultLoader())
      .put(com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnion.class, new LoadStatInputUnionDefaultLoader())
      .put(LoadStatInputUnion.class, new LoadStatInputUnionDefaultLoader())
      .put(com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnionAnalysis.class, new LoadStatInputUnionDefaultLoader())
      .put(LoadStatInputUnionAnalysis.class, new LoadStatInputUnionDefaultLoader())
      .put(LoadSqlProxy.class, new LoadSqlProxyDefaultLoader())
      .build();

  // @formatter:on

  public static Loader getLoader(Class nodeClass) {
    // Lookup by exact class; a class absent from the map throws IllegalArgumentException before
    // get is reached.
    Preconditions.checkArgument(LOADER_MAP.containsKey(nodeClass));
    return LOADER_MAP.get(nodeClass);
  }

  public static Node load(
      Node node,
      ParameterScope parameterScope,
      FlowEditSession flowEditSession,
      Map<String, String> connectionAttributes)
      throws LoomException {
    // Dispatches on node.getClass(), so the node's runtime class itself must be a map key.
    return getLoader(node.getClass()).load(node, parameterScope, flowEditSession, connectionAttributes);
  }

  /**
   * This method loads the node and also returns keys for the node if keys can be found.
   * Keys are identifiers of a table which identify every row uniquely.
   */
  public static Pair<Node, Map<String, NodeProperty>> loadWithKeys(
      Node node,
      ParameterScope parameterScope,
      FlowEditSession flowEditSession,
      Map<String, String> connectionAttributes)
      throws LoomException {
    // Routed the same way as load, through the exact runtime class.
    return getLoader(node.getClass()).loadWithKeys(node, parameterScope, flowEditSession, connectionAttributes);
  }

  public static Node refresh(
      Node node,
      Map<String, String> attrsFromConnection,
      String flowFilePath,
      FlowEditSession flowEditSession)
      throws LoomException {
    // Any node that is not a v1 LoadInputUnion instance is returned as given, without looking up a
    // loader.
    if (!(node instanceof LoadInputUnion)) {
      return node;
    }

    // A null or empty flowFilePath leaves the map alone. Otherwise the caller's map is modified in
    // place, so it must be mutable. The stat loader's fill-out removes this attribute with
    // stripLocalFlowFilePathAttribute before its cache lookups.
    if (StringUtils.isNotEmpty(flowFilePath)) {
      attrsFromConnection.put(LoomFileUtils.LOCAL_FLOW_FILE_PATH_ATTR, flowFilePath);
    }

    // Refresh always runs with ParameterScope.EMPTY, so no flow parameters reach the loader.
    return getLoader(node.getClass())
        .refresh(node, ParameterScope.EMPTY, flowEditSession, attrsFromConnection);
  }
}
