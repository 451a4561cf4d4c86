/*
 * Enforces that an AGENCY company submits vehicles of at most one shipper per Malso request; other
 * company types, and a null company, pass without a check.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import java.util.List;
import java.util.Objects;

public final class MalsoShipperGuard {

    static final String MIXED_SHIPPER_MESSAGE =
            "한 번에 한 화주의 차량만 말소 신청할 수 있습니다. 화주별로 나눠서 신청해 주세요.";

    private MalsoShipperGuard() {}

    public static void requireSingleShipper(List<Vehicle> vehicles, Company company) {
        if (company == null || company.getType() != CompanyType.AGENCY) {
            return;
        }
        // Vehicles without a shipper are ignored, and shippers are compared by id. Example:
        // shippers 3, 3, none and 5 give a count of 2, which fails.
        long shipperCount = vehicles.stream()
                .map(Vehicle::getShipper)
                .filter(Objects::nonNull)
                .map(Shipper::getId)
                .distinct()
                .count();
        if (shipperCount > 1) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, MIXED_SHIPPER_MESSAGE);
        }
    }
}
