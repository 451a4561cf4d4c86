/*
 * Exposes an optional source signal strength, so a record without one can still be mapped.
 */
package com.landetia.ltg.common.dto.units;

import java.util.Optional;

public interface SourceSignalRecord {

    Optional<SourceSignalStrength> getSignal();

}
