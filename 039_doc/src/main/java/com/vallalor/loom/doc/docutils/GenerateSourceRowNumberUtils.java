package com.vallalor.loom.doc.docutils;

import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.RemoveColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text and Excel inputs generate a "Source Row Number" field. Inputs that did not have it before
 * (new inputs and inputs upgraded from older formats) carry a RemoveColumns action that drops it,
 * until the user chooses to keep it by removing that action.
 */
public final class GenerateSourceRowNumberUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenerateSourceRowNumberUtils.class);

    private GenerateSourceRowNumberUtils() {
    }

    /**
     * The name of the generated source row number field among the given fields: the name of an
     * already generated one, else the base name, numbered ("-1", "-2", ...) past the fields that
     * already use it.
     */
    public static String calculateSourceRowNumberFieldName(List<FieldParameter> declaredFieldParams) {
        String sourceRowNumberFieldName = localized("SourceRowNumberFieldName");
        if (declaredFieldParams == null) {
            return sourceRowNumberFieldName;
        }
        for (FieldParameter field : declaredFieldParams) {
            if (field.getIsGenerated() && field.getName().getNativeParameter().startsWith(sourceRowNumberFieldName)) {
                return field.getName().getNativeParameter();
            }
        }

        String sourceRowNumberWithDash = localized("SourceRowNumberFieldNameWithDash");
        int count = 0;
        int max = 0;
        for (FieldParameter field : declaredFieldParams) {
            String fieldName = field.getName().getNativeParameter();
            if (fieldName.equals(sourceRowNumberFieldName)) {
                count += 1;
            } else if (fieldName.startsWith(sourceRowNumberWithDash)) {
                try {
                    max = Math.max(max, Integer.parseInt(fieldName.substring(sourceRowNumberWithDash.length())));
                    count += 1;
                } catch (NumberFormatException ex) {
                    LOGGER.debug("Unable to parse suffix of field {} as integer", fieldName);
                }
            }
        }
        if (count == 1 && max == 0) {
            return sourceRowNumberWithDash + "1";
        } else if (count >= 1 && max > 0) {
            return sourceRowNumberWithDash + (max + 1);
        }
        return sourceRowNumberFieldName;
    }

    /**
     * Adds the action that drops the source row number field, unless the input already has it.
     */
    public static void initializeRemoveRowNumberTransform(InputNode<?> inputNode) {
        if (isRemoveSourceRowNumberTransformNodeExist(inputNode.getActions(), inputNode.getFields())) {
            return;
        }
        List<StringParameter> columnNames = new ArrayList<>();
        columnNames.add(new StringParameter(calculateSourceRowNumberFieldName(inputNode.getFields())));
        RemoveColumns removeColumns = new RemoveColumns(columnNames);
        removeColumns.setId(UUID.randomUUID().toString());
        inputNode.addAction(removeColumns);
    }

    /**
     * True when one of the actions drops only the source row number field.
     */
    public static boolean isRemoveSourceRowNumberTransformNodeExist(TransformNode[] actions, List<FieldParameter> fields) {
        String fieldName = calculateSourceRowNumberFieldName(fields);
        return actions != null && Arrays.stream(actions).anyMatch(action -> isRemoveSourceRowNumber(action, fieldName));
    }

    /**
     * The actions less the one that drops only the source row number field.
     */
    public static TransformNode[] removeSourceRowNumberTransformNode(TransformNode[] actions, List<FieldParameter> fields) {
        if (actions == null) {
            return null;
        }
        String fieldName = calculateSourceRowNumberFieldName(fields);
        return Arrays.stream(actions)
                     .filter(action -> !isRemoveSourceRowNumber(action, fieldName))
                     .toArray(TransformNode[]::new);
    }

    private static boolean isRemoveSourceRowNumber(TransformNode action, String fieldName) {
        if (!(action instanceof RemoveColumns)) {
            return false;
        }
        List<StringParameter> columnNames = ((RemoveColumns) action).getColumnNames();
        return columnNames != null && columnNames.size() == 1
                && fieldName.equals(columnNames.get(0).getValue(ParameterScope.EMPTY));
    }

    private static String localized(String messageId) {
        return new I18nString(MaestroDocumentException.LOOM_DOC_RESOURCE_BUNDLE, messageId).getString(Locale.US);
    }
}
