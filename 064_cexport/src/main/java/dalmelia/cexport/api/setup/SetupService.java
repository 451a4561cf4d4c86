package dalmelia.cexport.api.setup;

import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.relay.RelayPeerService;
import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.domain.user.UserRole;
import dalmelia.cexport.global.config.OcrProperties;
import dalmelia.cexport.global.errorreport.ErrorReportProperties;
import dalmelia.cexport.global.relay.RelayProperties;
import dalmelia.cexport.global.update.UpdateProperties;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.UserRepository;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 설치 시 최초 1회 setup wizard 를 처리한다 — 라이선스 검증, 완료/활성화 처리.
 *
 * <p>완료 시:
 * <ul>
 *   <li>단일 Company + Admin User 생성</li>
 *   <li>라이선스 키를 license-file 에 영속하고 런타임에 즉시 적용</li>
 *   <li>사전 저장된 피어 키가 있으면 relay peer 등록</li>
 * </ul>
 */
@Service
@Slf4j
@RequiredArgsConstructor
@ConditionalOnProperty(name = "app.setup.enabled", havingValue = "true")
public class SetupService {

    private final UserRepository userRepository;
    private final CompanyRepository companyRepository;
    private final PasswordEncoder passwordEncoder;
    private final ObjectMapper objectMapper;

    private final RelayPeerService relayPeerService;
    private final org.springframework.beans.factory.ObjectProvider<OcrProperties> ocrPropertiesProvider;
    private final org.springframework.beans.factory.ObjectProvider<RelayProperties> relayPropertiesProvider;
    private final org.springframework.beans.factory.ObjectProvider<UpdateProperties> updatePropertiesProvider;

    private final org.springframework.beans.factory.ObjectProvider<ErrorReportProperties> errorReportPropertiesProvider;

    /** 라이선스 적용 시 차량조회 서비스에도 키를 즉시 주입하기 위해 사용. */
    private final org.springframework.beans.factory.ObjectProvider<
            dalmelia.cexport.api.vehicle.lookup.VehicleLookupService> vehicleLookupServiceProvider;

    // HttpClient 한 번 만들어 재사용
    private final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    @Value("${app.setup.license-server-url:}")
    private String licenseServerUrl;

    @Value("${app.setup.license-file:./data/license.properties}")
    private String licenseFile;

    // ─── Status / 사전 단계 ────────────────────────────────

    public SetupController.SetupStatusResponse getStatus() {
        return new SetupController.SetupStatusResponse(isCompleted());
    }

    /**
     * user 테이블에 한 명이라도 있으면 setup 완료로 본다.
     */
    public boolean isCompleted() {
        return userRepository.count() > 0;
    }

    /**
     * 라이선스 키 검증. license-server 의 {@code POST /api/license/validate} 호출.
     * 네트워크 실패 시 valid=false 반환.
     */
    public SetupController.ValidateLicenseResponse validateLicense(String licenseKey) {
        if (licenseServerUrl == null || licenseServerUrl.isBlank()) {
            return new SetupController.ValidateLicenseResponse(
                    false, "라이선스 서버 URL 미설정", null, null);
        }
        try {
            String body = objectMapper.writeValueAsString(Map.of("licenseKey", licenseKey));
            HttpRequest req = HttpRequest.newBuilder(URI.create(trimSlash(licenseServerUrl) + "/api/license/validate"))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .build();
            HttpResponse<String> resp = httpClient.send(req, HttpResponse.BodyHandlers.ofString());
            JsonNode node = objectMapper.readTree(resp.body());
            return new SetupController.ValidateLicenseResponse(
                    node.path("valid").asBoolean(false),
                    node.path("reason").asText(null),
                    node.path("companyName").asText(null),
                    node.path("validUntil").asText(null)
            );
        } catch (Exception e) {
            log.warn("[Setup] license validate 호출 실패: {}", e.getMessage());
            return new SetupController.ValidateLicenseResponse(
                    false, "라이선스 서버 연결 실패 — 네트워크를 확인하세요.", null, null);
        }
    }

