/*
 * Maps a VehicleDocType to a response. The owner types it targets come flattened to a list of
 * names through targets().names(), along with its sort order and the tax-refund and malso flags.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import dalmelia.cexport.domain.vehicle.VehicleDocType;

import java.util.List;

public record VehicleDocTypeResponse(
        Long id,
        String name,
        int sortOrder,
        List<String> targetOwnerTypes,
        boolean includeTaxRefund,
        boolean includeMalso
) {
    public static VehicleDocTypeResponse from(VehicleDocType docType) {
        return new VehicleDocTypeResponse(
                docType.getId(),
                docType.getName(),
                docType.getSortOrder(),
                docType.targets().names(),
                docType.isIncludeTaxRefund(),
                docType.isIncludeMalso()
        );
    }
}
