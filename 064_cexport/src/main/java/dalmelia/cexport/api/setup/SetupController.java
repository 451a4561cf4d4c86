/*
 * Setup wizard endpoints, each passing its body or a single field straight to SetupService and
 * returning that service's answer. The bean exists only when app.setup.enabled is "true". The
 * nested records define the JSON bodies and replies. Every body except the peer-key one is checked
 * with @Valid before the service is called.
 */
package dalmelia.cexport.api.setup;

import dalmelia.cexport.domain.company.CompanyType;

import com.fasterxml.jackson.annotation.JsonCreator;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 초기 설치 마법사 API.
 * app.setup.enabled=true 인 환경에서만 등록된다.
 */
@RestController
@RequestMapping("/api/setup")
@RequiredArgsConstructor
@ConditionalOnProperty(name = "app.setup.enabled", havingValue = "true")
public class SetupController {

    private final SetupService setupService;

    @GetMapping("/status")
    public SetupStatusResponse status() {
        return setupService.getStatus();
    }

    @PostMapping("/validate-license")
    public ValidateLicenseResponse validateLicense(@Valid @RequestBody ValidateLicenseRequest request) {
        // Only the key string is passed on; the answer's valid flag and reason come from the
        // service.
        return setupService.validateLicense(request.licenseKey());
    }

    @PostMapping("/peer-license-key")
    public PeerLicenseKeyResponse setPeerLicenseKey(@RequestBody PeerLicenseKeyRequest request) {
        // This endpoint has no @Valid and the record has no constraints, so peerKey reaches the
        // service as sent, including null or blank.
        return setupService.setPeerLicenseKey(request.peerKey());
    }

    @PostMapping("/complete")
    public SetupStatusResponse complete(@Valid @RequestBody CompleteRequest request) {
        // The whole validated request goes to the service, and its completed status is returned.
        return setupService.complete(request);
    }

    @PostMapping("/activate")
    public SetupStatusResponse activate(@Valid @RequestBody ActivateRequest request) {
        return setupService.activate(request);
    }

    // ----- 요청/응답 레코드 -----

    public record SetupStatusResponse(boolean completed) {}

    public record ValidateLicenseRequest(
            @NotBlank(message = "라이선스 키를 입력하세요.") String licenseKey
    ) {
        @JsonCreator
        public ValidateLicenseRequest {}
    }

    public record ValidateLicenseResponse(
            boolean valid,
            String reason,
            String companyName,
            String validUntil
    ) {}

    public record PeerLicenseKeyRequest(String peerKey) {
        @JsonCreator
        public PeerLicenseKeyRequest {}
    }

    /**
     * The reply keeps verified and skipped as separate flags, each with an optional reason.
     */
    public record PeerLicenseKeyResponse(boolean verified, boolean skipped, String reason) {}

    public record CompleteRequest(
            @NotBlank String licenseKey,
            @NotNull @Valid CompanyInfo company,
            @NotNull @Valid AdminInfo admin
    ) {
        @JsonCreator
        public CompleteRequest {}
    }

    public record CompanyInfo(
            @NotBlank @Size(max = 100) String name,
            @NotBlank @Size(max = 20) String businessNo,
            @NotBlank @Size(max = 50) String ceoName,
            @NotNull CompanyType type
    ) {
        @JsonCreator
        public CompanyInfo {}
    }

    /**
     * The password must be 8 to 100 characters long, and the email must be well-formed and at most
     * 100 characters.
     */
    public record AdminInfo(
            @NotBlank @Size(max = 50) String name,
            @NotBlank @Email @Size(max = 100) String email,
            @NotBlank @Size(min = 8, max = 100) String password
    ) {
        @JsonCreator
        public AdminInfo {}
    }

    /**
     * Uses the same email and password rules as AdminInfo, so credentials accepted there also pass
     * here.
     */
    public record ActivateRequest(
            @NotBlank @Email @Size(max = 100) String email,
            @NotBlank @Size(min = 8, max = 100) String password
    ) {
        @JsonCreator
        public ActivateRequest {}
    }
}
