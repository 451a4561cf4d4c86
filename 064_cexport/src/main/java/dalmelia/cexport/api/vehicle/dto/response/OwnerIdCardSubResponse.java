/*
 * Maps a stored owner ID-card record to a small response that carries only its ID and file name.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import dalmelia.cexport.domain.vehicle.VehicleOwnerIdCard;

public record OwnerIdCardSubResponse(
        Long id,
        String fileName
) {
    public static OwnerIdCardSubResponse from(VehicleOwnerIdCard c) {
        return new OwnerIdCardSubResponse(c.getId(), c.getFileName());
    }
}
