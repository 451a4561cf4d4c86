/*
 * Output node naming up to two files, a TDE output and a TDS output, with optional modelling
 * information attached. getOutputPaths turns whichever files are set into path strings by
 * resolving them in a parameter scope; the modelling information contributes nothing to it.
 * Equality and hash combine the base OutputNode state with all three fields.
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

public class WriteToTde extends OutputNode implements IPathBasedOutputNode {
    /**
     * Each file may stay null; a null file is simply absent from getOutputPaths.
     */
    FileParameter tdeOutput;
    FileParameter tdsOutput;

    @JsonProperty("modellingOutputInformation")
    ModellingOutput modellingOutputInformation;

    public FileParameter getTdeOutput() {
        return tdeOutput;
    }

    /**
     * Returns this so it can be chained with setTdsOutput.
     */
    public WriteToTde setTdeOutput(FileParameter tdeOutput) {
        this.tdeOutput = tdeOutput;
        return this;
    }

    public FileParameter getTdsOutput() {
        return tdsOutput;
    }

    public WriteToTde setTdsOutput(FileParameter tdsOutput) {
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
        if (!(obj instanceof WriteToTde))
            return false;
        // The base OutputNode check runs before the field comparison, so both levels must match.
        if (!super.equals(obj))
            return false;
        WriteToTde that = (WriteToTde) obj;
        return Objects.equals(tdeOutput, that.tdeOutput)
            && Objects.equals(tdsOutput, that.tdsOutput)
                && Objects.equals(modellingOutputInformation, that.modellingOutputInformation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), tdeOutput, tdsOutput, modellingOutputInformation);
    }

    @Override
    @JsonIgnore
    public List<String> getOutputPaths(ParameterScope parameterScope) {
        List<String> result = new ArrayList<>();

        if (tdeOutput != null) {
            // The parameter is resolved against the scope and then converted with toString, so the
            // path depends on the scope passed in.
            result.add(tdeOutput.getValue(parameterScope).toString());
        }

        if (tdsOutput != null) {
            result.add(tdsOutput.getValue(parameterScope).toString());
        }

        return result;
    }
}
