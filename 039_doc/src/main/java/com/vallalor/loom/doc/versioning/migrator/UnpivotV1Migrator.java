/*
 * Upgrades a v1 Unpivot node to UnpivotExtended, reading only the first unpivot group. Each
 * expression must start with a literal binding followed by column bindings. The literal bindings
 * become one literal column, and the k-th column binding of every expression is collected into the
 * k-th extended column's manual bindings. A missing or empty group yields a null extended group.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.Unpivot;
import com.vallalor.loom.doc.fileformat.v1.UnpivotColumnBinding;
import com.vallalor.loom.doc.fileformat.v1.UnpivotExpression;
import com.vallalor.loom.doc.fileformat.v1.UnpivotLiteralBinding;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtended;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedColumn;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedGroup;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedLiteralColumn;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedManualBindings;

import java.util.ArrayList;
import java.util.List;

public class UnpivotV1Migrator extends NodeMigrator {

  /**
   * The literal column's name comes only from the first expression's first binding; later
   * expressions contribute just their literal values, cast as UnpivotLiteralBinding. For example,
   * expressions starting with Q1→Quarter and Q2→Quarter give the name Quarter and literals [Q1,
   * Q2].
   */
  private UnpivotExtendedLiteralColumn createLiteralColumn(List<UnpivotExpression> unpivotExpressions) {
    UnpivotExtendedLiteralColumn unpivotExtendedLiteralColumn = new UnpivotExtendedLiteralColumn();
    unpivotExtendedLiteralColumn.setLiteralColumnName(unpivotExpressions.get(0).getBindings().get(0).getNewColumnName());
    List<StringParameter> literalColumnNames = new ArrayList<>();
    for (UnpivotExpression unpivotExpression : unpivotExpressions) {
      UnpivotLiteralBinding unpivotLiteralBinding =
          (UnpivotLiteralBinding) unpivotExpression.getBindings().get(0);

      literalColumnNames.add(unpivotLiteralBinding.getGroupName());
    }
    unpivotExtendedLiteralColumn.setLiterals(literalColumnNames);
    return unpivotExtendedLiteralColumn;
  }

  private List<UnpivotExtendedColumn> createUnpivotExtendedColumns(List<UnpivotExpression> unpivotExpressions) {
    List<UnpivotExtendedColumn> unpivotExtendedColumns = new ArrayList<>();
    for (int i = 0; i < unpivotExpressions.size(); i++) {
      UnpivotExpression unpivotExpression = unpivotExpressions.get(i);
      for (int k = 0; k < unpivotExpression.getBindings().size(); k++) {
        // The first binding is the literal binding
        if (k == 0) {
          continue;
        }

        UnpivotColumnBinding unpivotColumnBinding =
            (UnpivotColumnBinding) unpivotExpression.getBindings().get(k);
        // The first expression fixes the set of columns: one extended column per column binding,
        // named by that binding's new column name.
        if (i == 0) {
          UnpivotExtendedColumn unpivotExtendedColumn = new UnpivotExtendedColumn();
          unpivotExtendedColumn.setUnpivotColumnName(unpivotColumnBinding.getNewColumnName());
          UnpivotExtendedManualBindings unpivotExtendedManualBindings = new UnpivotExtendedManualBindings();
          List<String> bindings = new ArrayList<>();
          // The StringParameter is resolved to a plain string with a newly created ParameterScope,
          // because manual bindings are stored as strings.
          bindings.add(unpivotColumnBinding.getColumnName().getValue(new ParameterScope()));
          unpivotExtendedManualBindings.setManualBindings(bindings);
          unpivotExtendedColumn.setColumnInformation(unpivotExtendedManualBindings);
          unpivotExtendedColumns.add(unpivotExtendedColumn);
        } else {
          // Binding k maps to column k-1 because index 0 holds the literal, so no later expression
          // may have more bindings than the first. Example: E0 [Q1, a1→A, b1→B] and E1 [Q2, a2→A,
          // b2→B] give A=[a1, a2] and B=[b1, b2].
          UnpivotExtendedColumn unpivotExtendedColumn = unpivotExtendedColumns.get(k - 1);
          UnpivotExtendedManualBindings unpivotExtendedManualBindings =
              (UnpivotExtendedManualBindings) unpivotExtendedColumn.getColumnInformation();

          List<String> bindings = unpivotExtendedManualBindings.getManualBindings();
          bindings.add(unpivotColumnBinding.getColumnName().getValue(new ParameterScope()));
        }
      }
    }

    return unpivotExtendedColumns;
  }

  private UnpivotExtended upgradeUnpivotNode(Unpivot unpivot) {
    UnpivotExtended unpivotExtended = new UnpivotExtended();
    copyNodeInformation(unpivot, unpivotExtended);
    unpivotExtended.setUsesSmartDefaults(unpivot.getUsesSmartDefaults());
    unpivotExtended.setUnpivotGroup(null);

    // A null group list, an empty one or a null first group all give an extended node with no
    // group, which downgrades back to an empty group list.
    if (unpivot.getUnpivotGroups() == null ||
        unpivot.getUnpivotGroups().size() == 0 ||
        unpivot.getUnpivotGroups().get(0) == null) {
      unpivotExtended.setUnpivotGroup(null);
      return unpivotExtended;
    }

    List<UnpivotExpression> unpivotExpressions = unpivot.getUnpivotGroups().get(0).getExpressions();
    // This check comes before createLiteralColumn, which reads element 0 and would fail on an
    // empty list.
    if (unpivotExpressions.size() == 0) {
      unpivotExtended.setUnpivotGroup(null);
      return unpivotExtended;
    }

    UnpivotExtendedLiteralColumn unpivotExtendedLiteralColumn = createLiteralColumn(unpivotExpressions);
    List<UnpivotExtendedColumn> unpivotExtendedColumns = createUnpivotExtendedColumns(unpivotExpressions);
    UnpivotExtendedGroup unpivotExtendedGroup = new UnpivotExtendedGroup();
    unpivotExtendedGroup.setLiteralColumn(unpivotExtendedLiteralColumn);
    unpivotExtendedGroup.setUnpivotColumns(unpivotExtendedColumns);
    unpivotExtended.setUnpivotGroup(unpivotExtendedGroup);

    return unpivotExtended;
  }

  @Override
  public NodeContent upgrade(NodeContent content) {
    check(content);
    Unpivot unpivot = (Unpivot) content.getContent();
    return new NodeContent(upgradeUnpivotNode(unpivot));
  }

  @Override
  public void check(NodeContent content) {
    assert (content.getContent() instanceof Unpivot);
  }

}