    /**
     * 관세사(피어) 라이선스 키를 검증한 뒤 license-file 에 미리 저장한다.
     * 실제 피어 등록은 complete() 단계에서 이 값을 읽어 수행.
     * <p>빈 문자열("")은 skip 으로 보고 저장된 피어 키를 제거한다. 검증에 실패한 키만 reject.
     */
    public SetupController.PeerLicenseKeyResponse setPeerLicenseKey(String peerKey) {
        if (isCompleted()) {
            throw new dalmelia.cexport.global.error.BusinessException(
                    dalmelia.cexport.global.error.ErrorCode.INVALID_INPUT,
                    "이미 setup 이 완료되었습니다.");
        }
        String trimmed = peerKey == null ? "" : peerKey.trim();

        // 빈 문자열 = skip — 저장된 키 제거 후 즉시 반환
        if (trimmed.isEmpty()) {
            writePeerLicenseKey("");
            return new SetupController.PeerLicenseKeyResponse(false, true, null);
        }

        // 즉시 검증 — 실패 시 EXTERNAL_API_ERROR 로 사유를 전달
        SetupController.ValidateLicenseResponse v = validateLicense(trimmed);
        if (!v.valid()) {
            throw new dalmelia.cexport.global.error.BusinessException(
                    dalmelia.cexport.global.error.ErrorCode.EXTERNAL_API_ERROR,
                    "관세사 라이선스 검증 실패: " + (v.reason() != null ? v.reason() : "알 수 없는 사유"));
        }
        // 검증 통과 → 피어 키만 디스크에 저장
        writePeerLicenseKey(trimmed);
        return new SetupController.PeerLicenseKeyResponse(true, false, null);
    }

    /** wizard 에서 저장한 피어 키를 license-file 에서 직접 읽음. */
    private String readPeerLicenseKey() {
        Properties props = loadLicenseProperties();
        return props.getProperty("APP_RELAY_PEER_KEY");
    }

    // ─── 완료 ────────────────────────────────────────────

    @Transactional
    public SetupController.SetupStatusResponse complete(SetupController.CompleteRequest request) {
        if (isCompleted()) {
            throw new dalmelia.cexport.global.error.BusinessException(
                    dalmelia.cexport.global.error.ErrorCode.INVALID_INPUT,
                    "이미 setup 이 완료되었습니다.");
        }

        // 1) Company
        Company company = Company.builder()
                .name(request.company().name())
                .businessNo(request.company().businessNo())
                .ceoName(request.company().ceoName())
                .type(request.company().type())
                .plan(null)
                .build();
        company = companyRepository.save(company);

        // 2) Admin (ADMIN role)
        User user = User.create(
                request.admin().name(),
                request.admin().email(),
                passwordEncoder.encode(request.admin().password()),
                UserRole.ADMIN);
        user.addCompany(company);
        userRepository.save(user);

        // 3) 라이선스 키를 license-file 에 저장하고 런타임에도 즉시 적용.
        persistLicense(request.licenseKey());

        // 4) (선택) 이전 단계에서 저장된 피어 키가 있으면 relay peer 자동 등록.
        String peerKey = readPeerLicenseKey();
        if (peerKey != null && !peerKey.isBlank()) {
            // 관세사 측 alias 는 표시용 — 기본값 사용
            relayPeerService.registerIfAbsent(
                    company.getId(),
                    "기본 관세사",
                    "단골 관세사",
                    peerKey
            );
        }

        log.info("[Setup] 완료 — companyName={} adminEmail={}", company.getName(), user.getEmail());
        return new SetupController.SetupStatusResponse(true);
    }

