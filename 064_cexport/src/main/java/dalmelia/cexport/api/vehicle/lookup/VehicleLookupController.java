/*
 * Exposes one GET endpoint that turns a plate number or VIN query parameter into a
 * VehicleLookupResponse by delegating to VehicleLookupService. The controller only chooses which
 * service method to call and wraps its result; the lookup itself happens in the service.
 */
package dalmelia.cexport.api.vehicle.lookup;

import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "차량 자동조회", description = "차량번호 또는 차대번호 → make/model/grade/VIN 외부 조회")
@RestController
@RequestMapping("/api/v1/vehicle-lookup")
@RequiredArgsConstructor
public class VehicleLookupController {

    /**
     * Final field filled through the Lombok-generated constructor, so the service arrives by
     * constructor injection.
     */
    private final VehicleLookupService vehicleLookupService;

    /**
     * 차량번호(plateNo) 또는 차대번호(vin) 중 하나로 자동 조회.
     */
    @Operation(summary = "차량번호 또는 차대번호로 자동 조회",
            description = "plateNo 또는 vin 중 하나를 넘긴다. 외부 autoup.autos·KOTSA 원부를 백엔드에서 호출해 "
                    + "차량 메타정보를 가져온다. PII인 차번·차대번호가 외부 GET에 들어가므로 반드시 서버 경유로만 호출.")
    @GetMapping
    public ResponseEntity<VehicleLookupResponse> lookup(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(value = "plateNo", required = false) String plateNo,
            @RequestParam(value = "vin", required = false) String vin) {

        // hasText treats null, empty and whitespace-only values as absent. When both parameters
        // are sent, plateNo wins and vin is ignored. Otherwise vin is passed on unchecked, so it
        // is null when neither parameter is given.
        if (StringUtils.hasText(plateNo)) {
            // The result is always returned with status 200, whatever it contains.
            return ResponseEntity.ok(vehicleLookupService.lookup(plateNo));
        }
        // 차량번호가 없으면 vin 으로 조회
        return ResponseEntity.ok(vehicleLookupService.lookupByVin(vin));
    }
}
