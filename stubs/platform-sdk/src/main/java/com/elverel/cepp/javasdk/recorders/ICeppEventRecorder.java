package com.elverel.cepp.javasdk.recorders;

import java.util.Map;

/**
 * Stand-in for the platform's product-event recorder interface (the event logging SDK).
 */
public interface ICeppEventRecorder {

    /** Records one product event with its attributes. */
    void record(String eventName, Map<String, Object> attributes);
}