    // ─── 설치 활성화 경로 — 라이선스 서버에서 자동 프로비전
    //
    // 흐름:
    //   1) 운영자가 wizard 에 email + password 입력 → POST /api/setup/activate
    //   2) 라이선스 서버의 `POST /api/onprem/activate` 호출
    //   3) 응답의 licenseKey + 회사 정보로 Company + Admin User INSERT
    //   4) license.properties 영속 + 런타임 필드 갱신
    @Transactional
    public SetupController.SetupStatusResponse activate(SetupController.ActivateRequest request) {
        if (isCompleted()) {
            throw new dalmelia.cexport.global.error.BusinessException(
                    dalmelia.cexport.global.error.ErrorCode.INVALID_INPUT,
                    "이미 setup 이 완료되었습니다.");
        }

        // 1) 라이선스 서버 호출 → 라이선스 키 + 회사 정보 받음
        ActivationResult result = callActivate(request.email(), request.password());

        // 2) 라이선스 키 확인 + member_type 검증 — EXPORTER/AGENCY 만 허용
        if (result.licenseKey() == null || result.licenseKey().isBlank()) {
            throw new dalmelia.cexport.global.error.BusinessException(
                    dalmelia.cexport.global.error.ErrorCode.EXTERNAL_API_ERROR,
                    "활성화 응답에 라이선스 키가 없습니다.");
        }
        dalmelia.cexport.domain.company.CompanyType type;
        switch (result.memberType() == null ? "" : result.memberType()) {
            case "EXPORTER"   -> type = dalmelia.cexport.domain.company.CompanyType.EXPORTER;
            case "AGENCY"     -> type = dalmelia.cexport.domain.company.CompanyType.AGENCY;
            default -> throw new dalmelia.cexport.global.error.BusinessException(
                    dalmelia.cexport.global.error.ErrorCode.INVALID_INPUT,
                    "이 계정은 Dalmelia Export 용이 아닙니다. (관세사 계정은 Dalmelia Partners 를 설치하세요)");
        }

        // 3) Company INSERT
        dalmelia.cexport.domain.company.Company company = companyRepository.save(
                dalmelia.cexport.domain.company.Company.builder()
                        .name(result.companyName())
                        .businessNo(result.businessNo())
                        .ceoName(result.ceoName())
                        .type(type)
                        .plan(null) // 첫 설치는 plan 미지정
                        .build());

        // 4) Admin User INSERT — ceoName 이 있으면 admin 이름으로, 없으면 companyName 사용.
        String adminName = (result.ceoName() != null && !result.ceoName().isBlank())
                ? result.ceoName()
                : result.companyName();
        dalmelia.cexport.domain.user.User user = dalmelia.cexport.domain.user.User.create(
                adminName,
                request.email(),
                passwordEncoder.encode(request.password()),
                dalmelia.cexport.domain.user.UserRole.ADMIN);
        user.addCompany(company);
        userRepository.save(user);

        // 5) 라이선스 영속 + 런타임 적용
        persistLicense(result.licenseKey());

        log.info("[Setup] 활성화 완료 — companyName={} adminEmail={}", company.getName(), user.getEmail());
        return new SetupController.SetupStatusResponse(true);
    }

    /** 라이선스 서버 {@code POST /api/onprem/activate} 호출. 네트워크/401/403 분류. */
    private ActivationResult callActivate(String email, String password) {
        if (licenseServerUrl == null || licenseServerUrl.isBlank()) {
            throw new dalmelia.cexport.global.error.BusinessException(
                    dalmelia.cexport.global.error.ErrorCode.EXTERNAL_API_ERROR,
                    "라이선스 서버 URL 미설정");
        }
        try {
            String body = objectMapper.writeValueAsString(Map.of(
                    "email", email,
                    "password", password));
            HttpRequest req = HttpRequest.newBuilder(URI.create(trimSlash(licenseServerUrl) + "/api/onprem/activate"))
                    .timeout(Duration.ofSeconds(15))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .build();
            HttpResponse<String> resp = httpClient.send(req, HttpResponse.BodyHandlers.ofString());
            int sc = resp.statusCode();
            if (sc == 200) {
                JsonNode n = objectMapper.readTree(resp.body());
                return new ActivationResult(
                        n.path("licenseKey").asText(null),
                        n.path("companyName").asText(null),
                        n.path("businessNo").asText(null),
                        n.path("ceoName").asText(null),
                        n.path("memberType").asText(null),
                        n.path("role").asText(null));
            }
            // 실패 분기 — 사용자에게 친절하게 변환
            if (sc == 401) throw new dalmelia.cexport.global.error.BusinessException(
                    dalmelia.cexport.global.error.ErrorCode.EXTERNAL_API_ERROR,
                    "이메일 또는 비밀번호가 올바르지 않습니다.");
            if (sc == 403) throw new dalmelia.cexport.global.error.BusinessException(
                    dalmelia.cexport.global.error.ErrorCode.EXTERNAL_API_ERROR,
                    "아직 운영자 승인 대기 중이거나 정지된 계정입니다. 승인 이메일을 확인해주세요.");
            throw new dalmelia.cexport.global.error.BusinessException(
                    dalmelia.cexport.global.error.ErrorCode.EXTERNAL_API_ERROR,
                    "활성화 실패 (코드 " + sc + ") — 잠시 후 다시 시도해주세요.");
        } catch (dalmelia.cexport.global.error.BusinessException be) {
            throw be;
        } catch (Exception e) {
            log.warn("[Setup] activate 호출 실패: {}", e.getMessage());
            throw new dalmelia.cexport.global.error.BusinessException(
                    dalmelia.cexport.global.error.ErrorCode.EXTERNAL_API_ERROR,
                    "라이선스 서버 연결 실패 — 네트워크를 확인하세요.");
        }
    }

    private record ActivationResult(
            String licenseKey,
            String companyName,
            String businessNo,
            String ceoName,
            String memberType,
            String role
    ) {}

