/*
 * Contract for reporting a geometry as WKT text and its area.
 */
package com.landetia.ds.ltg.util;

public interface GeometryInfoAdapter {

    String asWkt();
    
    Double areaSqKm();
}
