/*
 * Loads each requested vehicle within one company, applies the single-shipper rule, then builds
 * the preflight response from the vehicles and the company. The work runs in a read-only
 * transaction.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.api.process.print.dto.MalsoPreflightResponse;
import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class MalsoPreflightService {

    private final VehicleRepository vehicleRepository;
    private final CompanyRepository companyRepository;

    @Transactional(readOnly = true)
    public MalsoPreflightResponse check(List<Long> vehicleIds, Long companyId) {
        // A null or empty list is rejected with ENTITY_NOT_FOUND before any query runs.
        if (vehicleIds == null || vehicleIds.isEmpty()) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "차량 ID가 없습니다.");
        }

        List<Vehicle> vehicles = new ArrayList<>();
        // Runs one query per id, in request order. The first id that is missing or belongs to
        // another company aborts the whole check with VEHICLE_NOT_FOUND. Duplicate ids are loaded
        // and added again.
        for (Long vehicleId : vehicleIds) {
            Vehicle v = vehicleRepository.findByIdAndCompanyIdWithShipper(vehicleId, companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
            vehicles.add(v);
        }

        // A missing company becomes null rather than an error; the guard then skips its check, and
        // the response builder receives null.
        Company company = companyRepository.findById(companyId).orElse(null);
        MalsoShipperGuard.requireSingleShipper(vehicles, company);
        return MalsoPreflightResponse.from(vehicles, company);
    }
}
