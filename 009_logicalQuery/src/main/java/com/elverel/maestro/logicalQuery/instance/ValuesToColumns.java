package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Represents the Values to Columns logical operation.
 * It contains 5 components.
 *     aggregate-column: Aggregated value for each cell in the pivoted cross-tab.
 *     pivot-column: The pivot field whose values will be the headers of new columns in the cross-tab.
 *     new-columns: The list of fields and whose values will be new columns created in the output table. 
 *     group-bys: A list of fields which identify the rows in the generated cross-tab.
 *     logicalOp: The logical operation the ValuesToColumns is performed on top of.
 *         
 */
public class ValuesToColumns extends LogicalOperator {
    private final AggregateColumn m_aggregateColumn;
    private final PivotColumn m_pivotColumn;
    private final ListOfFieldValuePair m_newColumns;
    private final ValuesToColumnsGroupBys m_groupBys;
    private final LogicalOperator m_logicalOp;
    /**
     * Not a child element; it is used only as the function attribute of the opening tag.
     */
    private final String m_function;
	
	public ValuesToColumns(final int hashCode, final AggregateColumn aggregateColumn, 
	        final PivotColumn pivotColumn, final ListOfFieldValuePair newColumns, 
	        final ValuesToColumnsGroupBys groupBys, final LogicalOperator logicalOp, final String function) {
		super(hashCode);
		
		m_aggregateColumn = aggregateColumn;
		m_pivotColumn = pivotColumn;
		m_newColumns = newColumns;
		m_groupBys = groupBys;
		m_logicalOp = logicalOp;
		m_function = function;
	}
	
	@Override
	public Deque<Element> children() {
        // Children come in a fixed order: aggregate column, pivot column, new columns, group-bys,
        // then the input operator. Absent parts are skipped because ArrayDeque rejects null.
        Deque<Element> result = new ArrayDeque<Element>();
        
        if(m_aggregateColumn != null) {
            result.add(m_aggregateColumn);
        }

        if(m_pivotColumn != null) {
            result.add(m_pivotColumn);
        }

        if(m_newColumns != null) {
            result.add(m_newColumns);
        }

        if(m_groupBys != null) {
            result.add(m_groupBys);
        }

        if(m_logicalOp != null) {
            result.add(m_logicalOp);
        }

        return result;
    }

	@Override
	public void startXmlSerialization(XmlFormatter formatter) {
	    // The function value is concatenated as is, so a null function prints the text null.
	    formatter.append("<valuesToColumnsOp function=\"" + m_function + "\" class=\"logical-operator\">");
	}

	@Override
	public void endXmlSerialization(XmlFormatter formatter) {
	    formatter.append("</valuesToColumnsOp>");
	}

}
