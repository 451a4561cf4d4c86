/*
 * Reads everything a Flight server holds under one data path into a map from column name to
 * values, the shape PythonExecutorDataUtils.parseOutput consumes. A reader receives its client
 * from newReader and closes it in close. getAll looks up the path and streams from the first
 * endpoint's ticket. It appends the rows of every batch to the per-column lists, turning text
 * values into Java strings.
 */
package com.vallalor.loom.pythonSupport.arrow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.arrow.flight.CallOption;
import org.apache.arrow.flight.FlightClient;
import org.apache.arrow.flight.FlightDescriptor;
import org.apache.arrow.flight.FlightInfo;
import org.apache.arrow.flight.FlightStream;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.types.pojo.Field;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TabPyArrowReader can retrieve rows of data associated with a particular dataPath from Arrow Flight.
 * This class should only be created by TabPyArrowClient.
 */
public class TabPyArrowReader implements AutoCloseable {
    private static final Logger logger = LoggerFactory.getLogger(TabPyArrowReader.class);

    private final String dataPath;
    private final FlightClient flightClient;

    private TabPyArrowReader(String dataPath, FlightClient flightClient) {
        this.dataPath = dataPath;
        this.flightClient = flightClient;
    }

    /**
     * Returns a new TabPyArrowReader with a long lived client and dataPath
     */
    public static TabPyArrowReader newReader(String dataPath, FlightClient client) {
        return new TabPyArrowReader(dataPath, client);
    }

    /**
     * Returns the data at dataPath that the ArrowReader is responsible for
     */
    public Map<String, List<Object>> getAll() {
        Map<String, List<Object>> result = new HashMap<>();

        // This lookup sits outside the try, so its failures propagate unwrapped.
        FlightInfo flightInfo = flightClient.getInfo(FlightDescriptor.path(new String[]{dataPath}), new CallOption[0]);

        // Only the first endpoint is read; an empty endpoint list fails inside the try and is
        // wrapped.
        try (FlightStream flightStream = flightClient.getStream(flightInfo.getEndpoints().get(0).getTicket(), new CallOption[0]);
             VectorSchemaRoot vectorSchemaRootReceived = flightStream.getRoot()) {

            // Lists are created up front so that columns with no rows still appear in the result.
            for (Field field : vectorSchemaRootReceived.getSchema().getFields()) {
                result.put(field.getName(), new ArrayList<>());
            }
            // Each next loads the following batch into the same root, so getRowCount refers to the
            // current batch only.
            while (flightStream.next()) {
                for (FieldVector fieldVector : vectorSchemaRootReceived.getFieldVectors()) {
                    List<Object> dataField = result.computeIfAbsent(fieldVector.getName(), s -> new ArrayList<>());

                    // A VarCharVector returns Arrow text objects, which are converted to String
                    // while nulls are kept as null.
                    if (fieldVector instanceof VarCharVector) {
                        VarCharVector vec = (VarCharVector) fieldVector;
                        for (int i = 0; i < vectorSchemaRootReceived.getRowCount(); i++) {
                            Object o = vec.getObject(i);
                            if (o == null) {
                                dataField.add(null);
                            } else {
                                dataField.add(o.toString());
                            }
                        }
                    } else {
                        for (int i = 0; i < vectorSchemaRootReceived.getRowCount(); i++) {
                            dataField.add(fieldVector.getObject(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("getRawData error - ", e);
            e.printStackTrace();
            throw new IllegalStateException("Failed to read data at " + dataPath, e);
        }

        return result;
    }

    @Override
    public void close() {
        // Closing the reader closes its client; an interruption during close is logged, not
        // rethrown.
        try {
            if (flightClient != null) {
                flightClient.close();
            }
        } catch (InterruptedException e) {
            logger.error("Failed to close TabPyArrowReader", e);
            e.printStackTrace();
        }
    }
}
