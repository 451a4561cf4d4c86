/*
 * Exposes broker lookup, connection and default-broker endpoints under /api/v1/customs and
 * delegates them to CustomsConnectionService. Each endpoint is scoped to the caller's company,
 * taken from the authenticated principal. Listing and connection results pass through forClient
 * before they leave, so the client sees that form and not the service's own objects. The
 * disconnect and default-broker change endpoints are annotated with @EditGuard for the SETTINGS
 * section; listing, lookup and connection requests are not.
 */
package dalmelia.cexport.api.customs;

import dalmelia.cexport.api.customs.dto.request.CustomsConnectionRequest;
import dalmelia.cexport.api.customs.dto.request.DefaultBrokerRequest;
import dalmelia.cexport.api.customs.dto.response.CustomsBrokerOptionDto;
import dalmelia.cexport.api.customs.dto.response.DefaultBrokerDto;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "관세사 연동", description = "관세사 업체 조회 및 연동 요청")
@RestController
@RequestMapping("/api/v1/customs")
@RequiredArgsConstructor
public class CustomsConnectionController {

    private final CustomsConnectionService customsConnectionService;

    @Operation(summary = "관세사 업체 목록 조회")
    @GetMapping("/brokers")
    public ResponseEntity<List<CustomsBrokerOptionDto>> getBrokers(
            @AuthenticationPrincipal UserPrincipal principal) {
        // Every option the service returns for the company is converted with forClient, and the
        // service's list order is kept.
        return ResponseEntity.ok(customsConnectionService.getBrokerOptions(principal.getCompanyId()).stream()
                .map(CustomsBrokerOptionDto::forClient)
                .toList());
    }

    @Operation(summary = "관세사 연동 요청")
    @PostMapping("/connection-requests")
    public ResponseEntity<CustomsBrokerOptionDto> requestConnection(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestBody CustomsConnectionRequest request) {
        // A broker key with any non-whitespace text takes precedence; brokerCompanyId is read only
        // when the key is null, empty or whitespace, so a request that sends both connects by key.
        if (StringUtils.hasText(request.getBrokerKeyValue())) {
            return ResponseEntity.ok(customsConnectionService.requestConnectionByKey(principal.getCompanyId(),
                            request.getBrokerKeyValue())
                    .forClient());
        }
        return ResponseEntity.ok(customsConnectionService.requestConnection(principal.getCompanyId(),
                        request.getBrokerCompanyId())
                .forClient());
    }

    @Operation(summary = "관세사 연동 해제")
    @EditGuard(EditSection.SETTINGS)
    @DeleteMapping("/connection-requests")
    public ResponseEntity<Void> disconnectBroker(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam String brokerKeyValue) {
        // brokerKeyValue is a required query parameter, so Spring rejects a request without it
        // with 400 before this runs; success returns 204 with no body.
        customsConnectionService.disconnectBrokerByKey(principal.getCompanyId(), brokerKeyValue);
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "사업자 기본 관세사 조회",
            description = "직접수출 사업자별 기본 관세사")
    @GetMapping("/default-broker")
    public ResponseEntity<DefaultBrokerDto> getDefaultBroker(
            @AuthenticationPrincipal UserPrincipal principal) {
        // The service's DTO goes out unchanged, with no forClient conversion as in the broker
        // endpoints.
        return ResponseEntity.ok(customsConnectionService.getDefaultBroker(principal.getCompanyId()));
    }

    @Operation(summary = "사업자 기본 관세사 지정/해제",
            description = "ACTIVE 연동 관세사 key. 빈 값이면 해제")
    @EditGuard(EditSection.SETTINGS)
    @PatchMapping("/default-broker")
    public ResponseEntity<DefaultBrokerDto> setDefaultBroker(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody DefaultBrokerRequest request) {
        // @Valid applies DefaultBrokerRequest's constraints before this call, and the service's
        // returned DTO is sent back as is.
        return ResponseEntity.ok(customsConnectionService.setDefaultBroker(principal.getCompanyId(),
                request.getBrokerKeyValue()));
    }
}
