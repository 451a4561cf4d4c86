/*
 * Carries the resulting vehicle rows together with one broker name.
 */
package dalmelia.cexport.api.process.dto.response;

import java.util.List;

public record CertApplyResult(
    List<CertVehicleDto> items,
    String resolvedBrokerName
) {}
