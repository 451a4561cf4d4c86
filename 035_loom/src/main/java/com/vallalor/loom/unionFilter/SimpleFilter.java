/*
 * Turns a simple filter's operand, unit and operator into a Long predicate; the bound is converted
 * once, when the acceptor is built, and each later value is only compared against it.
 */
package com.vallalor.loom.unionFilter;

import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputSimpleFilter;

import java.util.function.Function;

/**
 * Accepts a Long attribute that compares to the filter's operand (in the operand's unit) by the filter's operator.
 */
public class SimpleFilter<V> extends AbstractFilter<V, Long> {
  public SimpleFilter(LoadInputUnionInputFilter filterInfo, Function<V, Long> attrExtractor) {
    super(filterInfo, attrExtractor);
  }

  @Override
  protected Function<Long, Boolean> createAcceptor(LoadInputUnionInputFilter filterInfo) {
    // Any other filter type fails here with a ClassCastException, before any value is tested.
    LoadInputUnionInputSimpleFilter simpleFilterInfo = (LoadInputUnionInputSimpleFilter) filterInfo;
    Long bound = FileFilterUtils.sizeUnitConversion(simpleFilterInfo.getOperand(), simpleFilterInfo.getUnit());
    LoadInputUnionInputFilterConstants.Operator operator = simpleFilterInfo.getOperator();
    return value -> {
      // A null value or a null converted bound rejects the value under every operator.
      if (value == null || bound == null) {
        return false;
      }
      int comparison = value.compareTo(bound);
      // If the converted bound is 1024, a value of 1024 passes Equal, GreaterEqual and LesserEqual
      // but not Greater or Lesser; an unlisted operator throws only when a value is tested, not
      // when the acceptor is built.
      switch (operator) {
        case Equal:
          return comparison == 0;
        case Greater:
          return comparison > 0;
        case GreaterEqual:
          return comparison >= 0;
        case Lesser:
          return comparison < 0;
        case LesserEqual:
          return comparison <= 0;
        default:
          throw new IllegalArgumentException("Unexpected value: " + operator);
      }
    };
  }
}
