/*
 * Recursive node describing an export option, with its name, value, parent tab, checked flag and
 * export naming, and selectedRecords holding nodes of the same type.
 */
package com.cyralor.onerx.service.pojo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ExportTreeModel {
    private String name;
    private String value;
    private String parentTab;
    private boolean checked;
    private String countChildren;
    private Boolean exportColumn;
    private String exportName;
    private List<ExportTreeModel> selectedRecords;
}
