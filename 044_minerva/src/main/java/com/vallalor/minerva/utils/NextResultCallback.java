/*
 * Generic callback receiving one result of type T per process call and returning nothing.
 */
package com.vallalor.minerva.utils;

public interface NextResultCallback<T> {
    void process(T res);
}
