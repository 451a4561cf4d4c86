/*
 * Converts one protobuf prompt variable into a plain object that holds its identity, display
 * texts, flags and current values. The constructor copies the scalar fields and turns each
 * protobuf value into a VariableValue in list order. It then wraps the server metadata, which
 * builds its own operation, selection and default-value wrappers. The getters only read what the
 * constructor stored.
 */
package com.vallalor.minerva.utils.promptvariable;

import com.vallalor.minerva.protobuf.GetPromptDialogVariablesInfoResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PromptVariable {
    String variableGuid;
    String fullVariableName;
    String variableDisplayName;
    String variableDescription;
    boolean isValueRequired;
    boolean isUserEditable;
    boolean isUserPrompted;
    String promptText;
    boolean doesSupportMultipleValues;
    List<VariableValue> variableValueList;
    ServerVariableMetadata serverVariableMetadata;
    Map<String, String> variableAttributes;

    public PromptVariable(GetPromptDialogVariablesInfoResponse.PromptVariable promptVariable) {
        variableGuid = promptVariable.getVariableGuid();
        fullVariableName = promptVariable.getFullVariableName();
        variableDisplayName = promptVariable.getVariableDisplayName();
        variableDescription = promptVariable.getVariableDescription();
        isValueRequired = promptVariable.getIsValueRequired();
        isUserEditable = promptVariable.getIsUserEditable();
        isUserPrompted = promptVariable.getIsUserPrompted();
        promptText = promptVariable.getPromptText();
        doesSupportMultipleValues = promptVariable.getDoesSupportMultipleValues();

        // Values are converted in the order the response lists them, so each entry keeps its
        // position from the response.
        List<GetPromptDialogVariablesInfoResponse.VariableValue> list = promptVariable.getVariableValueListList();
        variableValueList = new ArrayList<VariableValue>();
        for (GetPromptDialogVariablesInfoResponse.VariableValue item : list) {
            variableValueList.add(new VariableValue(item));
        }
        // Built unconditionally: if the response leaves the metadata unset, protobuf supplies a
        // default message, so the wrapper and its nested wrappers are still created.
        serverVariableMetadata = new ServerVariableMetadata(promptVariable.getServerVariableMetadata());
        // The attribute map is stored as the protobuf getter returned it, whereas the lists above
        // are rebuilt into new ArrayLists.
        variableAttributes = promptVariable.getVariableAttributesMap();
    }

    public String getVariableGuid() { return variableGuid; }
    public String getFullVariableName() { return fullVariableName; }
    public String getVariableDisplayName() { return variableDisplayName; }
    public String getVariableDescription() { return variableDescription; }
    public boolean getIsValueRequired() { return isValueRequired; }
    public boolean getIsUserEditable() { return isUserEditable; }
    public boolean getIsUserPrompted() { return isUserPrompted; }
    public String getPromptText() { return promptText; }
    public boolean getDoesSupportMultipleValues() { return doesSupportMultipleValues; }
    public List<VariableValue> getVariableValueList() { return variableValueList; }
    public ServerVariableMetadata getServerVariableMetadata() { return serverVariableMetadata; }
    public Map<String, String> getVariableAttributes() { return variableAttributes; }
}
