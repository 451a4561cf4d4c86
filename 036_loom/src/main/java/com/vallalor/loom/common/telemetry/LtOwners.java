package com.vallalor.loom.common.telemetry;

/**
 * Shorthand for the dev and PM owners attached to each approved telemetry string.
 */
public enum LtOwners {
    /**
     * LtApprovedString factories refer to these constants by name.
     */
    ABraunstein,
    BMerha,
    EHaynes,
    KLittle,
    MDodson,
    MGoncalves,
    MHunter,
    MKaur,
    MKetama,
    RCairnes,
    Sahe,
    SKavindpadi,
    SOsborn,
    YShoukry,
    Wechen;
}
