/*
 * Checks that a continuing-current probability value of 1.0 reads back as the HIGHEST
 * ContinuingCurrentProbability level on an Ltg.
 */
package com.landetia.ds.ltg.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LtgTest {

    @Test
    void aCertainContinuingCurrentIsTheHighestProbability() {
        Ltg ltg = new Ltg();
        ltg.setContinuingCurrentProbVal(1.0f);
        assertEquals(ContinuingCurrentProbability.HIGHEST, ltg.getContinuingCurrentProb());
    }
}
