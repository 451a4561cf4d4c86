/*
 * Callback given one long high-water-mark value; despite the get prefix, it returns nothing.
 */
package com.vallalor.minerva.utils;

public interface HighWatermarkCallback
{
    void getHighWaterMark(long highWaterMark);
}
