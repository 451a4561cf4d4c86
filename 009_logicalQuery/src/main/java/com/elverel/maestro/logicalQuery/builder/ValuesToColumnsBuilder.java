/*
 * Holds the six parts of a ValuesToColumns element (aggregate column, pivot column, new columns,
 * group-bys, logical operator and a function name); build hashes all six with the class and passes
 * them to the constructor in that order. Each part is a single value, so a repeated setter call or
 * child replaces the earlier one. addChild can fill five of them; the function name is set only
 * through setFunction and stays null otherwise.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.AggregateColumn;
import com.elverel.maestro.logicalQuery.instance.ListOfFieldValuePair;
import com.elverel.maestro.logicalQuery.instance.PivotColumn;
import com.elverel.maestro.logicalQuery.instance.ValuesToColumns;
import com.elverel.maestro.logicalQuery.instance.ValuesToColumnsGroupBys;

import java.util.Objects;

public class ValuesToColumnsBuilder extends Builder {
  private AggregateColumn           m_aggregateColumn;
  private PivotColumn               m_pivotColumn;
  private ListOfFieldValuePair      m_newColumns;
  private ValuesToColumnsGroupBys   m_groupBys;
  private LogicalOperator           m_logicalOp;
  /**
   * A String, which is final and cannot be an Element, so addChild can never reach this field.
   */
  private String                    m_function;

  public ValuesToColumnsBuilder setAggregateColumn(AggregateColumn aggregateColumn) {
    m_aggregateColumn = aggregateColumn;
    return this;
  }

  public ValuesToColumnsBuilder setPivotColumn(PivotColumn pivotColumn) {
    m_pivotColumn = pivotColumn;
    return this;
  }

  public ValuesToColumnsBuilder setNewColumns(ListOfFieldValuePair newColumns) {
    m_newColumns = newColumns;
    return this;
  }
  
  public ValuesToColumnsBuilder setGroupBys(ValuesToColumnsGroupBys groupBys) {
    m_groupBys = groupBys;
    return this;
  }

  public ValuesToColumnsBuilder setLogicalOp(LogicalOperator logicalOp) {
    m_logicalOp = logicalOp;
    return this;
  }

  public ValuesToColumnsBuilder setFunction(String function) {
    m_function = function;
    return this;
  }

  @Override
  public void addChild(Element child) {
    // The tests run in this order, so a child matching several of these types fills only the first
    // matching slot; for example, an AggregateColumn that is also a LogicalOperator becomes the
    // aggregate column.
    if (child instanceof AggregateColumn) {
      setAggregateColumn((AggregateColumn) child);
    } else if (child instanceof PivotColumn) {
      setPivotColumn((PivotColumn) child);
    } else if (child instanceof ListOfFieldValuePair) {
      setNewColumns((ListOfFieldValuePair) child);
    } else if (child instanceof ValuesToColumnsGroupBys) {
      setGroupBys((ValuesToColumnsGroupBys) child);
    } else if (child instanceof LogicalOperator) {
      setLogicalOp((LogicalOperator) child);  
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  @Override
  public ValuesToColumns build() {
    int hashCode = Objects.hash(ValuesToColumns.class, m_aggregateColumn, m_pivotColumn, m_newColumns, m_groupBys, m_logicalOp, m_function);
    return new ValuesToColumns(hashCode, m_aggregateColumn, m_pivotColumn, m_newColumns, m_groupBys, m_logicalOp, m_function);
  }
}
