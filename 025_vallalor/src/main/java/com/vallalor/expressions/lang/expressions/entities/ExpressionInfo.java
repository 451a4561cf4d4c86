/*
 * Bundles an expression's input fields, output fields, possible return types and function entries
 * into an object whose fields are final and are set only through the nested Builder. A caller
 * creates a Builder, chains the with-methods it needs and calls build. The getters then hand back
 * the same ImmutableList instances that were passed in.
 */
package com.vallalor.expressions.lang.expressions.entities;

import com.google.common.collect.ImmutableList;
import com.vallalor.expressions.lang.expressions.api.types.BasicType;

public class ExpressionInfo {
    private final ImmutableList<FieldInfo> inputFields;
    private final ImmutableList<FieldInfo> outputFields;
    private final ImmutableList<BasicType> returnDataTypes;
    private final ImmutableList<FunctionInfo> functionInfos;

    private ExpressionInfo(ImmutableList<FieldInfo> inputFields, ImmutableList<FieldInfo> outputFields,
            ImmutableList<BasicType> returnDataTypes,
            ImmutableList<FunctionInfo> functionInfos) {
        this.inputFields = inputFields;
        this.outputFields = outputFields;
        this.returnDataTypes = returnDataTypes;
        this.functionInfos = functionInfos;
    }

    public ImmutableList<FieldInfo> getInputFields() {
        return inputFields;
    }

    public ImmutableList<FieldInfo> getOutputFields() {
        return outputFields;
    }

    public ImmutableList<BasicType> getReturnDataTypes() {
        return returnDataTypes;
    }

    public ImmutableList<FunctionInfo> getFunctionInfos() {
        return functionInfos;
    }

    /**
     * Collects values for ExpressionInfo. Each with-method replaces the stored list rather than
     * appending to it, and returns this so calls can be chained in any order.
     */
    public static class Builder {
        private ImmutableList<FieldInfo> inputFields;
        private ImmutableList<FieldInfo> outputFields;
        private ImmutableList<BasicType> returnDataTypes;
        private ImmutableList<FunctionInfo> functionInfos;

        /**
         * The input, output and function lists start as empty ImmutableLists, so a build that
         * skips their with-methods still yields empty lists for them.
         */
        public Builder() {
            inputFields = ImmutableList.of();
            outputFields = ImmutableList.of();
            functionInfos = ImmutableList.of();
        }

        public Builder withInputFields(ImmutableList<FieldInfo> inputFields) {
            this.inputFields = inputFields;
            return this;
        }

        public Builder withOutputFields(ImmutableList<FieldInfo> outputFields) {
            this.outputFields = outputFields;
            return this;
        }

        public Builder withReturnDataTypes(ImmutableList<BasicType> returnDataTypes) {
            this.returnDataTypes = returnDataTypes;
            return this;
        }

        public Builder withFunctionInfos(ImmutableList<FunctionInfo> functionInfos) {
            this.functionInfos = functionInfos;
            return this;
        }

        /**
         * Can be called more than once. Each call makes a new ExpressionInfo from the values held
         * at that moment.
         */
        public ExpressionInfo build() {
            return new ExpressionInfo(inputFields, outputFields, returnDataTypes, functionInfos);
        }
    }
}
