/*
 * Builds a read-only lookup, once at class initialization, from document feature group to the
 * migrator manager that handles it, and answers queries against it. The static initializer fills a
 * list through four registration helpers for nodes, node properties, connections and Maestro
 * documents. It then keys every listed manager by the group that manager reports.
 * getMigratorManager returns one manager for a given group, while
 * getRegisteredDocumentFeatureEntities gathers the feature entities of all mapped managers into
 * one list. All state is static and fixed once the class is initialized, so callers make no setup
 * call before using either method.
 */
package com.vallalor.loom.doc.versioning;

import com.vallalor.loom.doc.versioning.migrator.AddColumnMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.AggregateMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.BulkRenameColumnsMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.ChangeColumnTypeMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.ChangeSemanticRoleMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.ConditionalRemapMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.ContainerMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.CreateUniqueKeyMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.CustomFiscalYearCalcColumnMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.DisplaySettingsDocMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.DocumentFeatureEntity;
import com.vallalor.loom.doc.versioning.migrator.DummyMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.DuplicateColumnMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.ExtensibilityNodeMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.FederationStrategyMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.FilterOperationMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.FindAndReplaceValuesMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.FlowDocMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.ForeignKeyPerFieldMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.ForeignKeyPerNodeMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.GroupNodeMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.KeepOnlyColumnsMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.LoadCsvInputUnionMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.LoadCsvMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.LoadExcelInputUnionMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.LoadExcelMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.LoadSqlInputUnionMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.LoadSqlMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.LoadSqlProxyMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.LoadSqlWithVariablesMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.LoadStatInputUnionMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.MergeColumnsMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.MetadataDocMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.MigratorManager;
import com.vallalor.loom.doc.versioning.migrator.ModifyColumnMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.MultiRowCalcMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.NewRowsMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.OutputFieldMappingMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.OutputRefreshOptionsMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.PivotMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.PredictionMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.PrimaryKeyMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.PublishDataRoleMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.PublishExtractMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.QuickCalcColumnMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.QuickDateCalcColumnMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.QuickDateNameCalcColumnMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.RangeFilterMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.RefreshByOutputMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.RemapMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.RemoveColumnMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.RemoveColumnsMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.RemoveUniqueKeyMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.RenameColumnMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.RichDiscreteValueFilterMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.RichNullFilterMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.RichRangeFilterMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.RichRelativeDateFilterMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.RichWildcardFilterMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SimpleJoinMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SimpleUnionMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SortOperationMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SqlConnectionMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SuperAggregateMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SuperExtensibilityMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SuperJoinMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SuperNewRowsMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SuperPivotMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SuperPredictionMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SuperTransformMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SuperUnionMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.SuperUnpivotMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.UniquenessFilterMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.UnpivotMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.ValueFilterMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.WriteToCrmAnalyticsMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.WriteToCsvMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.WriteToDataCloudMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.WriteToDatabaseMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.WriteToExcelMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.WriteToHyperMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.WriteToJsonMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.WriteToTdeMigratorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MigratorManagerRegistry {
  /**
   * Keyed by the value each manager returns from getDocumentFeatureGroup. It is assigned only in
   * the static block, as an unmodifiable view, so put or remove calls on it throw
   * UnsupportedOperationException.
   */
  private static final Map<DocumentFeatureGroup, MigratorManager> registeredMigratorManagers;

  static {
    // Temporary list that holds managers in registration order; it exists only to build the map
    // below and is not kept.
    List<MigratorManager> migratorManagers = new ArrayList<>();
    // The helpers run in this order, and the order matters only when two managers report the same
    // group: the map keeps whichever of them was appended later.
    registerNodeMigratorManagers(migratorManagers);
    registerNodePropertyMigratorManagers(migratorManagers);
    registerConnectionMigratorManagers(migratorManagers);
    registerMaestroDocMigratorManagers(migratorManagers);

    // A plain HashMap, so its iteration order does not follow the registration order built up in
    // the list.
    Map<DocumentFeatureGroup, MigratorManager> migratorManagersMap = new HashMap<>();
    // put replaces any earlier value for an equal key without error, so a duplicate group drops
    // the earlier manager instead of failing class initialization. For example, if managers A and
    // then B both reported group G, only B would be reachable through getMigratorManager(G), and
    // A's entities would be absent from getRegisteredDocumentFeatureEntities.
    migratorManagers.stream().forEach(e -> migratorManagersMap.put(e.getDocumentFeatureGroup(), e));
    // Together, the final field and the unmodifiable wrapper keep the lookup fixed for the life of
    // the loaded class.
    registeredMigratorManagers = Collections.unmodifiableMap(migratorManagersMap);
  }

  /**
   * Flattens the feature entities of every mapped manager into one list. Managers replaced in the
   * map by a later manager with the same group contribute nothing.
   */
  public static List<DocumentFeatureEntity> getRegisteredDocumentFeatureEntities() {
    // A new mutable list is built on every call, so callers may add to or sort the result without
    // affecting the map.
    List<DocumentFeatureEntity> documentFeatureEntities = new ArrayList<DocumentFeatureEntity>();
    // Iterates the HashMap, so entities come out grouped by manager while the manager order
    // follows hash order, not registration order. Within one manager, addAll keeps the order in
    // which that manager's collection iterates.
    registeredMigratorManagers.entrySet().stream()
        .forEach(e -> documentFeatureEntities.addAll(e.getValue().getDocumentFeatureEntities()));

    // Empty only when no mapped manager returns any entities; the method never returns null.
    return documentFeatureEntities;
  }

  /**
   * Appends managers for node types to the caller's list. Like the other three helpers, it only
   * adds and never reads the list, so list position matters only for the group-collision rule
   * described in the static block.
   */
  private static void registerNodeMigratorManagers(List<MigratorManager> migratorManagers) {
    migratorManagers.add(new AddColumnMigratorManager());
    migratorManagers.add(new AggregateMigratorManager());
    migratorManagers.add(new BulkRenameColumnsMigratorManager());
    migratorManagers.add(new ChangeColumnTypeMigratorManager());
    migratorManagers.add(new ChangeSemanticRoleMigratorManager());
    migratorManagers.add(new ConditionalRemapMigratorManager());
    migratorManagers.add(new ContainerMigratorManager());
    migratorManagers.add(new CreateUniqueKeyMigratorManager());
    migratorManagers.add(new CustomFiscalYearCalcColumnMigratorManager());
    migratorManagers.add(new DuplicateColumnMigratorManager());
    migratorManagers.add(new ExtensibilityNodeMigratorManager());
    migratorManagers.add(new FilterOperationMigratorManager());
    migratorManagers.add(new FindAndReplaceValuesMigratorManager());
    migratorManagers.add(new GroupNodeMigratorManager());
    migratorManagers.add(new KeepOnlyColumnsMigratorManager());
    migratorManagers.add(new LoadCsvMigratorManager());
    migratorManagers.add(new LoadCsvInputUnionMigratorManager());
    migratorManagers.add(new LoadExcelMigratorManager());
    migratorManagers.add(new LoadExcelInputUnionMigratorManager());
    migratorManagers.add(new LoadSqlMigratorManager());
    migratorManagers.add(new LoadSqlInputUnionMigratorManager());
    migratorManagers.add(new LoadSqlProxyMigratorManager());
    migratorManagers.add(new LoadStatInputUnionMigratorManager());
    migratorManagers.add(new LoadSqlWithVariablesMigratorManager());
    migratorManagers.add(new MergeColumnsMigratorManager());
    migratorManagers.add(new ModifyColumnMigratorManager());
    migratorManagers.add(new MultiRowCalcMigratorManager());
    migratorManagers.add(new NewRowsMigratorManager());
    migratorManagers.add(new OutputRefreshOptionsMigratorManager());
    migratorManagers.add(new FederationStrategyMigratorManager());
    migratorManagers.add(new PivotMigratorManager());
    migratorManagers.add(new PredictionMigratorManager());
    migratorManagers.add(new PublishDataRoleMigratorManager());
    migratorManagers.add(new PublishExtractMigratorManager());
    migratorManagers.add(new QuickCalcColumnMigratorManager());
    migratorManagers.add(new QuickDateCalcColumnMigratorManager());
    migratorManagers.add(new QuickDateNameCalcColumnMigratorManager());
    migratorManagers.add(new RangeFilterMigratorManager());
    migratorManagers.add(new RefreshByOutputMigratorManager());
    migratorManagers.add(new RemapMigratorManager());
    migratorManagers.add(new RemoveColumnMigratorManager());
    migratorManagers.add(new RemoveColumnsMigratorManager());
    migratorManagers.add(new RemoveUniqueKeyMigratorManager());
    migratorManagers.add(new RenameColumnMigratorManager());
    migratorManagers.add(new RichDiscreteValueFilterMigratorManager());
    migratorManagers.add(new RichNullFilterMigratorManager());
    migratorManagers.add(new RichWildcardFilterMigratorManager());
    migratorManagers.add(new RichRangeFilterMigratorManager());
    migratorManagers.add(new RichRelativeDateFilterMigratorManager());
    migratorManagers.add(new SimpleJoinMigratorManager());
    migratorManagers.add(new SimpleUnionMigratorManager());
    migratorManagers.add(new SuperAggregateMigratorManager());
    migratorManagers.add(new SuperExtensibilityMigratorManager());
    migratorManagers.add(new SuperJoinMigratorManager());
    migratorManagers.add(new SuperNewRowsMigratorManager());
    migratorManagers.add(new SuperPivotMigratorManager());
    migratorManagers.add(new SuperPredictionMigratorManager());
    migratorManagers.add(new SuperTransformMigratorManager());
    migratorManagers.add(new SuperUnionMigratorManager());
    migratorManagers.add(new SuperUnpivotMigratorManager());
    migratorManagers.add(new SortOperationMigratorManager());
    migratorManagers.add(new UnpivotMigratorManager());
    migratorManagers.add(new UniquenessFilterMigratorManager());
    migratorManagers.add(new ValueFilterMigratorManager());
    migratorManagers.add(new WriteToCsvMigratorManager());
    migratorManagers.add(new WriteToHyperMigratorManager());
    migratorManagers.add(new WriteToJsonMigratorManager());
    migratorManagers.add(new WriteToCrmAnalyticsMigratorManager());
    migratorManagers.add(new WriteToDataCloudMigratorManager());
    migratorManagers.add(new WriteToTdeMigratorManager());
    migratorManagers.add(new WriteToDatabaseMigratorManager());
    migratorManagers.add(new WriteToExcelMigratorManager());
    migratorManagers.add(new DummyMigratorManager());
  }

  /**
   * Appended after all node managers, so if a node-property manager shared a group with a node
   * manager, the node-property manager would win.
   */
  private static void registerNodePropertyMigratorManagers(List<MigratorManager> migratorManagers) {
    migratorManagers.add(new PrimaryKeyMigratorManager());
    migratorManagers.add(new ForeignKeyPerFieldMigratorManager());
    migratorManagers.add(new ForeignKeyPerNodeMigratorManager());
    migratorManagers.add(new OutputFieldMappingMigratorManager());
  }

  /**
   * Appended after both the node and node-property managers; it currently adds a single manager.
   */
  private static void registerConnectionMigratorManagers(List<MigratorManager> migratorManagers) {
    migratorManagers.add(new SqlConnectionMigratorManager());
  }

  /**
   * Appended last of all, so these managers take precedence over any earlier entry with the same
   * group.
   */
  private static void registerMaestroDocMigratorManagers(List<MigratorManager> migratorManagers) {
    migratorManagers.add(new DisplaySettingsDocMigratorManager());
    migratorManagers.add(new MetadataDocMigratorManager());
    migratorManagers.add(new FlowDocMigratorManager());
  }

  /**
   * Returns the manager registered for featureGroup. The assertion below is evaluated only when
   * the JVM runs with assertions enabled (-ea); without it, an unregistered group yields null from
   * Map.get.
   */
  public static MigratorManager getMigratorManager(DocumentFeatureGroup featureGroup) {
    // With assertions enabled, an unregistered group fails here with an AssertionError before the
    // lookup is reached.
    assert registeredMigratorManagers.containsKey(featureGroup);

    // With assertions disabled, an unregistered group returns null here rather than throwing an
    // exception.
    return registeredMigratorManagers.get(featureGroup);
  }
}
