/*
 * Downgrades a v2019_3_2 rich discrete value filter node to the v2019_2_3 class, reversing the
 * upgrade step. It removes the out-of-sample values from the main value list and copies all other
 * fields across. canDowngrade gates the step. downgrade reads the first values key and the
 * out-of-sample list without testing for an empty map or null, and those are exactly the two
 * conditions canDowngrade checks.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2019_3_2.RichDiscreteValueFilter;

import java.util.ArrayList;
import java.util.List;

public class RichDiscreteValueFilterV2019_3_2Migrator extends NodeMigrator {
  @Override
  public void check(NodeContent content) {
    Preconditions.checkArgument(
        (content.getContent() instanceof RichDiscreteValueFilter));
  }

  @Override
  public NodeContent downgrade(NodeContent node) {
    check(node);
    final RichDiscreteValueFilter v2019_3_2RichDiscreteValueFilter =
        (RichDiscreteValueFilter) node.getContent();
    final com.vallalor.loom.doc.fileformat.v2019_2_3.RichDiscreteValueFilter
        v2019_2_3RichDiscreteValueFilter =
            new com.vallalor.loom.doc.fileformat.v2019_2_3.RichDiscreteValueFilter();

    v2019_2_3RichDiscreteValueFilter.setDatatype(v2019_3_2RichDiscreteValueFilter.getDatatype());
    v2019_2_3RichDiscreteValueFilter.setFieldId(v2019_3_2RichDiscreteValueFilter.getFieldId());
    v2019_2_3RichDiscreteValueFilter.setExclude(v2019_3_2RichDiscreteValueFilter.getExclude());

    // Only the first column's values are kept in the result.
    final StringParameter columnName =
        v2019_3_2RichDiscreteValueFilter.getValues().keySet().iterator().next();
    // The values are copied into a mutable list, so the removals below leave the source map
    // untouched. List.remove drops only the first equal element and ignores a value that is
    // absent. Example: [a, b, c] minus out-of-sample c and d gives [a, b].
    final List<StringParameter> values =
        new ArrayList<>(v2019_3_2RichDiscreteValueFilter.getValues().get(columnName));
    // drop the out of sample values from the value list
    v2019_3_2RichDiscreteValueFilter.getOutOfSampleValues().stream()
        .forEach(outOfSampleValue -> values.remove(outOfSampleValue.getOosValue()));

    v2019_2_3RichDiscreteValueFilter.setValues(ImmutableMap.of(columnName, values));

    v2019_2_3RichDiscreteValueFilter.setOutOfSampleValues(
        v2019_3_2RichDiscreteValueFilter.getOutOfSampleValues());
    v2019_2_3RichDiscreteValueFilter.setName(v2019_3_2RichDiscreteValueFilter.getName());
    v2019_2_3RichDiscreteValueFilter.setId(v2019_3_2RichDiscreteValueFilter.getId());
    v2019_2_3RichDiscreteValueFilter.setBaseType(v2019_3_2RichDiscreteValueFilter.getBaseType());
    v2019_2_3RichDiscreteValueFilter.setNextNodes(v2019_3_2RichDiscreteValueFilter.getNextNodes());
    v2019_2_3RichDiscreteValueFilter.setSerialize(v2019_3_2RichDiscreteValueFilter.isSerialize());
    v2019_2_3RichDiscreteValueFilter.setDescription(
        v2019_3_2RichDiscreteValueFilter.getDescription());

    return new NodeContent(v2019_2_3RichDiscreteValueFilter);
  }

  @Override
  public boolean canDowngrade(NodeContent content) {
    // Returns true only when there is at least one value column and an out-of-sample list, which
    // is exactly what downgrade dereferences without checking.
    final RichDiscreteValueFilter v2019_3_2RichDiscreteValueFilter =
        (RichDiscreteValueFilter) content.getContent();
    return v2019_3_2RichDiscreteValueFilter.getValues().keySet().size() > 0
        && v2019_3_2RichDiscreteValueFilter.getOutOfSampleValues() != null;
  }
}
