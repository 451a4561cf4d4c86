package com.cyralor.onerx.medicine.service.model;

import java.util.LinkedHashMap;

/**
 * The medicine service's JSON answer, kept whole as its fields; callers convert it to their own
 * types.
 */
public class MedicineResponse extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
