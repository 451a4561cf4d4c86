/*
 * Filters a list of field names down to those that start with, end with or contain a given
 * substring, with the match chosen by the enum. The kept names stay in input order.
 */
package com.vallalor.loom.doc.fileformat.future;

import java.util.ArrayList;
import java.util.List;

public class FieldSelectionUtils {
    public enum FieldSelectionType {
        FIELD_NAME_PREFIX,
        FIELD_NAME_SUFFIX,
        FIELD_NAME_CONTAINS
    }

    public static List<String> getFields(List<String> inputFields, String subString, FieldSelectionType fieldSelectionType) {
        // An empty substring returns the input list itself, not a copy, so changes to the result
        // also change the caller's list.
        if (subString.isEmpty()) {
            return inputFields;
        }

        ArrayList<String> retFields = new ArrayList<String>();

        for(String fieldName : inputFields){
            if(fieldSelectionType == FieldSelectionType.FIELD_NAME_PREFIX) {
                if(fieldName.startsWith(subString)) {
                    retFields.add(fieldName);
                }
            } else if(fieldSelectionType == FieldSelectionType.FIELD_NAME_SUFFIX) {
                if(fieldName.endsWith(subString)) {
                    retFields.add(fieldName);
                }
            } else {// FIELD_NAME_CONTAINS
                if(fieldName.contains(subString)) {
                    retFields.add(fieldName);
                }
            }
        }

        return retFields;
    }
}
