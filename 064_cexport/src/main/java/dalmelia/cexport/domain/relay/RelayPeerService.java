package dalmelia.cexport.domain.relay;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 관세사 ↔ 라이선스 키 등록·해석.
 *
 * <p>본 서비스는 다음 계약을 제공한다:
 * <ul>
 *   <li>{@link #resolveLicenseKey(Long, String)} — 관세사에 매핑된 활성 라이선스 키.</li>
 *   <li>{@link #register} — 관세사 등록. 등록 전 라이선스 서버의
 *       {@code POST /api/license/validate} 를 호출해 라이선스 키를 검증한다 (검증 실패 시 등록 거부).</li>
 * </ul>
 */
@Slf4j
@Service
@RequiredArgsConstructor
@Transactional
public class RelayPeerService {

	private final RelayPeerRepository relayPeerRepository;

	private final ObjectMapper objectMapper;

	/** 라이선스 서버 URL — 등록 시 라이선스 검증에 사용. 빈 값은 검증 skip. */
	@Value("${app.setup.license-server-url:}")
	private String licenseServerUrl;

	/**
	 * The 10-second connect timeout here is separate from the 10-second per-request timeout set on
	 * each call.
	 */
	private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	// ─────────────────────────────────────────────────────────────────────
	// 등록
	// ─────────────────────────────────────────────────────────────────────

	/**
	 * 관세사 등록 — 라이선스 키를 라이선스 서버에 검증 후 매핑 저장.
	 *
	 * @return 등록된 {@link RelayPeer}
	 * @throws BusinessException 입력 누락/중복 등록/라이선스 검증 실패/서버 연결 실패
	 */
	public RelayPeer register(Long companyId, String customsAgent, String displayName, String licenseKey) {
		// normalize trims the input and turns blank into null. A whitespace-only name or key is
		// therefore rejected as missing.
		String normalizedAgent = normalize(customsAgent);
		String normalizedKey = normalize(licenseKey);
		if (normalizedAgent == null) {
			throw new BusinessException(ErrorCode.INVALID_INPUT, "관세사 이름을 입력해 주세요.");
		}
		if (normalizedKey == null) {
			throw new BusinessException(ErrorCode.INVALID_INPUT, "라이선스 키를 입력해 주세요.");
		}

		// 같은 관세사 이름의 중복 등록은 거부.
		relayPeerRepository.findByCompanyIdAndCustomsAgent(companyId, normalizedAgent)
				.ifPresent(p -> {
					// This check gives a readable message. The table's unique constraint on
					// company and agent is what actually enforces one row.
					throw new BusinessException(ErrorCode.DUPLICATE_RESOURCE,
							"이미 등록된 관세사입니다: " + normalizedAgent);
				});

		// 라이선스 검증 — 실패 시 거부.
		validateLicenseKeyOrThrow(normalizedKey);

		// Reached only after the duplicate check and license validation. A rejected key therefore
		// never leaves a row and never triggers a server call for a duplicate name. displayName is
		// passed untrimmed.
		var peer = RelayPeer.create(companyId, normalizedAgent, displayName, normalizedKey);
		var saved = relayPeerRepository.save(peer);
		log.info("[RelayPeer] register companyId={} customsAgent={} peerId={}", companyId, normalizedAgent,
				saved.getId());
		return saved;
	}

	/**
	 * Overrides the class-level read-write transaction for lookups.
	 */
	@Transactional(readOnly = true)
	public List<RelayPeer> listActive(Long companyId) {
		return relayPeerRepository.findByCompanyIdAndActive(companyId, true);
	}

	@Transactional(readOnly = true)
	public List<RelayPeer> listAll(Long companyId) {
		return relayPeerRepository.findByCompanyId(companyId);
	}

	public RelayPeer update(Long companyId, Long id, String displayName, String licenseKey, boolean active) {
		var peer = relayPeerRepository.findByIdAndCompanyId(id, companyId)
				.orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "관세사를 찾을 수 없습니다."));
		String normalizedKey = normalize(licenseKey);
		// The server is called only when a non-blank key differs from the stored one. A blank key
		// keeps the old key, and the same key skips validation.
		if (normalizedKey != null && !normalizedKey.equals(peer.getLicenseKey())) {
			// 라이선스 키 변경 시에도 검증
			validateLicenseKeyOrThrow(normalizedKey);
		}
		// The peer is managed inside the class-level transaction, so the changes are flushed at
		// commit without calling save().
		peer.update(displayName, normalizedKey, active);
		log.info("[RelayPeer] update companyId={} peerId={} active={}", companyId, id, active);
		return peer;
	}

	public void delete(Long companyId, Long id) {
		var peer = relayPeerRepository.findByIdAndCompanyId(id, companyId)
				.orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "관세사를 찾을 수 없습니다."));
		// Hard delete. resolveLicenseKey returns empty for this agent afterwards.
		relayPeerRepository.delete(peer);
		log.info("[RelayPeer] delete companyId={} peerId={}", companyId, id);
	}

	// ─────────────────────────────────────────────────────────────────────
	// 해석
	// ─────────────────────────────────────────────────────────────────────

	/**
	 * 관세사에 매핑된 라이선스 키 반환.
	 * 관세사 이름이 비었거나, 매핑이 없거나 비활성이면 empty.
	 */
	@Transactional(readOnly = true)
	public Optional<String> resolveLicenseKey(Long companyId, String customsAgent) {
		// A missing mapping and an inactive one both give empty. Callers cannot tell them apart.
		String normalizedAgent = normalize(customsAgent);
		if (normalizedAgent == null) return Optional.empty();
		return relayPeerRepository.findByCompanyIdAndCustomsAgent(companyId, normalizedAgent)
				.filter(RelayPeer::isActive)
				.map(RelayPeer::getLicenseKey);
	}

	/** 자동 등록 — 이미 등록된 관세사면 무시한다 (라이선스 검증 skip). */
	public void registerIfAbsent(Long companyId, String customsAgent, String displayName, String licenseKey) {
		// Skips license validation. An existing mapping is left unchanged even when the given
		// displayName or key differ.
		String normalizedAgent = normalize(customsAgent);
		if (normalizedAgent == null) return;
		if (relayPeerRepository.findByCompanyIdAndCustomsAgent(companyId, normalizedAgent).isPresent()) return;
		var peer = RelayPeer.create(companyId, normalizedAgent, displayName, normalize(licenseKey));
		relayPeerRepository.save(peer);
		log.info("[RelayPeer] auto-register from setup companyId={} customsAgent={}", companyId, normalizedAgent);
	}

	// ─────────────────────────────────────────────────────────────────────
	// 라이선스 검증 (POST /api/license/validate)
	// ─────────────────────────────────────────────────────────────────────

	/**
	 * 라이선스 서버의 {@code POST /api/license/validate} 호출.
	 * 응답 본문 {@code { valid: true|false, reason: ... }} 의 valid 가 true 면 통과.
	 * 호출 자체가 실패하면 등록 거부.
	 *
	 * <p>{@code app.setup.license-server-url} 이 비어있으면 검증을 skip 한다.
	 */
	private void validateLicenseKeyOrThrow(String licenseKey) {
		// With no URL configured, any key is accepted unchecked. Only a warning is logged.
		if (licenseServerUrl == null || licenseServerUrl.isBlank()) {
			log.warn("[RelayPeer] license-server URL 미설정 — 라이선스 검증을 건너뜁니다.");
			return;
		}
		try {
			String body = objectMapper.writeValueAsString(Map.of("licenseKey", licenseKey));
			// trimSlash drops one trailing slash so the path joins without a double slash.
			HttpRequest request = HttpRequest.newBuilder(URI.create(trimSlash(licenseServerUrl) + "/api/license/validate"))
					.timeout(Duration.ofSeconds(10))
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(body))
					.build();
			// The HTTP status is not examined. Only the body's valid field decides.
			HttpResponse<String> resp = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
			JsonNode node = objectMapper.readTree(resp.body());
			// A missing or non-boolean valid field counts as invalid.
			if (!node.path("valid").asBoolean(false)) {
				String reason = node.path("reason").asText("알 수 없는 사유");
				throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
						"관세사 라이선스 검증 실패: " + reason);
			}
		} catch (BusinessException e) {
			// Rethrown as is so the catch below does not relabel a rejected key as a connection
			// failure.
			throw e;
		} catch (Exception e) {
			// Timeouts, I/O errors, interruption and a non-JSON body all end up here as a
			// connection failure.
			log.warn("[RelayPeer] license validate 호출 실패: {}", e.getMessage());
			throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
					"라이선스 서버 연결 실패 — 네트워크를 확인하세요.", e);
		}
	}

	private static String normalize(String value) {
		if (value == null) return null;
		String trimmed = value.trim();
		return trimmed.isEmpty() ? null : trimmed;
	}

	private static String trimSlash(String url) {
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
}
