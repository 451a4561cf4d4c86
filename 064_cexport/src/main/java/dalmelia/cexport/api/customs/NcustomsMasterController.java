/*
 * Exposes read-only HTTP endpoints that return NCustoms code lists for dropdowns, passing each
 * request straight to NcustomsMasterFetchService, which validates the type, calls the customs
 * bridge and caches the result.
 */
package dalmelia.cexport.api.customs;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * NCustoms 마스터 코드 dropdown 조회.
 */
@RestController
@RequestMapping("/api/v1/ncustoms-masters")
@RequiredArgsConstructor
@Tag(name = "NCustoms Masters", description = "NCustoms 마스터 코드 dropdown 조회")
public class NcustomsMasterController {

    private final NcustomsMasterFetchService service;

    @GetMapping("/{type}")
    @Operation(summary = "NCustoms 마스터 코드 조회",
            description = "type: countries | ports | payment-methods | incoterms | transport-types | units | bonded-areas | export-types | warehouses")
    public ResponseEntity<List<NcustomsMasterFetchService.MasterOption>> get(@PathVariable String type) {
        // An unsupported type surfaces as an INVALID_INPUT BusinessException from the service,
        // while an unconfigured bridge yields an empty list with status 200.
        return ResponseEntity.ok(service.fetch(type));
    }

    /**
     * Spring matches this literal path ahead of the /{type} pattern, so warehouses-detailed
     * reaches this method rather than fetch.
     */
    @GetMapping("/warehouses-detailed")
    @Operation(summary = "장치장 + 주소 (선택 시 차량 위치 자동 채움용)")
    public ResponseEntity<List<NcustomsMasterFetchService.WarehouseDetail>> warehousesDetailed() {
        return ResponseEntity.ok(service.fetchWarehousesDetailed());
    }
}
