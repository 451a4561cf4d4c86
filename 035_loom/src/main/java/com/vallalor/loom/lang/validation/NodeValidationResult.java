package com.vallalor.loom.lang.validation;

import com.vallalor.loom.lang.api.exceptions.LangUserException;

import java.util.List;
import java.util.Map;

/**
 * A node's validation errors and its mapping from namespace to field symbols.
 */
public class NodeValidationResult {
    /**
     * Both arguments are stored as given, not copied, so later changes the caller makes to the
     * list or map show up here.
     */
    private List<LangUserException> nodeErrors;
    private Map<String, List<FieldSymbolInfo>> namespaceToFieldNames;

    public NodeValidationResult(List<LangUserException> nodeErrors, Map<String,
            List<FieldSymbolInfo>> namespaceToFieldNames) {
        this.nodeErrors = nodeErrors;
        this.namespaceToFieldNames = namespaceToFieldNames;
    }
}
