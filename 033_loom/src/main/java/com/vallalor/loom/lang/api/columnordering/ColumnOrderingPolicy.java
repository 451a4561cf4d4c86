package com.vallalor.loom.lang.api.columnordering;

import com.vallalor.loom.lang.api.OutputField;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specifies the order of output fields.
 */
public abstract class ColumnOrderingPolicy {
    private static Logger logger = LoggerFactory.getLogger(ColumnOrderingPolicy.class);

    /**
     * Orders a list of output fields.
     *
     * @param schema unordered list of output fields
     * @return ordered list of output fields
     */
    public abstract List<OutputField> orderColumns(List<OutputField> schema);

    /**
     * This method takes an ordering policy name and attempts to find an instance of the policy
     *
     * @param orderingPolicy The name of the ordering policy
     * @return an instance of ColumnOrderingPolicy (if found)
     * */
    public static ColumnOrderingPolicy findOrderingPolicyFromName(String orderingPolicy) {
        // Stays null when the name is null or any caught lookup fails, so callers must handle a
        // null result.
        ColumnOrderingPolicy columnOrderingPolicyInstance = null;
        if (orderingPolicy != null) {
            Class columnOrderingPolicy = null;
            try {
                columnOrderingPolicy = Class.forName(orderingPolicy);

                // Only these three policies are created by reflection. Any other class that loads
                // falls back to DatasourceColumnOrderPolicy, so the named class is never
                // instantiated.
                if (columnOrderingPolicy == AlphabeticalColumnOrderPolicy.class ||
                        columnOrderingPolicy == DatasourceColumnOrderPolicy.class ||
                        columnOrderingPolicy == ResultColumnOrderPolicy.class) {
                    // newInstance needs an accessible no-argument constructor; these three classes
                    // declare none, so each has the default one.
                    columnOrderingPolicyInstance = (ColumnOrderingPolicy) (columnOrderingPolicy.newInstance());
                    logger.info("Found ordering policy " + columnOrderingPolicyInstance.getClass().getName());
                } else {
                    columnOrderingPolicyInstance = new DatasourceColumnOrderPolicy();
                }

            } catch (ClassNotFoundException e) {
                logger.info("Can't find column ordering policy specified on command line: " + orderingPolicy +
                        ".  Using default column ordering policy.", e);
            } catch (IllegalAccessException e) {
                logger.info("Can't access column ordering policy specified on command line: " + orderingPolicy +
                        ".  Using default column ordering policy.", e);
            } catch (InstantiationException e) {
                logger.info("Can't instantiate column ordering policy specified on command line: " + orderingPolicy +
                        ".  Using default column ordering policy.", e);
            } catch (ClassCastException e) {
                logger.info("The column ordering policy specified on command line: " + orderingPolicy +
                        "isn't a ColumnOrderingPolicy.  Using default column ordering policy.", e);
            }
        }
        return columnOrderingPolicyInstance;
    }
}
