/*
 * Checks how each basic type turns a value into an expression literal, and which inputs it
 * rejects.
 */
package com.vallalor.loom.lang.api.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TypeConverterTest {

  @Test
  void valuesBecomeExpressionLiterals() {
    assertEquals("#2024-03-01 13:45:00#", BasicType.Datetime.convertToExpression(1709300700000L));
    // The +01:00 offset is taken off, so 14:45 at that offset gives the same 13:45 literal as the
    // millisecond value above.
    assertEquals("#2024-03-01 13:45:00#", BasicType.Datetime.convertToExpression("2024-03-01T14:45:00+01:00"));
    assertEquals("#2024-03-01#", BasicType.Date.convertToExpression("2024-03-01 13:45:00"));
    assertEquals("42", BasicType.Int.convertToExpression(" 42 "));
    assertEquals("2.5", BasicType.Real.convertToExpression(2.5f));
    assertEquals("TRUE", BasicType.Bool.convertToExpression("true"));
    // A quote inside a string is doubled, and the whole string is wrapped in quotes.
    assertEquals("\"say \"\"hi\"\"\"", BasicType.Str.convertToExpression("say \"hi\""));
    assertEquals("NULL", BasicType.Int.convertToExpression(null));
  }

  @Test
  void aSqlDateReadFromARowBecomesALiteral() {
    assertEquals("#2024-03-01#", BasicType.Date.convertToExpression(new java.sql.Date(1709300700000L)));
  }

  @Test
  void aValueOfAnotherTypeIsRejected() {
    assertThrows(NumberFormatException.class, () -> BasicType.Int.convertToExpression("4.5"));
    assertThrows(IllegalArgumentException.class, () -> BasicType.Bool.convertToExpression("maybe"));
    // 1L << 40 is 1,099,511,627,776, beyond the int maximum of 2,147,483,647, so the conversion
    // throws instead of wrapping.
    assertThrows(ArithmeticException.class, () -> TypeConverter.convertToInt(1L << 40));
  }
}
