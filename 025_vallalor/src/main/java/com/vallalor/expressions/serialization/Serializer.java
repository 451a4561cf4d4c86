/*
 * Turns either a LogicalQueryType or a CompiledExpression into an XML string.
 */
package com.vallalor.expressions.serialization;

import com.vallalor.expressions.aqlFormat.LogicalQueryType;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

public interface Serializer {
  String serialize(LogicalQueryType queryType);
  String serialize(CompiledExpression expression);
}
