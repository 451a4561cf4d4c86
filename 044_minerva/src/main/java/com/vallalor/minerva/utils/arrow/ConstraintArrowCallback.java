/*
 * Turns constraint rows from Arrow record batches into one Constraint object, sorting each row by
 * its CONSTRAINT_TYPES text into primary keys, unique constraints or foreign keys. ArrowReader
 * calls process once per batch, so rows from every batch build on the same Constraint, which
 * getConstraint hands out as the live object.
 */
package com.vallalor.minerva.utils.arrow;

import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.utils.Constraint;
import com.vallalor.minerva.utils.NextResultCallback;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VectorSchemaRoot;

public class ConstraintArrowCallback implements NextResultCallback<VectorSchemaRoot> {
    private final Constraint constraint;

    public ConstraintArrowCallback() {
        this.constraint = new Constraint();
    }

    public Constraint getConstraint() {
        return constraint;
    }

    @Override
    public void process(VectorSchemaRoot data) {
        FieldVector type = data.getVector("CONSTRAINT_TYPES");
        FieldVector name = data.getVector("CONSTRAINT_NAMES");
        FieldVector field = data.getVector("FIELD_NAMES");
        FieldVector primaryField = data.getVector("PRIMARY_FIELD_NAMES");
        FieldVector primaryTable = data.getVector("PRIMARY_TABLE_NAMES");

        int rowCount = data.getRowCount();

        for (int i = 0; i < rowCount; i++) {
            String sType = ArrowReader.getString(type, i);
            String fieldName = ArrowReader.getString(field, i);
            String constraintName = ArrowReader.getString(name, i);

            // The type match is exact and case-sensitive; a primary key keeps only the field name
            // and ignores the constraint name.
            if (sType.equals("PrimaryKey")) {
                constraint.primaryKeys.add(fieldName);
            } else if (sType.equals("UniqueConstraint")) {
                constraint.addConstraint(fieldName, constraintName);
            } else if (sType.equals("ForeignKey")) {
                // The two primary columns are read only for foreign keys, giving the referenced
                // field and table for this row.
                constraint.addForeignKey(fieldName, constraintName,
                        ArrowReader.getString(primaryField, i),
                        ArrowReader.getString(primaryTable, i));
            } else {
                // An unknown type stops the batch at this row; rows already handled stay in the
                // Constraint, and the unchecked exception passes out of readArrowBuffer past its
                // IOException handler.
                throw new MinervaRuntimeException(
                        "Unknown type of constraint",
                        new ServerStatusInfo(new TableauErrorCode(
                                -460534189),
                                TableauErrorSource.System,
                                TableauStatusCode.INTERNAL));
            }
        }
    }
}