    // ─── license-file 영속 ────────────────────────────────

    private void persistLicense(String licenseKey) {
        Properties props = loadLicenseProperties();
        props.setProperty("LICENSE_SERVER_URL", licenseServerUrl);
        props.setProperty("APP_LICENSE_KEY", licenseKey);
        saveLicenseProperties(props);
        applyLicenseToRuntime(licenseKey);
    }

    /**
     * 라이선스 키를 이미 생성된 properties/service 빈에 즉시 주입해 재시작 없이 적용한다.
     * 주입에 실패해도 파일에는 영속되어 있으므로 다음 부팅 시 적용된다.
     */
    private void applyLicenseToRuntime(String licenseKey) {
        try {
            OcrProperties ocr = ocrPropertiesProvider.getIfAvailable();
            if (ocr != null) {
                ocr.getProxy().setLicenseKey(licenseKey);
                if (!org.springframework.util.StringUtils.hasText(ocr.getProxy().getBaseUrl())
                        && org.springframework.util.StringUtils.hasText(licenseServerUrl)) {
                    ocr.getProxy().setBaseUrl(licenseServerUrl);
                }
            }
            dalmelia.cexport.global.relay.RelayProperties relay = relayPropertiesProvider.getIfAvailable();
            if (relay != null) {
                relay.setLicenseKey(licenseKey);
                if (org.springframework.util.StringUtils.hasText(licenseServerUrl)) {
                    relay.setLicenseServerUrl(licenseServerUrl);
                }
            }
            UpdateProperties upd = updatePropertiesProvider.getIfAvailable();
            if (upd != null) {
                upd.setLicenseKey(licenseKey);
            }
            ErrorReportProperties err = errorReportPropertiesProvider.getIfAvailable();
            if (err != null) {
                err.setLicenseKey(licenseKey);
            }
            // 차량조회 서비스에도 라이선스 키 주입
            dalmelia.cexport.api.vehicle.lookup.VehicleLookupService vehicleLookup = vehicleLookupServiceProvider.getIfAvailable();
            if (vehicleLookup != null) {
                vehicleLookup.applyLicenseKey(licenseKey);
            }
            log.info("[Setup] 라이선스 키 런타임 주입 완료 — 재시작 없이 OCR/차량번호조회/연동 활성화");
        } catch (Exception e) {
            log.warn("[Setup] 라이선스 키 런타임 주입 실패(다음 재시작 시 적용): {}", e.getMessage());
        }
    }

    /**
     * 관세사(피어) 라이선스 키를 license-file 에 저장한다. 빈 값이면 저장된 키를 제거.
     */
    private void writePeerLicenseKey(String peerKey) {
        Properties props = loadLicenseProperties();
        if (peerKey != null && !peerKey.isEmpty()) {
            props.setProperty("APP_RELAY_PEER_KEY", peerKey);
        } else {
            props.remove("APP_RELAY_PEER_KEY");
        }
        saveLicenseProperties(props);
    }

    private Properties loadLicenseProperties() {
        Properties props = new Properties();
        Path target = Paths.get(licenseFile).toAbsolutePath().normalize();
        if (Files.exists(target)) {
            try (InputStream in = Files.newInputStream(target)) {
                props.load(in);
            } catch (IOException e) {
                log.warn("[Setup] license.properties 읽기 실패 — 새로 생성: {}", e.getMessage());
            }
        }
        return props;
    }

    private void saveLicenseProperties(Properties props) {
        Path target = Paths.get(licenseFile).toAbsolutePath().normalize();
        try {
            Files.createDirectories(target.getParent());
            try (OutputStream out = Files.newOutputStream(target)) {
                props.store(out, "Generated by Setup wizard. DO NOT EDIT. Keep with backups.");
            }
            // 권한 0600 (unix-like only — best effort)
            try {
                Files.setPosixFilePermissions(target,
                        java.util.EnumSet.of(java.nio.file.attribute.PosixFilePermission.OWNER_READ,
                                             java.nio.file.attribute.PosixFilePermission.OWNER_WRITE));
            } catch (UnsupportedOperationException | IOException ignore) {
                // Windows 등 POSIX 미지원 — 무시
            }
        } catch (IOException e) {
            throw new dalmelia.cexport.global.error.BusinessException(
                    dalmelia.cexport.global.error.ErrorCode.INTERNAL_ERROR,
                    "라이선스 파일 저장 실패: " + e.getMessage(), e);
        }
    }

    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
