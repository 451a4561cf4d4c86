/*
 * Checks that the 2018.3.4 unpivot migrator refuses to downgrade a group whose literal column
 * holds one literal, Q1, while its one unpivot column has two manual bindings, "Sales Q1" and
 * "Sales Q2". More bindings than literals is the case that cannot be expressed after the
 * downgrade.
 */
package com.vallalor.loom.doc.versioning.migrator;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtended;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedColumn;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedGroup;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedLiteralColumn;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtendedManualBindings;

import java.util.List;

import org.junit.jupiter.api.Test;

class UnpivotExtendedV2018_3_4MigratorTest {
    @Test
    void moreBindingsThanLiteralsCannotDowngrade() {
        UnpivotExtendedGroup group = new UnpivotExtendedGroup()
                .setLiteralColumn(new UnpivotExtendedLiteralColumn()
                        .setLiteralColumnName(new StringParameter("Quarter"))
                        .setLiterals(List.of(new StringParameter("Q1"))))
                .setUnpivotColumns(List.of(new UnpivotExtendedColumn()
                        .setUnpivotColumnName(new StringParameter("Sales"))
                        .setColumnInformation(new UnpivotExtendedManualBindings()
                                .setManualBindings(List.of("Sales Q1", "Sales Q2")))));

        assertFalse(new UnpivotExtendedV2018_3_4Migrator()
                .canDowngrade(new NodeContent(new UnpivotExtended().setUnpivotGroup(group))));
    }
}
