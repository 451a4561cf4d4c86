/*
 * Builds a list of Function descriptions from Arrow record batches, one per row, adding to the
 * same list on every process call from ArrowReader. The forHyperFunctions flag, fixed at
 * construction, decides whether two extra columns, GROUP_NAME and IS_VAR_ARGS, are read and which
 * Function constructor is used, so every batch for one instance must carry the same column set.
 */
package com.vallalor.minerva.utils.arrow;

import com.vallalor.minerva.utils.Function;
import com.vallalor.minerva.utils.NextResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VectorSchemaRoot;

public class FunctionArrowCallback implements NextResultCallback<VectorSchemaRoot> {
    private final List<Function> functions;
    /**
     * Unboxed by both if checks in process, so it must be non-null.
     */
    private Boolean forHyperFunctions;

    public FunctionArrowCallback(Boolean forHyperFunctions) {
        this.forHyperFunctions = forHyperFunctions;
        functions = new ArrayList<>();
    }

    public List<Function> getFunctions() {
        return functions;
    }

    @Override
    public void process(VectorSchemaRoot data) {
        FieldVector name = data.getVector("FUNCTION_NAME");
        FieldVector agg = data.getVector("IS_AGGREGATE");
        FieldVector calc = data.getVector("IS_TABLE_CALC");
        FieldVector lytic = data.getVector("IS_ANALYTICAL");
        FieldVector rtype = data.getVector("RETURN_TYPE");
        FieldVector param = data.getVector("PARAMETERS");
        FieldVector grp = data.getVector("GROUPS");
        // Left null when the flag is false; they are only read inside the matching branch below.
        FieldVector grpName = null;
        FieldVector vararg = null;
        if (forHyperFunctions) {
            grpName = data.getVector("GROUP_NAME");
            vararg = data.getVector("IS_VAR_ARGS");
        }

        int rowCount = data.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            String functionName = ArrowReader.getString(name, i);
            Boolean aggregate = ArrowReader.getBoolean(agg, i);
            Boolean tableCalc = ArrowReader.getBoolean(calc, i);
            Boolean analytical = ArrowReader.getBoolean(lytic, i);
            String returnType = ArrowReader.getString(rtype, i);
            String parameters = ArrowReader.getString(param, i);
            // GROUPS must be a 64-bit integer column; otherwise the cast in getBigInt fails with
            // ClassCastException.
            Long group = ArrowReader.getBigInt(grp, i);

            if (forHyperFunctions) {
                String groupName = ArrowReader.getString(grpName, i);
                Boolean isVarArg = ArrowReader.getBoolean(vararg, i);
                functions.add(new Function(functionName, returnType, parameters, aggregate,
                        tableCalc, analytical, group, groupName, isVarArg));
            } else {
                // Without the flag the shorter constructor leaves out group name and the variadic
                // flag.
                functions.add(new Function(functionName, returnType, parameters, aggregate,
                        tableCalc, analytical, group));
            }
        }
    }
}
