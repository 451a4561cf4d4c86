package dalmelia.cexport.api.process;

import dalmelia.cexport.api.customs.CustomsConnectionService;
import dalmelia.cexport.api.customs.CustomsCurrencies;
import dalmelia.cexport.api.customs.dto.response.CustomsBrokerOptionDto;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.relay.RelayPeerService;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.relay.RelayProperties;
import dalmelia.cexport.repository.CompanyRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 신고 한 건을 보낼 관세사와 그 관세사가 지원하는 통화를 정한다.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class CustomsTargetResolver {

    private final CustomsConnectionService customsConnectionService;
    private final RelayPeerService relayPeerService;
    private final RelayProperties relayProperties;
    private final CompanyRepository companyRepository;

    /**
     * 업체에 연동된 관세사 목록을 읽는다. 읽지 못하면 빈 목록을 돌려준다.
     */
    public List<CustomsBrokerOptionDto> loadBrokers(Long companyId) {
        try {
            return customsConnectionService.getBrokerOptions(companyId);
        } catch (RuntimeException e) {
            log.warn("[CustomsTarget] broker lookup failed companyId={}, cause={}", companyId, e.getMessage());
            return List.of();
        }
    }

    /** 케이스 관세사 이름으로 승인된 관세사를 고르고, 그 키와 지원 통화를 묶는다. */
    public BrokerTarget resolveTargetBrokerKey(Long companyId, String customsAgent,
                                               List<CustomsBrokerOptionDto> brokers) {
        CustomsBrokerOptionDto approved = CustomsConnectionService.pickApproved(brokers, customsAgent).orElse(null);
        String key = peerKeyFor(companyId, customsAgent, approved);
        return new BrokerTarget(approved, key, supportedCurrencies(key, brokers));
    }

    /**
     * 신고 대상 관세사를 정한다. 서류대행(AGENCY) 업체는 화주의 담당 관세사 키로 연동(ACTIVE) 목록에서
     * 찾고, 그 밖의 업체는 {@link #resolveTargetBrokerKey}로 정한다. 대상을 정하지 못하면 키가 없는 결과를 돌려준다.
     */
    public BrokerTarget resolveTarget(Long companyId, String customsAgent, Shipper shipper,
                                      List<CustomsBrokerOptionDto> brokers) {
        // A null broker list is treated as empty from here on.
        List<CustomsBrokerOptionDto> list = brokers == null ? List.of() : brokers;
        if (!isAgency(companyId)) return resolveTargetBrokerKey(companyId, customsAgent, list);

        String key = shipper == null ? null : shipper.getCustomsBrokerKey();
        // For agencies there is no fallback to the relay peer or configured key. Without the
        // shipper's key nothing is sent.
        if (!StringUtils.hasText(key)) return NO_TARGET;
        if (!StringUtils.hasText(shipper.getCustomsBrokerName())) {
            log.info("[CustomsTarget] 서류대행 담당 관세사 이름이 비어 보내지 않음 companyId={}", companyId);
            return NO_TARGET;
        }
        // The case names a different broker from the shipper's assigned one, so the agency case is
        // held back.
        if (caseBrokerChanged(customsAgent, shipper)) {
            log.info("[CustomsTarget] 서류대행 신고건 관세사({})가 화주 담당({})과 달라 보내지 않음 companyId={}",
                    customsAgent, shipper.getCustomsBrokerName(), companyId);
            return NO_TARGET;
        }
        return list.stream()
                .filter(b -> "ACTIVE".equalsIgnoreCase(b.getConnectionStatus()))
                .filter(b -> key.equals(b.getBrokerKeyValue()))
                .findFirst()
                .map(b -> new BrokerTarget(b, key, supportedCurrencies(key, list)))
                .orElseGet(() -> {
                    log.info("[CustomsTarget] 서류대행 담당 관세사({})가 연동(ACTIVE) 목록에 없어 보내지 않음 companyId={}",
                            shipper.getCustomsBrokerName(), companyId);
                    return NO_TARGET;
                });
    }

    /**
     * 케이스의 관세사가 화주의 담당 관세사와 다른지. 화주에게 담당 키가 없거나 케이스 관세사가
     * 비었거나 {@code -}이면 false.
     */
    static boolean caseBrokerChanged(String caseAgent, Shipper shipper) {
        if (shipper == null || !StringUtils.hasText(shipper.getCustomsBrokerKey())) return false;
        // A "-" or blank case broker means none was chosen, so it does not count as a change.
        if (!StringUtils.hasText(caseAgent) || "-".equals(caseAgent.trim())) return false;
        return !CustomsConnectionService.sameBrokerName(caseAgent, shipper.getCustomsBrokerName());
    }

    /** 서류대행(AGENCY) 업체인지. */
    public boolean isAgency(Long companyId) {
        // An unknown company id is treated as not an agency.
        return companyRepository.findById(companyId)
                .map(c -> c.getType() == CompanyType.AGENCY)
                .orElse(false);
    }

    /**
     * 추가 통화로 신고하려는 건을 대상 관세사가 지원하지 않으면 막는다. 기본 통화는 검사하지 않는다.
     */
    public void requireSupported(Long companyId, String customsAgent, Shipper shipper, String currency,
                                 List<CustomsBrokerOptionDto> brokers) {
        // Base currencies pass without resolving a target. Only extra currencies need a keyed
        // broker that lists them.
        if (!CustomsCurrencies.isExtra(currency)) return;
        BrokerTarget target = resolveTarget(companyId, customsAgent, shipper, brokers);
        // 키가 없는 대상은 지원하지 않는 것으로 본다.
        if (!target.supportsWithKey(currency)) {
            log.info("[CustomsTarget] 추가 통화 거부 companyId={}, customsAgent={}, currency={}",
                    companyId, customsAgent, currency);
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "이 관세사는 루블 신고를 지원하지 않습니다");
        }
    }

    /**
     * 피어 키를 승인된 관세사의 키, 릴레이 피어 조회 결과, 설정의 기본 키 순으로 찾는다.
     * 모두 없으면 {@code null}.
     */
    public String peerKeyFor(Long companyId, String customsAgent, CustomsBrokerOptionDto approvedBroker) {
        // A blank key on the approved broker falls through to the relay lookup and then to the
        // configured key.
        if (approvedBroker != null && StringUtils.hasText(approvedBroker.getBrokerKeyValue())) {
            return approvedBroker.getBrokerKeyValue();
        }
        String fromPeerService = relayPeerService.resolveLicenseKey(companyId, customsAgent)
                .filter(StringUtils::hasText)
                .orElse(null);
        if (fromPeerService != null) return fromPeerService;
        String fallback = relayProperties.getPeerLicenseKey();
        return StringUtils.hasText(fallback) ? fallback : null;
    }

    /** 서류대행(AGENCY) 업체인데 화주의 담당 관세사 키가 없는지. */
    public boolean isAgencyWithUnassignedShipper(Long companyId, Shipper shipper) {
        if (!isAgency(companyId)) return false;
        return shipper == null || !StringUtils.hasText(shipper.getCustomsBrokerKey());
    }

    /**
     * 키가 같은 관세사의 지원 통화 목록. 키가 없거나 목록이 비어 있으면 기본 통화.
     */
    private List<String> supportedCurrencies(String brokerKey, List<CustomsBrokerOptionDto> brokers) {
        // BASE is also returned when no broker with this key lists any currencies.
        if (brokerKey == null) return CustomsCurrencies.BASE;
        return brokers.stream()
                .filter(b -> brokerKey.equals(b.getBrokerKeyValue()))
                .map(CustomsBrokerOptionDto::getSupportedCurrencies)
                .filter(c -> c != null && !c.isEmpty())
                .findFirst()
                .orElse(CustomsCurrencies.BASE);
    }

    /**
     * Its key is null, so supportsWithKey is always false for it.
     */
    private static final BrokerTarget NO_TARGET =
            new BrokerTarget(null, null, CustomsCurrencies.BASE);

    /**
     * 관세사 결정 결과. 승인된 관세사, 보낼 키, 지원 통화를 함께 묶는다.
     */
    public record BrokerTarget(CustomsBrokerOptionDto approvedBroker, String brokerKey,
                               List<String> supportedCurrencies) {
        /**
         * 통화를 알 수 없거나 지원 통화 목록에 있으면 true.
         */
        public boolean supports(String currency) {
            String code = CustomsCurrencies.normalize(currency);
            // An unrecognised currency counts as supported here. supportsWithKey still requires a
            // key.
            return code == null || supportedCurrencies.contains(code);
        }

        /**
         * 대상 키가 있고 그 통화를 지원하는지.
         */
        public boolean supportsWithKey(String currency) {
            return brokerKey != null && supports(currency);
        }
    }
}
