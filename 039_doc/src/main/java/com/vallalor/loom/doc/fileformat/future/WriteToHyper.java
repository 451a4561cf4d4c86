/*
 * Output node that names up to two files, a Hyper output and a TDS output, plus optional modelling
 * information about columns, folders and drill paths. getOutputPaths resolves whichever file
 * parameters are set against a parameter scope and returns them as path strings; the modelling
 * information adds no path. Equality combines the base OutputNode check with all three fields.
 */
package com.vallalor.loom.doc.fileformat.future;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.IPathBasedOutputNode;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.future.modelling.ModellingOutput;
import com.vallalor.loom.doc.fileformat.parameters.FileParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WriteToHyper extends OutputNode implements IPathBasedOutputNode {
    /**
     * Either file may be null, and getOutputPaths skips a null one rather than adding an entry for
     * it.
     */
    FileParameter hyperOutputFile;
    FileParameter tdsOutput;

    @JsonProperty("modellingOutputInformation")
    ModellingOutput modellingOutputInformation;

    public FileParameter getHyperOutputFile() { return hyperOutputFile; }

    /**
     * Returns this so setters can be chained, as in new
     * WriteToHyper().setHyperOutputFile(f).setTdsOutput(t).
     */
    public WriteToHyper setHyperOutputFile(FileParameter hyperOutputFile) {
        this.hyperOutputFile = hyperOutputFile;
        return this;
    }

    public FileParameter getTdsOutput() { return tdsOutput; }

    public WriteToHyper setTdsOutput(FileParameter tdsOutput) {
        this.tdsOutput = tdsOutput;
        return this;
    }

    public ModellingOutput getModellingOutputInformation() {
        return modellingOutputInformation;
    }

    public void setModellingOutputInformation(ModellingOutput modellingOutputInformation) {
        this.modellingOutputInformation = modellingOutputInformation;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof WriteToHyper))
            return false;
        // The base OutputNode comparison must also agree, so equal files with different base state
        // still differ.
        if (!super.equals(obj))
            return false;
        WriteToHyper that = (WriteToHyper) obj;
        return Objects.equals(hyperOutputFile, that.hyperOutputFile)
            && Objects.equals(tdsOutput, that.tdsOutput)
                && Objects.equals(modellingOutputInformation, that.modellingOutputInformation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), hyperOutputFile, tdsOutput, modellingOutputInformation);
    }

    @Override
    @JsonIgnore
    public List<String> getOutputPaths(ParameterScope parameterScope) {
        List<String> result = new ArrayList<>();

        if (hyperOutputFile != null) {
            // Each file value is resolved in the given scope at call time and turned into text
            // with toString, so the same node can yield different paths under different scopes.
            result.add(hyperOutputFile.getValue(parameterScope).toString());
        }

        if (tdsOutput != null) {
            result.add(tdsOutput.getValue(parameterScope).toString());
        }

        return result;
    }
}
