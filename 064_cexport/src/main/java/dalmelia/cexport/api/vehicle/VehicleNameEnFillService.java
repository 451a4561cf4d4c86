/*
 * Fills in or repairs vehicles' English names within one company, either for a single vehicle,
 * which throws on failure, or in bulk, where each vehicle's outcome becomes a result entry.
 * findMissingIds supplies the ids whose stored name fails isUsable, and fill walks them. Both
 * paths go through fillOrReplace, which calls VehicleNameEnService and then rereads the stored
 * value.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.vehicle.dto.response.VehicleNameEnFillResult;
import dalmelia.cexport.api.vehicle.dto.response.VehicleNameEnResponse;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.VehicleRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 기존 차량의 영문명을 채우는 백필을 담당한다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class VehicleNameEnFillService {

    private final VehicleRepository vehicleRepository;
    private final VehicleNameEnService vehicleNameEnService;

    /** 비어 있으면 번역하고, 쓸 수 없는 값이면 교체한다. 실패 시 VEHICLE_NAME_EN_TRANSLATE_FAILED. */
    public VehicleNameEnResponse translate(Long companyId, Long vehicleId) {
        // The lookup is scoped by companyId, so an id belonging to another company ends in
        // VEHICLE_NOT_FOUND.
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        String nameEn = fillOrReplace(companyId, vehicle);
        if (nameEn == null) {
            throw new BusinessException(ErrorCode.VEHICLE_NAME_EN_TRANSLATE_FAILED);
        }
        return new VehicleNameEnResponse(vehicleId, nameEn);
    }

    /** 회사 전체에서 영문명을 쓸 수 없는 차량 ID. */
    @Transactional(readOnly = true)
    public List<Long> findMissingIds(Long companyId) {
        // Each row is an array whose first element is the id and whose second is the stored
        // English name, as the casts show; only rows failing isUsable are kept.
        return vehicleRepository.findIdAndNameEnByCompanyId(companyId).stream()
                .filter(row -> !VehicleNameEnService.isUsable((String) row[1]))
                .map(row -> (Long) row[0])
                .toList();
    }

    /** 영문명을 쓸 수 없는 차량에 영문명을 기록한다. 차량별로 예외를 격리한다. */
    public List<VehicleNameEnFillResult> fill(Long companyId, List<Long> ids) {
        List<VehicleNameEnFillResult> results = new ArrayList<>(ids.size());
        // Results follow the order of ids, and a duplicate id is processed twice.
        for (Long id : ids) {
            results.add(fillOne(companyId, id));
        }
        return results;
    }

    private VehicleNameEnFillResult fillOne(Long companyId, Long vehicleId) {
        // Any exception, including one from the name service, is turned into a failed entry, so
        // one vehicle never stops the loop.
        try {
            Optional<Vehicle> vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId);
            if (vehicle.isEmpty()) {
                return VehicleNameEnFillResult.failed(vehicleId);
            }
            String nameEn = fillOrReplace(companyId, vehicle.get());
            return nameEn == null
                    ? VehicleNameEnFillResult.failed(vehicleId)
                    : VehicleNameEnFillResult.filled(vehicleId, nameEn);
        } catch (Exception e) {
            log.warn("[VehicleNameEnFill] 채우기 실패 vehicleId={}: {}", vehicleId, e.getMessage());
            return VehicleNameEnFillResult.failed(vehicleId);
        }
    }

    /** 사용 가능 영문명 반환, 없으면 번역해 DB 반영 후 결과를 재조회한다. null 은 실패. */
    private String fillOrReplace(Long companyId, Vehicle vehicle) {
        if (VehicleNameEnService.isUsable(vehicle.getNameEn())) {
            return vehicle.getNameEn();
        }
        // A non-blank but unusable value goes to replaceHangulNameEn, while a blank or null value
        // goes to ensureVehicleNameEn.
        if (StringUtils.hasText(vehicle.getNameEn())) {
            vehicleNameEnService.replaceHangulNameEn(vehicle);
        } else {
            vehicleNameEnService.ensureVehicleNameEn(vehicle);
        }
        // Rereads from the repository instead of the entity and applies isUsable again, so a value
        // that was saved but is still unusable counts as failure.
        return vehicleRepository.findNameEnByIdAndCompanyId(vehicle.getId(), companyId)
                .filter(VehicleNameEnService::isUsable)
                .orElse(null);
    }
}
