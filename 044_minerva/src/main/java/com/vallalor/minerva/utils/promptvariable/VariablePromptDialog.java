/*
 * Converts the protobuf description of a variable prompt dialog into a plain object for the
 * client. The constructor copies the connection name, titles, labels, tooltips and state flags. It
 * converts every listed prompt variable, and each of those builds its own values and server
 * metadata. The value being edited is added only when the response carries one. The getters return
 * the stored fields, so callers read the whole dialog after a single construction.
 */
package com.vallalor.minerva.utils.promptvariable;

import com.vallalor.minerva.protobuf.GetPromptDialogVariablesInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class VariablePromptDialog {
    String connectionName;
    String dialogTitle;
    String instructions;
    String valuesTableHeader;
    String valuesTableHeader2;
    String editWidgetHeader;
    String editWidgetInstruction;
    String requiredVariableMessage;
    boolean isValid;
    boolean isEditing;
    String variableGuid;
    int valueIndex;
    String addVariableLabel;
    String addVariableTooltip;
    String deleteVariableTooltip;
    String fromLabel;
    String toLabel;
    String listViewNameLabel;
    String listViewValueLabel;
    List<PromptVariable> variableList;
    /**
     * Stays null when the response has no value to edit, so callers must check it before use.
     */
    EditableVariableValue variableValueToEdit;

    public VariablePromptDialog(GetPromptDialogVariablesInfoResponse.VariablePromptDialog info) {
        connectionName = info.getConnectionName();
        dialogTitle = info.getDialogTitle();
        instructions = info.getInstructions();
        valuesTableHeader = info.getValuesTableHeader();
        valuesTableHeader2 = info.getValuesTableHeader2();
        editWidgetHeader = info.getEditWidgetHeader();
        editWidgetInstruction = info.getEditWidgetInstruction();
        requiredVariableMessage = info.getRequiredVariableMessage();
        isValid = info.getIsValid();
        isEditing = info.getIsEditing();
        variableGuid = info.getVariableGuid();
        valueIndex = info.getValueIndex();
        addVariableLabel = info.getAddVariableLabel();
        addVariableTooltip = info.getAddVariableTooltip();
        deleteVariableTooltip = info.getDeleteVariableTooltip();
        fromLabel = info.getFromLabel();
        toLabel = info.getToLabel();
        listViewNameLabel = info.getListViewNameLabel();
        listViewValueLabel = info.getListViewValueLabel();
        // The list is filled in response order and is empty, not null, when the response lists no
        // variables.
        variableList = new ArrayList<PromptVariable>();

        List<GetPromptDialogVariablesInfoResponse.PromptVariable> list = info.getVariableListList();
        for (GetPromptDialogVariablesInfoResponse.PromptVariable value : list) {
            variableList.add(new PromptVariable(value));
        }

        // Checking presence first keeps an absent value distinguishable: without this check, the
        // protobuf default message would be wrapped and would look like a real editable value.
        if (info.hasVariableValueToEdit()) {
            variableValueToEdit = new EditableVariableValue(info.getVariableValueToEdit());
        }
    }
    public String getConnectionName() { return connectionName; }
    public String getDialogTitle() { return dialogTitle; }
    public String getInstructions() { return instructions; }
    public String getValuesTableHeader() { return valuesTableHeader; }
    public String getValuesTableHeader2() { return valuesTableHeader2; }
    public String getEditWidgetHeader() { return editWidgetHeader; }
    public String getEditWidgetInstruction() { return editWidgetInstruction; }
    public String getRequiredVariableMessage() { return requiredVariableMessage; }
    /**
     * The primitive is boxed into a Boolean, so the result is never null despite the wrapper type.
     */
    public Boolean getIsValid() { return isValid; }
    public Boolean getIsEditing() { return isEditing; }
    public String getVariableGuid() { return variableGuid; }
    public int getValueIndex() { return valueIndex; }
    public String getAddVariableLabel() { return addVariableLabel; }
    public String getAddVariableTooltip() { return addVariableTooltip; }
    public String getDeleteVariableTooltip() { return deleteVariableTooltip; }
    public String getFromLabel() { return fromLabel; }
    public String getToLabel() { return toLabel; }
    public String getListViewNameLabel() { return listViewNameLabel; }
    public String getListViewValueLabel() { return listViewValueLabel; }
    /**
     * The live internal list is returned, so changes a caller makes show up in this dialog.
     */
    public List<PromptVariable> getVariableList() { return variableList; }
    public EditableVariableValue getVariableValueToEdit() { return variableValueToEdit; }
}
