/*
 * Lets the customs system drop one exporter's cached broker options after a state change on its
 * side. Each call first checks a shared agent token from configuration, then validates the company
 * id, then evicts that single key from the brokerOptions cache and answers 204.
 */
package dalmelia.cexport.api.customs;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * customs 측에서 호출하는 관세사 옵션 캐시 invalidate endpoint.
 *
 * <p>X-Agent-Token 헤더로 인증하며, exporterCompanyId 별 키 eviction 만 수행한다.
 */
@Slf4j
@Tag(name = "Customs Sync Bridge", description = "customs 시스템에서 dalmelia-export 측으로 호출하는 bridge")
@RestController
@RequestMapping("/api/customs-sync/bridge")
@RequiredArgsConstructor
public class DalmeliaCacheInvalidateController {

    private final CacheManager cacheManager;

    /**
     * Falls back to an empty string when the property is unset, and validateAgentToken rejects
     * every request while it is blank.
     */
    @Value("${app.customs-sync.inbound.agent-token:}")
    private String expectedAgentToken;

    /**
     * exporter 의 brokerOptions 캐시를 exporterCompanyId 키로 evict 한다.
     */
    @Operation(summary = "관세사 옵션 캐시 invalidate (customs disconnect 등 상태 변경 시 호출)")
    @PostMapping("/broker-options/invalidate")
    public ResponseEntity<Void> invalidateBrokerOptions(
            @RequestHeader(name = "X-Agent-Token", required = false) String agentToken,
            @RequestParam Long exporterCompanyId) {
        // The token check runs before id validation, so a bad token fails as unauthorized whatever
        // the id.
        validateAgentToken(agentToken);
        // Zero or negative ids, such as 0, are rejected as invalid input.
        if (exporterCompanyId == null || exporterCompanyId <= 0) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "exporterCompanyId is required");
        }
        var cache = cacheManager.getCache("brokerOptions");
        // If no cache named brokerOptions exists, nothing is evicted or logged, but the response
        // is still 204.
        if (cache != null) {
            cache.evict(exporterCompanyId);
            log.info("[CacheInvalidate] brokerOptions evicted exporterCompanyId={}",
                    exporterCompanyId);
        }
        return ResponseEntity.noContent().build();
    }

    private void validateAgentToken(String provided) {
        String expected = expectedAgentToken == null ? "" : expectedAgentToken.trim();
        // A missing header becomes an empty string; both values are trimmed and must then match
        // exactly, case included.
        String actual = provided == null ? "" : provided.trim();
        if (expected.isBlank() || !expected.equals(actual)) {
            throw new BusinessException(ErrorCode.UNAUTHORIZED,
                    "유효하지 않은 agent token입니다.");
        }
    }
}
