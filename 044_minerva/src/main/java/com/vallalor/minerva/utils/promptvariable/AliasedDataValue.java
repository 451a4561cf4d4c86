/*
 * Copies an alias and its value out of a protobuf response entry into a plain holder whose two
 * fields are set once, in the constructor.
 */
package com.vallalor.minerva.utils.promptvariable;

import com.vallalor.minerva.protobuf.GetPromptDialogVariablesInfoResponse;

public class AliasedDataValue {
    String alias;
    String value;
    public AliasedDataValue(GetPromptDialogVariablesInfoResponse.AliasedDataValue aliasedDataValue) {
        alias = aliasedDataValue.getAlias();
        value = aliasedDataValue.getValue();
    }
    public String getAlias() {
        return alias;
    }
    public String getValue() {
        return value;
    }
}
