/*
 * Static helpers that turn the analyzer's binning results, or a NodeSignature, into the ADP
 * library's Table and Field types. Bins are flattened recursively into a Value-to-count map: bins
 * holding one value become entries, and other bins are searched through their sub-bins.
 * getAdpValue converts raw Java objects into Value according to a datatype string, and
 * loomTypeToAdpType maps the same strings to ADPDataType. When building a table from bins, the
 * null count is also rescaled if the sample total differs from the bin total.
 */
package com.vallalor.loom.adp.utils;

import com.google.common.base.Preconditions;
import com.vallalor.loom.adp.suggestions.datastructures.ColumnSignature;
import com.vallalor.loom.adp.suggestions.datastructures.DomainCount;
import com.vallalor.loom.adp.suggestions.datastructures.NodeSignature;
import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.ADPDataType;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.Field;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.Table;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.Value;
import com.vallalor.loom.augmenteddataprep.api.semanticRole.SemanticRole;
import com.vallalor.loom.lang.api.FieldClassification;
import com.vallalor.loom.lang.api.OutputField;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class MaestroAdpHelpers {

  /**
   * Used as the name of the table built from bins, and by getNodeFromOutputFields as the fallback
   * when no field has a node id.
   */
  private final static String DEFAULT_TABLE_NAME = "maestro-adp-input";

   /**
    * Get list of invalid values from binning results by computing the bins with numValuesInBin == 1
    */
   public static List<Object> getInvalidValuesFromBinningResults(List<Bin> bins ) {
      List<Object> ret = new ArrayList<Object>();
      // Walks the bins depth first. A bin is captured when it holds one value, its start value is
      // non-null and is the same reference as its end value, and it has no semantic role. Any
      // other bin that has sub-bins is searched recursively, so the results keep bin order.
      for (Bin bin : bins) {
         // This is one of the invalid bins; capture the value if it does not have semantic role.
         if (bin.getNumValuesInBin() == 1 && bin.getStartValue() != null && bin.getStartValue() == bin.getEndValue()
                 && !bin.getHasSemanticRole()) {
            Object binValue = bin.getStartValue();
            ret.add(binValue);
         } else if (bin.getSubBins() != null){
            List<Object> subBinRet = getInvalidValuesFromBinningResults(bin.getSubBins());
            ret.addAll(subBinRet);
         }
      }
      return ret;
   }

   public static SemanticRole convertToAdpSemanticRole(com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole maestroSemanticRole) {
      SemanticRole adpSemanticRole = null;
      // A null role maps to null. Otherwise only the id and name are carried over, and the other
      // three constructor arguments are null.
      if(maestroSemanticRole != null) {
         adpSemanticRole = new SemanticRole(maestroSemanticRole.getId(), maestroSemanticRole.getName(), null, null, null);
      }
      return adpSemanticRole;
   }

   /**
    * Example: counts {a:30, b:50, null:20} give a sample total of 100; with a bin total of 220,
    * nullWeight = 80/200 = 0.4, and the null count becomes (long)(20*0.4) = 8.
    */
   private static Map<Value, Long> normalizeNullCount(
           Map<Value, Long> values,
           Map<String, BinningResult> binningResults) {
      // Starts as a copy of the input map, which is returned unchanged when no scaling applies.
      Map<Value, Long> retVal = new HashMap<>(values);

      Long totalInSamples = values.values().stream().mapToLong(v -> v.longValue()).sum();
      // Reads the first binning result in the map's iteration order.
      Long totalInBins = getTotalCountFromBinningResult(binningResults);
      // The key is a Value wrapping a null Long, the same form getAdpValue builds for null inputs.
      Long nullCount = values.get(new Value((Long) null));

      // Perform the weighted scaling for the null values when the domain counts or binning results are available.
      if (nullCount != null && totalInBins != null && !totalInSamples.equals(totalInBins)) {
         Long nonNullCountInSamples = totalInSamples - nullCount;
         Long nonNullCountInWholeColumnData = totalInBins - nullCount;
         double nullWeight = (double) nonNullCountInSamples / nonNullCountInWholeColumnData;
         // Entries whose wrapped value is null are multiplied by nullWeight and truncated toward
         // zero by the long cast. All other entries keep their counts.
         retVal = values.entrySet().stream().collect(
                 Collectors.toMap(
                         e -> e.getKey(),
                         e -> e.getKey().getValue() == null ? (long) (e.getValue() * nullWeight) : e.getValue()
                 ));
      }
      return retVal;
   }

   /**
    * Returns null for a null or empty map, or when the first value is null. Otherwise it returns
    * the sum of getCount over that result's top-level bins, each passed through an int cast.
    */
   private static Long getTotalCountFromBinningResult(Map<String, BinningResult> binningResults) {
      if (binningResults == null || binningResults.size() == 0) {
         return null;
      }
      BinningResult anyBinningResult = binningResults.values().iterator().next(); // get any binning result from the value
      if (anyBinningResult == null) {
         return null;
      }
      return anyBinningResult.getBins().stream().mapToLong( bin -> (int) bin.getCount()).sum();
   }


   /**
    * Create an ADP table from the Binning result
    */
   public static Table createAdpTableFromBins(List<OutputField> outputFields, Map<String, BinningResult> binningResults) {
      Table table = new Table(DEFAULT_TABLE_NAME);
      // Produces one Field per remaining output field, in outputFields order.
      for (OutputField outputField : outputFields) {
         if (outputField.fieldClassification == FieldClassification.highwatermark) {
            // This field does not have binning result.
            continue;
         }
         BinningResult binningResult = binningResults.get(outputField.name);
         // if a field has no binning result, don't add it. This is particularly important
         // in the case of fields such as Latitutde/Longitude which don't have a defined physical
         // type
         if (binningResult == null) {
            continue;
         }

         // A null predicate lets every single-value bin at any sub-bin depth count. The map is
         // then null-normalized against the whole binningResults map.
         Map<Value, Long> values = createAdpValueMapFromBins(outputField, binningResults.get(outputField.name).getBins(), null);

         values = normalizeNullCount(values, binningResults);

         // An unrecognized datatype string makes loomTypeToAdpType throw IllegalArgumentException,
         // which aborts building the whole table.
         Field field = new Field(outputField.name, loomTypeToAdpType(outputField.datatype),
            outputField.collation, values, convertToAdpSemanticRole(outputField.semanticRole));
         table.addField(field);
      }
      return table;
   }


   /**
    * Builds an unnamed, untyped Field from the raw values that pass the predicate, or from all of
    * them when the predicate is null. Every count is 0, and each value's type is inferred from its
    * Java class, so an unsupported class throws.
    */
   public static Field createAdpFieldFromValues(Object[] values, Predicate<Object> predicate) {
      Map<Value,Long> adpValueCounts = new HashMap<>();
      for(Object value:values) {
         if (predicate == null || predicate.test(value)) {
            adpValueCounts.put(getAdpValue(null, value),0L);
         }
      }
      return new Field(null, null, null,adpValueCounts, null);
   }

   /**
    * Creates an ADP value mapping from a list of bins. The predicate will pick certain bins
    * and then plug into an aggregator.
    */
   public static Field createAdpFieldFromBins(OutputField outputField, BinningResult binningResult, Predicate<Bin> predicate) {
      // Delegates with the result's top-level bins.
      return createAdpFieldFromBins(outputField, binningResult.getBins(), predicate);
   }

   /**
    * Creates an ADP value mapping from a list of bins. The predicate will pick certain bins
    * and then plug into an aggregator.
    */
   public static Field createAdpFieldFromBins(OutputField outputField, List<Bin> bins, Predicate<Bin> predicate) {
      // A null output field still yields a Field, with no name, type, collation or role, and with
      // values typed by their Java class. A high-water-mark field is rejected with a
      // RuntimeException.
      if (outputField == null) {
         return new Field(null, null, null,createAdpValueMapFromBins(outputField, bins, predicate), null);
      }
      else if (outputField.fieldClassification == FieldClassification.highwatermark) {
         throw new RuntimeException("Failed to create ADP field for high water");
      }

      return new Field(outputField.name, loomTypeToAdpType(outputField.datatype),
         outputField.collation, createAdpValueMapFromBins(outputField, bins, predicate),
          convertToAdpSemanticRole(outputField.semanticRole));
   }

   private static Map<Value, Long> createAdpValueMapFromBins(OutputField outputField, List<Bin> bins, Predicate<Bin> predicate) {
      Map<Value, Long> adpValueCounts = new HashMap<>();
      if (bins == null) {
         // no bins to create
         return adpValueCounts;
      }

      // A null datatype makes getAdpValue infer the type from each value's class.
      String datatype = outputField == null ? null : outputField.datatype;
      for (Bin bin : bins) {
         // Only bins holding exactly one value become entries, keyed by the start value and
         // carrying the bin's count. The predicate filters these leaf bins only, not the descent.
         // Example: a three-value bin whose sub-bins are x:4 and y:2 contributes {x:4, y:2}.
         if (bin.getNumValuesInBin() == 1) {
            if (predicate == null || predicate.test(bin)) {
               adpValueCounts.put(getAdpValue(datatype, bin.getStartValue()), bin.getCount());
            }
         }
         else {
            // Sub-bin entries are merged with putAll, so a later equal key overwrites the earlier
            // count rather than adding to it.
            Map<Value, Long> subMap = createAdpValueMapFromBins(outputField, bin.getSubBins(), predicate);
            adpValueCounts.putAll(subMap);
         }
      }
      return adpValueCounts;
   }

   private static Value getAdpValue(String datatype, Object value) {

      // A null value always maps to a Value holding a null Long, whatever the datatype.
      if (value == null) {
         return new Value((Long) null);
      }

      // Integer and Long both infer to integer. Any other class, such as Float or a date type,
      // throws before the switch.
      if (datatype == null) {
         if (value instanceof String) {
            datatype = "string";
         } else if (value instanceof Integer) {
            datatype = "integer";
         } else if (value instanceof Long) {
            datatype = "integer";
         } else if (value instanceof Double) {
            datatype = "real";
         } else if (value instanceof Boolean) {
            datatype = "boolean";
         } else {
            throw new RuntimeException("Unknown datatype");
         }
      }


      switch (datatype) {
         case "string":
            return new Value((String) value);
         case "integer":
            // Integer is widened to Long, so both integer classes produce the same Value form.
            if (value instanceof Integer) {
               return new Value(Long.valueOf(((Integer) value).longValue()));
            }
            return new Value((Long) value);
         case "real":
            return new Value((Double) value);
         case "boolean":
            return new Value((Boolean) value);
         // Date and datetime accept a Long, a ZonedDateTime or a String and keep that
         // representation. Any other class throws.
         case "datetime":
         case "date":
            if (value instanceof Long) {
               return new Value((Long) value);
            } else if (value instanceof ZonedDateTime) {
               return new Value((ZonedDateTime) value);
            } else if (value instanceof String) {
               return new Value((String) value);
            }
            throw new RuntimeException("Unknown datetime type");
         default:
            throw new RuntimeException("Unknown datatype");
      }
   }

   /**
    * Fails with IllegalArgumentException when there are no columns. The table is named after the
    * node id, which is null if setNodeId was never called.
    */
   public static Table createAdpTableFromNodeSignature(NodeSignature nodeSignature) {
      Preconditions.checkArgument(nodeSignature.getColumns() != null && nodeSignature.getColumns().size() > 0);

      Table adpTable = new Table(nodeSignature.getNodeId());
      for (Map.Entry<OutputField, ColumnSignature> entry : nodeSignature.getColumns().entrySet()) {
         OutputField field = entry.getKey();
         if (field == null) {
            continue;
         }

         ColumnSignature column = entry.getValue();

         // Each domain is keyed through getAdpValue using the field's declared datatype.
         // Collectors.toMap throws IllegalStateException when two domains produce equal Values,
         // and throws NullPointerException for a null count.
         List<DomainCount> columnDomainCounts = column.getSampleDomainCounts();
         Map<Value, Long> adpValueCounts =
                 columnDomainCounts.stream()
                         .collect(Collectors.toMap(
                                 e -> getAdpValue(field.datatype, e.domain),
                                 e -> e.count));


         // A missing cardinality becomes 0, while the null count is passed on as is. The node's
         // row count serves as every field's total value count.
         Field adpField = new Field(field.name, loomTypeToAdpType(field.datatype),
                 field.collation, adpValueCounts, convertToAdpSemanticRole(field.semanticRole))
                 .withCardinality(column.getCardinality() == null ? 0L : column.getCardinality())
                 .withTotalValueCount(nodeSignature.getRowCount())
                 .withNullValueCount(column.getNullCount());
         adpTable.addField(adpField);
      }
      // The table returned by withRowCount is the one kept and returned.
      adpTable = adpTable.withRowCount(nodeSignature.getRowCount());
      return adpTable;
   }

   /**
    * Returns the node id of some field that has one; findAny promises no particular field. Falls
    * back to the default table name when no field has a node id, including for an empty
    * collection.
    */
   static String getNodeFromOutputFields(
           Collection<OutputField> fields) {
      return fields.stream()
              .filter( field -> field.nodeId != null)
              .map(field -> field.nodeId)
              .findAny()
              .orElse(DEFAULT_TABLE_NAME);
   }

   /**
    * Null maps to null. An unknown string fails checkArgument with IllegalArgumentException, so
    * the trailing return null is never reached.
    */
   private static ADPDataType loomTypeToAdpType(String loomType) {
      if (loomType == null ) {
         return null;
      }
      switch (loomType) {
         case("boolean"): return ADPDataType.BOOLEAN;
         case("integer"): return ADPDataType.INTEGER;
         case("real"): return ADPDataType.REAL;
         case("date"): return ADPDataType.DATE;
         case("datetime"): return ADPDataType.DATETIME;
         case("string"): return ADPDataType.STRING;
         default: Preconditions.checkArgument(false, "Data Type is not Supported"); return null;
      }
   }
}
