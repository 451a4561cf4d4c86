/*
 * Single-method callback given a long start time whose parameter name states the unit as seconds.
 */
package com.vallalor.minerva.utils;

public interface OnStartCallback
{
    void onStart(long queryStartTimeSeconds);
}
