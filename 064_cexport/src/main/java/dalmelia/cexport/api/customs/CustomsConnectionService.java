/*
 * Builds the list of customs brokers an exporter company can use and manages connection requests
 * and the company's default broker. getBrokerOptions joins the license-server broker directory
 * with the connection list by brokerKeyValue, flags the company's stored default, and caches the
 * result per exporter. The request, default-broker and disconnect methods resolve their target
 * from that list, call the license-server client, and evict the exporter's cache entry. The static
 * helpers pickApproved and sameBrokerName let callers choose an ACTIVE broker by normalized
 * company name.
 */
package dalmelia.cexport.api.customs;

import dalmelia.cexport.api.customs.dto.response.CustomsBrokerOptionDto;
import dalmelia.cexport.api.customs.dto.response.DefaultBrokerDto;
import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.relay.LicenseConnectionClient;
import dalmelia.cexport.repository.CompanyRepository;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Slf4j
@Service
@RequiredArgsConstructor
public class CustomsConnectionService {

    /**
     * Remote client for the broker directory and connections; every broker lookup and connection
     * change in this class goes through it.
     */
    private final LicenseConnectionClient licenseConnectionClient;
    private final CompanyRepository companyRepository;

    // exporterCompanyId 키로 캐시
    // 연동 요청/해제 시 @CacheEvict 로 무효화
    @Cacheable(value = "brokerOptions", key = "#exporterCompanyId", condition = "#exporterCompanyId != null")
    public List<CustomsBrokerOptionDto> getBrokerOptions(Long exporterCompanyId) {
        // Both lists are fetched before any mapping, so a failure in either call yields an empty
        // result rather than a partial one.
        List<LicenseConnectionClient.BrokerDirectoryItem> directory;
        List<LicenseConnectionClient.ConnectionInfo> connections;
        try {
            directory = licenseConnectionClient.listBrokerDirectory();
            connections = licenseConnectionClient.listConnections();
        } catch (BusinessException e) {
            // license-server 조회 실패 시 예외 대신 빈 목록 반환
            log.warn("[CustomsConnectionService] license-server 조회 실패 — 빈 결과 반환: {}", e.getMessage());
            // Callers that search this list, such as the key resolvers below, then fail with
            // ENTITY_NOT_FOUND or INVALID_INPUT rather than a remote error.
            return List.of();
        }

        // brokerKeyValue 를 키로 연결 정보 맵 구성 (중복 시 최신 requestedAt 기준으로 선택)
        Map<String, LicenseConnectionClient.ConnectionInfo> connectionByBrokerKey = connections.stream()
                .filter(c -> StringUtils.hasText(c.brokerKeyValue()))
                .collect(Collectors.toMap(
                        LicenseConnectionClient.ConnectionInfo::brokerKeyValue,
                        Function.identity(),
                        (a, b) -> {
                            // 동일 브로커의 복수 연결 시 최신 요청 건 우선
                            if (a.requestedAt() == null) return b;
                            // Connections with a null requestedAt lose to any dated one. Example:
                            // two connections for key K requested at 10:00 and 11:00 keep the
                            // 11:00 one.
                            if (b.requestedAt() == null) return a;
                            return a.requestedAt().isAfter(b.requestedAt()) ? a : b;
                        }));

        // One option per directory entry, so a connection whose key is absent from the directory
        // is dropped, and an entry with no connection gets NOT_REQUESTED.
        List<CustomsBrokerOptionDto> options = directory.stream()
                .map(item -> toDto(item, connectionByBrokerKey.get(item.brokerKeyValue())))
                .collect(Collectors.toList());

        // 회사에 지정된 기본 관세사 표시
        String defaultKey = companyRepository.findById(exporterCompanyId)
                .map(Company::getDefaultCustomsBrokerKey)
                .filter(StringUtils::hasText)
                .orElse(null);
        // With no stored default, the defaultBroker flag is left as the DTO sets it; otherwise
        // exactly the options whose key equals the stored key get true.
        if (defaultKey != null) {
            options.forEach(o -> o.setDefaultBroker(defaultKey.equals(o.getBrokerKeyValue())));
        }

        return options;
    }

