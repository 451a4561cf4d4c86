/*
 * Wraps one Gson with default settings; setGson swaps it for every later serialize and deserialize
 * call through this instance.
 */
package com.cyralor.onerx.fraud.service.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/** The Gson instance the client reads and writes bodies with. */
public class JSON {

    private Gson gson = new GsonBuilder().create();

    public Gson getGson() {
        return gson;
    }

    public JSON setGson(final Gson gson) {
        this.gson = gson;
        return this;
    }

    public String serialize(final Object value) {
        return gson.toJson(value);
    }

    public <T> T deserialize(final String body, final Type returnType) {
        return gson.fromJson(body, returnType);
    }
}
