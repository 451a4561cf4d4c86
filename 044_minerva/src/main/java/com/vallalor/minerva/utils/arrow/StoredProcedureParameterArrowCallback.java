/*
 * Converts each Arrow row of parameter name, type and position into a StoredProcedureParameter,
 * appending to one list across all batches ArrowReader delivers.
 */
package com.vallalor.minerva.utils.arrow;

import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.minerva.utils.StoredProcedureParameter;

import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VectorSchemaRoot;

public class StoredProcedureParameterArrowCallback implements NextResultCallback<VectorSchemaRoot> {
    /**
     * Public and also returned by the getter, so both give the same mutable list.
     */
    public final List<StoredProcedureParameter> storedProc;

    public StoredProcedureParameterArrowCallback() {
        storedProc = new ArrayList<>();
    }

    public List<StoredProcedureParameter> getStoredProcedureParameters() {
        return storedProc;
    }

    @Override
    public void process(VectorSchemaRoot data) {
        FieldVector procParamName = data.getVector("PARAM_NAME");
        FieldVector procType = data.getVector("TYPE");
        FieldVector procPosition = data.getVector("POSITION");

        int rowCount = data.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            String name = ArrowReader.getString(procParamName, i);
            // TYPE and POSITION are read as 64-bit integers and boxed to Long; either column of
            // another type makes the cast in getBigInt throw.
            Long dataType = ArrowReader.getBigInt(procType, i);
            Long pos = ArrowReader.getBigInt(procPosition, i);
            storedProc.add(new StoredProcedureParameter(name, dataType, pos));
        }
    }
}