    // 연동 요청으로 목록이 바뀌므로 해당 exporter 의 캐시 무효화
    @CacheEvict(value = "brokerOptions", key = "#exporterCompanyId", condition = "#exporterCompanyId != null")
    public CustomsBrokerOptionDto requestConnection(Long exporterCompanyId, Long brokerCompanyId) {
        // Throws INVALID_INPUT for a missing or non-positive broker id and ENTITY_NOT_FOUND when
        // no option carries that broker id. Eviction runs after the method returns, so a thrown
        // exception leaves the cache untouched.
        String brokerKeyValue = resolveBrokerKeyValue(exporterCompanyId, brokerCompanyId);
        // Company.type 을 조회해 연동 요청에 함께 전달
        String exporterType = resolveExporterType(exporterCompanyId);
        LicenseConnectionClient.ConnectionInfo info =
                licenseConnectionClient.requestConnection(brokerKeyValue, exporterType);
        // With no directory item, the returned DTO carries only the key and the connection fields;
        // name and currencies stay unset.
        return toDto(null, info);
    }

    // brokerKeyValue 로 브로커 목록에서 키를 찾아 연동 요청
    @CacheEvict(value = "brokerOptions", key = "#exporterCompanyId", condition = "#exporterCompanyId != null")
    public CustomsBrokerOptionDto requestConnectionByKey(Long exporterCompanyId, String brokerKeyValue) {
        if (!StringUtils.hasText(brokerKeyValue)) throw new BusinessException(ErrorCode.INVALID_INPUT, "brokerKeyValue 가 비어 있습니다.");
        // BrokerKeyRef 규칙으로 목록의 키와 매칭
        String brokerKey = getBrokerOptions(exporterCompanyId).stream()
                .map(CustomsBrokerOptionDto::getBrokerKeyValue)
                .filter(k -> BrokerKeyRef.matches(brokerKeyValue, k))
                .findFirst()
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "관세사를 찾을 수 없습니다."));
        // The key sent is the one from the broker list, not the caller's input, so a key accepted
        // by BrokerKeyRef.matches is replaced by its listed form.
        String exporterType = resolveExporterType(exporterCompanyId);
        LicenseConnectionClient.ConnectionInfo info =
                licenseConnectionClient.requestConnection(brokerKey, exporterType);
        return toDto(null, info);
    }

    // brokerCompanyId → brokerKeyValue 변환 (requestConnection 에서 사용)
    private String resolveBrokerKeyValue(Long exporterCompanyId, Long brokerCompanyId) {
        // Rejects null, zero and negative ids before the remote lookup.
        if (brokerCompanyId == null || brokerCompanyId <= 0) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "관세사 업체를 선택해 주세요.");
        }
        // Takes the first option whose brokerCompanyId equals the id and whose key is non-blank;
        // an empty list from a failed lookup ends in ENTITY_NOT_FOUND.
        List<CustomsBrokerOptionDto> options = getBrokerOptions(exporterCompanyId);
        return options.stream()
                .filter(b -> brokerCompanyId.equals(b.getBrokerCompanyId()))
                .map(CustomsBrokerOptionDto::getBrokerKeyValue)
                .filter(StringUtils::hasText)
                .findFirst()
                .orElseThrow(() -> new BusinessException(
                        ErrorCode.ENTITY_NOT_FOUND,
                        "brokerCompanyId=" + brokerCompanyId + " 에 해당하는 관세사를 찾을 수 없습니다."));
    }

    /**
     * Either argument may be null: item supplies identity and currencies, connection supplies id,
     * status and approval time.
     */
    private CustomsBrokerOptionDto toDto(
            LicenseConnectionClient.BrokerDirectoryItem item,
            LicenseConnectionClient.ConnectionInfo connection) {
        CustomsBrokerOptionDto dto = new CustomsBrokerOptionDto();
        if (item != null) {
            dto.setBrokerKeyValue(item.brokerKeyValue());
            dto.setBrokerCompanyName(item.companyName());
            // license-server extraCurrencies(예: RUB) ∪ 기본 통화(USD/EUR/KRW) = 통관 가능 통화
            dto.setSupportedCurrencies(CustomsCurrencies.supported(item.extraCurrencies()));
        } else if (connection != null) {
            dto.setBrokerKeyValue(connection.brokerKeyValue());
        }
        if (connection != null) {
            dto.setConnectionId(connection.id());
            dto.setConnectionStatus(connection.status());
            // Admin approval time takes precedence; the broker's approval time is the fallback,
            // and both may be null.
            dto.setApprovedAt(
                    connection.adminApprovedAt() != null
                            ? connection.adminApprovedAt()
                            : connection.brokerApprovedAt());
        } else {
            dto.setConnectionStatus("NOT_REQUESTED");
        }
        return dto;
    }

    /** ACTIVE 연동 브로커 선택. preferredBrokerName 와 회사명이 같으면 우선, 없으면 회사명 순 첫 ACTIVE. */
    public static Optional<CustomsBrokerOptionDto> pickApproved(
            List<CustomsBrokerOptionDto> options, String preferredBrokerName) {
        // Status is trimmed and compared ignoring case, so " active " counts as ACTIVE, while null
        // or blank status never matches.
        List<CustomsBrokerOptionDto> active = options.stream()
                .filter(b -> "ACTIVE".equalsIgnoreCase(trimToNull(b.getConnectionStatus())))
                .toList();
        if (active.isEmpty()) return Optional.empty();

        // Name matching ignores all whitespace and case: "Han River Customs" and "hanriver
        // customs" both become "hanrivercustoms".
        String preferred = normalizeName(preferredBrokerName);
        if (preferred != null) {
            Optional<CustomsBrokerOptionDto> matched = active.stream()
                    .filter(b -> preferred.equals(normalizeName(b.getBrokerCompanyName())))
                    .findFirst();
            if (matched.isPresent()) return matched;
        }
        // Fallback sorts by name with null treated as empty, so unnamed brokers come first; String
        // ordering is case-sensitive.
        return active.stream()
                .sorted(Comparator.comparing(b -> nullSafe(b.getBrokerCompanyName())))
                .findFirst();
    }

    public static boolean sameBrokerName(String a, String b) {
        String left = normalizeName(a);
        // Returns false whenever a is null or blank, even if b is blank too.
        return left != null && left.equals(normalizeName(b));
    }

    /**
     * 현재 지정된 기본 관세사 조회.
     */
    @Transactional(readOnly = true)
    public DefaultBrokerDto getDefaultBroker(Long companyId) {
        // Throws COMPANY_NOT_FOUND for an unknown company id.
        Company c = companyRepository.findById(companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.COMPANY_NOT_FOUND));
        return DefaultBrokerDto.of(c);
    }

    /**
     * 기본 관세사 지정/변경/해제.
     * brokerKeyValue 가 비어 있으면 해제. 그 외에는 brokerKeyValue 로 연동(ACTIVE) 브로커 목록을 매칭해
     * keyValue/name 을 저장한다 (미연동·미존재 키는 거부).
     */
    @Transactional
    @CacheEvict(value = "brokerOptions", key = "#companyId", condition = "#companyId != null")
    public DefaultBrokerDto setDefaultBroker(Long companyId, String brokerKeyValue) {
        Company c = companyRepository.findById(companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.COMPANY_NOT_FOUND));
        // A null or blank key clears both stored key and name instead of failing.
        if (!StringUtils.hasText(brokerKeyValue)) {
            c.assignDefaultCustomsBroker(null, null);
            return DefaultBrokerDto.of(c);
        }
        // Both conditions must hold on the same option: a key matched by BrokerKeyRef.matches and
        // status ACTIVE; a matching non-active broker is rejected with INVALID_INPUT.
        CustomsBrokerOptionDto broker = getBrokerOptions(companyId).stream()
                .filter(b -> BrokerKeyRef.matches(brokerKeyValue, b.getBrokerKeyValue()))
                .filter(b -> "ACTIVE".equalsIgnoreCase(b.getConnectionStatus()))
                .findFirst()
                .orElseThrow(() -> new BusinessException(
                        ErrorCode.INVALID_INPUT, "연동(ACTIVE)된 관세사만 기본 관세사로 지정할 수 있습니다."));
        // Stores the listed key and name, not the raw input, so the saved key matches what
        // getBrokerOptions later compares against.
        c.assignDefaultCustomsBroker(broker.getBrokerKeyValue(), broker.getBrokerCompanyName());
        return DefaultBrokerDto.of(c);
    }

    // 연동 해제 후 목록 갱신 대비 캐시 무효화
    @CacheEvict(value = "brokerOptions", key = "#exporterCompanyId", condition = "#exporterCompanyId != null")
    public void disconnectBroker(Long exporterCompanyId, Long brokerCompanyId) {
        // license-server 연동 해제 API 미지원 — 경고 로그만 남긴다.
        log.warn("[CustomsConnectionService] disconnectBroker — license-server 연동 해제 API 미지원. exporterCompanyId={}, brokerCompanyId={}",
                exporterCompanyId, brokerCompanyId);
    }

    // brokerKeyValue 로 연결을 찾아 해제
    @CacheEvict(value = "brokerOptions", key = "#exporterCompanyId", condition = "#exporterCompanyId != null")
    public void disconnectBrokerByKey(Long exporterCompanyId, String brokerKeyValue) {
        // Blank keys are rejected before any remote lookup.
        if (!StringUtils.hasText(brokerKeyValue)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "brokerKeyValue 가 비어 있습니다.");
        }
        List<CustomsBrokerOptionDto> options = getBrokerOptions(exporterCompanyId);
        // Only options with a connection id can be disconnected; NOT_REQUESTED options are
        // filtered out here.
        Long connectionId = options.stream()
                .filter(b -> BrokerKeyRef.matches(brokerKeyValue, b.getBrokerKeyValue()))
                .filter(b -> b.getConnectionId() != null)
                // ACTIVE 연결 우선
                .sorted(Comparator.comparing(b -> !"ACTIVE".equalsIgnoreCase(b.getConnectionStatus())))
                .map(CustomsBrokerOptionDto::getConnectionId)
                .findFirst()
                .orElseThrow(() -> new BusinessException(
                        ErrorCode.ENTITY_NOT_FOUND,
                        "brokerKeyValue=" + brokerKeyValue + " 에 해당하는 연동 정보를 찾을 수 없습니다."));
        // Connection id comes from the broker list, so a failed directory lookup surfaces as
        // ENTITY_NOT_FOUND rather than a remote error.
        licenseConnectionClient.disconnect(connectionId);
    }

    /** Company.type 이름. 회사가 없거나 type 이 없으면 null. */
    private String resolveExporterType(Long companyId) {
        // A null id skips the repository call; the exporter type sent to license-server is then
        // null.
        if (companyId == null) return null;
        return companyRepository.findById(companyId)
                .map(c -> c.getType() != null ? c.getType().name() : null)
                .orElse(null);
    }

    /**
     * Returns null for null or blank input, so callers compare only names that have text.
     */
    private static String normalizeName(String value) {
        String trimmed = trimToNull(value);
        if (trimmed == null) return null;
        // Removes every whitespace run and lowercases with Locale.ROOT, giving the same key
        // whatever the default locale is.
        return trimmed.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Trims and maps empty results to null, so blank strings behave like null in comparisons.
     */
    private static String trimToNull(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Lets the name comparator sort null names without a NullPointerException.
     */
    private static String nullSafe(String value) {
        return value == null ? "" : value;
    }

}
