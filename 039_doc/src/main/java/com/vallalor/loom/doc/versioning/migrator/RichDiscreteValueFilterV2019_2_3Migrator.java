/*
 * Upgrades a v2019_2_3 rich discrete value filter node into the v2019_3_2 class. It copies every
 * field across and folds the selected out-of-sample values into the main value list. upgrade
 * validates the input with check, fills a freshly created target object and returns it wrapped in
 * a new NodeContent.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2019_2_3.RichDiscreteValueFilter;

import java.util.ArrayList;
import java.util.List;

public class RichDiscreteValueFilterV2019_2_3Migrator extends NodeMigrator {
  @Override
  public void check(NodeContent content) {
    // Throws IllegalArgumentException for any other content type. The assert-based checks differ:
    // they are skipped unless the JVM runs with -ea.
    Preconditions.checkArgument(
        (content.getContent() instanceof RichDiscreteValueFilter));
  }

  @Override
  public NodeContent upgrade(NodeContent node) {
    check(node);
    final RichDiscreteValueFilter v2019_2_3RichDiscreteValueFilter =
        (RichDiscreteValueFilter) node.getContent();
    final com.vallalor.loom.doc.fileformat.v2019_3_2.RichDiscreteValueFilter
        v2019_3_2RichDiscreteValueFilter =
            new com.vallalor.loom.doc.fileformat.v2019_3_2.RichDiscreteValueFilter();
    v2019_3_2RichDiscreteValueFilter.setDatatype(v2019_2_3RichDiscreteValueFilter.getDatatype());
    v2019_3_2RichDiscreteValueFilter.setFieldId(v2019_2_3RichDiscreteValueFilter.getFieldId());
    v2019_3_2RichDiscreteValueFilter.setExclude(v2019_2_3RichDiscreteValueFilter.getExclude());

    // Only the first key of the values map is carried over. An empty map becomes an empty
    // immutable map.
    if (v2019_2_3RichDiscreteValueFilter.getValues().keySet().size() > 0) {
      final StringParameter columnName =
          v2019_2_3RichDiscreteValueFilter.getValues().keySet().iterator().next();
      final List<StringParameter> values =
          new ArrayList<>(v2019_2_3RichDiscreteValueFilter.getValues().get(columnName));

      // Out-of-sample values whose in-filter flag is true are appended after the sampled values,
      // and a null list adds nothing. Example: {col: [a, b]} with out-of-sample c (in filter) and
      // d (not in filter) becomes {col: [a, b, c]}.
      if (v2019_2_3RichDiscreteValueFilter.getOutOfSampleValues() != null) {
        v2019_2_3RichDiscreteValueFilter.getOutOfSampleValues().stream()
            .filter(outOfSampleValue -> outOfSampleValue.getIsInFilter().getNativeVal())
            .forEach(outOfSampleValue -> values.add(outOfSampleValue.getOosValue()));
      }
      v2019_3_2RichDiscreteValueFilter.setValues(ImmutableMap.of(columnName, values));
    } else {
      v2019_3_2RichDiscreteValueFilter.setValues(ImmutableMap.of());
    }

    // The out-of-sample list is kept as well, so a later downgrade can strip those values back
    // out.
    v2019_3_2RichDiscreteValueFilter.setOutOfSampleValues(
        v2019_2_3RichDiscreteValueFilter.getOutOfSampleValues());
    v2019_3_2RichDiscreteValueFilter.setName(v2019_2_3RichDiscreteValueFilter.getName());
    v2019_3_2RichDiscreteValueFilter.setId(v2019_2_3RichDiscreteValueFilter.getId());
    v2019_3_2RichDiscreteValueFilter.setBaseType(v2019_2_3RichDiscreteValueFilter.getBaseType());
    v2019_3_2RichDiscreteValueFilter.setNextNodes(v2019_2_3RichDiscreteValueFilter.getNextNodes());
    v2019_3_2RichDiscreteValueFilter.setSerialize(v2019_2_3RichDiscreteValueFilter.isSerialize());
    v2019_3_2RichDiscreteValueFilter.setDescription(
        v2019_2_3RichDiscreteValueFilter.getDescription());
    return new NodeContent(v2019_3_2RichDiscreteValueFilter);
  }
}
