/*
 * Downgrades an UnpivotExtended node to the v1 Unpivot layout. The extended node holds one group
 * with a literal column (a name plus literal values) and columns of manual bindings. v1 holds one
 * expression per literal, each a list of bindings. createLiteralBindings makes the expressions,
 * createManualBindings appends the i-th manual binding of every column to expression i, and
 * canDowngrade must pass first.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.Unpivot;
import com.vallalor.loom.doc.fileformat.v1.UnpivotBinding;
import com.vallalor.loom.doc.fileformat.v1.UnpivotColumnBinding;
import com.vallalor.loom.doc.fileformat.v1.UnpivotExpression;
import com.vallalor.loom.doc.fileformat.v1.UnpivotGroup;
import com.vallalor.loom.doc.fileformat.v1.UnpivotLiteralBinding;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtended;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedColumn;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedGroup;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedManualBindings;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedWildcardInformation;

import java.util.ArrayList;
import java.util.List;

public class UnpivotExtendedV2018_3_4Migrator extends NodeMigrator {

  /**
   * Each literal becomes its own expression whose first and, for now, only binding is a literal
   * binding with that literal and the shared literal column name. For example, literals Q1 and Q2
   * under column Quarter give two expressions.
   */
  private List<UnpivotExpression> createLiteralBindings(UnpivotExtendedGroup unpivotExtendedGroup) {
    List<UnpivotExpression> unpivotExpressions = new ArrayList<>();
    for (StringParameter literalColumn : unpivotExtendedGroup.getLiteralColumn().getLiterals()) {
      List<UnpivotBinding> unpivotBindings = new ArrayList<>();
      UnpivotLiteralBinding unpivotBinding = new UnpivotLiteralBinding();
      unpivotBinding.setGroupName(literalColumn);
      unpivotBinding.setNewColumnName(unpivotExtendedGroup.getLiteralColumn().getLiteralColumnName());
      unpivotBindings.add(unpivotBinding);
      UnpivotExpression unpivotExpression = new UnpivotExpression();
      unpivotExpression.setBindings(unpivotBindings);
      unpivotExpressions.add(unpivotExpression);
    }

    return unpivotExpressions;
  }

  private void createManualBindings(UnpivotExtendedGroup unpivotExtendedGroup,
      List<UnpivotExpression> unpivotExpressions) {
    // Columns are visited in order, so in each expression the column bindings follow the literal
    // binding in column order; UnpivotV1Migrator maps them back to columns by that position when
    // upgrading.
    for (UnpivotExtendedColumn unpivotExtendedColumn : unpivotExtendedGroup.getUnpivotColumns()) {
      List<String> manualBindings =
          ((UnpivotExtendedManualBindings) unpivotExtendedColumn.getColumnInformation()).getManualBindings();

      for (int i = 0; i < manualBindings.size(); i++) {
        // Expression i must already exist, so a column with more manual bindings than there are
        // literals would throw here; canDowngrade rejects that case. A column with fewer bindings
        // leaves the later expressions without it.
        UnpivotExpression unpivotExpression = unpivotExpressions.get(i);
        List<UnpivotBinding> unpivotBindings = unpivotExpression.getBindings();

        UnpivotColumnBinding unpivotColumnBinding = new UnpivotColumnBinding();
        unpivotColumnBinding.setColumnName(new StringParameter(manualBindings.get(i)));
        unpivotColumnBinding.setNewColumnName(unpivotExtendedColumn.getUnpivotColumnName());
        unpivotBindings.add(unpivotColumnBinding);
      }
    }
  }

  private Unpivot downgradeUnpivotExtended(UnpivotExtended unpivotExtended) {
    Unpivot unpivot = new Unpivot();
    copyNodeInformation(unpivotExtended, unpivot);
    unpivot.setUsesSmartDefaults(unpivotExtended.getUsesSmartDefaults());
    // A missing group downgrades to an empty group list rather than a null one.
    if (unpivotExtended.getUnpivotGroup() == null) {
      unpivot.setUnpivotGroups(new ArrayList<>());
      return unpivot;
    }

    UnpivotExtendedGroup unpivotExtendedGroup = unpivotExtended.getUnpivotGroup();
    List<UnpivotExpression> unpivotExpressions = createLiteralBindings(unpivotExtendedGroup);
    createManualBindings(unpivotExtendedGroup, unpivotExpressions);

    // v1 allows several groups, but this output always holds exactly one.
    List<UnpivotGroup> unpivotGroups = new ArrayList<>();
    UnpivotGroup unpivotGroup = new UnpivotGroup();
    unpivotGroup.setExpressions(unpivotExpressions);
    unpivotGroups.add(unpivotGroup);
    unpivot.setUnpivotGroups(unpivotGroups);

    return unpivot;
  }

  @Override
  public NodeContent downgrade(NodeContent content) {
    check(content);
    UnpivotExtended unpivotExtended = (UnpivotExtended) content.getContent();
    return new NodeContent(downgradeUnpivotExtended(unpivotExtended));
  }

  /**
   * False if any column uses wildcard information, if columns differ in manual-binding count, or if
   * that count exceeds the number of literals.
   * True when there is no group or no columns.
   */
  @Override
  public boolean canDowngrade(NodeContent content) {
    check(content);
    UnpivotExtended unpivotExtended = (UnpivotExtended) content.getContent();

    if (unpivotExtended.getUnpivotGroup() != null) {
      UnpivotExtendedGroup unpivotExtendedGroup = unpivotExtended.getUnpivotGroup();
      // -1 marks that no column has been seen yet, and the first column's manual-binding count
      // becomes the value every later column must equal. For example, with literals [Q1, Q2],
      // columns with 2 and 2 bindings pass, 2 and 1 fail, and 3 and 3 fail because 3 exceeds 2.
      int currentCount = -1;
      for (UnpivotExtendedColumn unpivotExtendedColumn : unpivotExtendedGroup.getUnpivotColumns()) {
        if (unpivotExtendedColumn.getColumnInformation() instanceof UnpivotExtendedWildcardInformation) {
          return false;
        }

        // Only non-wildcard information reaches this point, and the cast treats it as manual
        // bindings.
        UnpivotExtendedManualBindings unpivotExtendedManualBindings =
            (UnpivotExtendedManualBindings) unpivotExtendedColumn.getColumnInformation();

        if (currentCount == -1) {
          currentCount = unpivotExtendedManualBindings.getManualBindings().size();
        }

        if (currentCount != unpivotExtendedManualBindings.getManualBindings().size()
            || currentCount > unpivotExtendedGroup.getLiteralColumn().getLiterals().size()) {
          return false;
        }
      }
    }

    return true;
  }

  @Override
  public void check(NodeContent content) {
    Preconditions.checkArgument((content.getContent() instanceof UnpivotExtended));
  }
}
