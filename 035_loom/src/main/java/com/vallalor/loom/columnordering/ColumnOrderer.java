/*
 * Reorders a list of output fields by handing it to a column ordering policy that is chosen lazily
 * and then kept for later calls. The policy comes from setOrderingPolicy if one was set. Otherwise
 * it is looked up from the columnorderingpolicyclass system property, and the datasource-order
 * policy is the final fallback.
 */
package com.vallalor.loom.columnordering;

import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.columnordering.ColumnOrderingPolicy;
import com.vallalor.loom.lang.api.columnordering.DatasourceColumnOrderPolicy;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColumnOrderer {
    private static ColumnOrderer theInstance = null;

    private ColumnOrderingPolicy orderingPolicy = null;

    private static Logger logger = LoggerFactory.getLogger(ColumnOrderer.class);

    public List<OutputField> orderColumns(List<OutputField> outputFields) {
        return getOrderingPolicy().orderColumns(outputFields);
    }

    /**
     * The policy is resolved once and then cached. Passing null to setOrderingPolicy clears the
     * cache, so the next call reads the system property again. If the name lookup gives back null,
     * the datasource-order default is used instead.
     */
    public ColumnOrderingPolicy getOrderingPolicy() {
        if (orderingPolicy == null) {
            String commandLineOrderingPolicy = System.getProperty("columnorderingpolicyclass");
            if (commandLineOrderingPolicy != null) {
                orderingPolicy =
                        ColumnOrderingPolicy.findOrderingPolicyFromName(commandLineOrderingPolicy);
            }
        }
        if (orderingPolicy == null) {
            orderingPolicy = new DatasourceColumnOrderPolicy();
        }
        return orderingPolicy;
    }

    public static ColumnOrderer build() {
        return new ColumnOrderer();
    }

    public ColumnOrderer setOrderingPolicy(ColumnOrderingPolicy newOrderingPolicy) {
        orderingPolicy = newOrderingPolicy;
        return this;
    }

}
