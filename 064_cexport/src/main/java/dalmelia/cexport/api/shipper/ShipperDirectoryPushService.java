/*
 * Pushes a forwarder company's shipper directory entries to customs brokers through the relay
 * client. handleShipperChanged runs once the publishing transaction has committed, in a fresh
 * transaction. It calls push, which loads the company and the active shipper, builds a one-entry
 * JSON payload and sends it to that shipper's single broker key. pushWorkspace instead sends the
 * company itself as a shipper entry to every broker key from an ACTIVE connection. Both paths
 * share the pushEnabled flag, the SHIPPER_DIRECTORY message type and the mask helper used when
 * logging keys.
 */
package dalmelia.cexport.api.shipper;

import dalmelia.cexport.api.customs.CustomsConnectionService;
import dalmelia.cexport.api.customs.dto.response.CustomsBrokerOptionDto;
import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.global.relay.RelayClient;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.ShipperRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.util.StringUtils;

/**
 * [포워더 → 관세사] 화주(Shipper) 디렉토리 push.
 *
 * AFTER COMMIT → 독립 트랜잭션(REQUIRES_NEW) — 실패해도 예외를 로그로만 남김.
 * payload 형식:
 *   { "forwarderCompanyId": Long, "forwarderName": String,
 *     "shippers": [ { "name","nameEn","businessNumber","phone","active" }, ... ] }
 *
 * app.shipper-directory.push-enabled=false 면 전송 자체를 건너뜀.
 * 기본값 true — 명시적으로 끌 때만 false.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ShipperDirectoryPushService {

	private static final String MESSAGE_TYPE = "SHIPPER_DIRECTORY";

	private final ShipperRepository shipperRepository;
	private final CompanyRepository companyRepository;
	private final CustomsConnectionService customsConnectionService;
	private final RelayClient relayClient;
	private final ObjectMapper objectMapper;

	@Value("${app.shipper-directory.push-enabled:true}")
	private boolean pushEnabled;

	/**
	 * AFTER_COMMIT means this runs only if the publishing transaction committed, and REQUIRES_NEW
	 * gives the repository reads their own transaction. Any exception from push is caught and
	 * logged as a warning, so a failed push never reaches the publisher.
	 */
	@TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void handleShipperChanged(ShipperDirectoryChangedEvent event) {
		try {
			push(event.companyId(), event.shipperId());
		} catch (Exception e) {
			log.warn("[ShipperDirectoryPush] push 실패 companyId={}, shipperId={}: {}",
					event.companyId(), event.shipperId(), e.getMessage());
		}
	}

	/**
	 * Each guard below returns without sending or logging. The company must exist and be AGENCY,
	 * the shipper must be active and owned by companyId, and both its broker key and business
	 * number must have text.
	 */
	private void push(Long companyId, Long shipperId) {
		// 기본값 true — false면 로그만 남기고 전송은 건너뜀.
		if (!pushEnabled) {
			log.info("[ShipperDirectoryPush] 비활성(app.shipper-directory.push-enabled=false) — companyId={}, shipperId={} 스킵", companyId, shipperId);
			return;
		}
		Company company = companyRepository.findById(companyId).orElse(null);
		if (company == null || company.getType() != CompanyType.AGENCY) return;

		// The lookup is scoped to companyId, so a shipper ID belonging to another company finds
		// nothing and is skipped.
		Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(shipperId, companyId).orElse(null);
		if (shipper == null) return; // 비활성/삭제 화주는 디렉토리 push 안 함
		if (!StringUtils.hasText(shipper.getCustomsBrokerKey())) return; // 관세사 미연결 → 발송할 곳 없음 (조용히 생략)
		if (!StringUtils.hasText(shipper.getBusinessNo())) return; // 사업자번호 없으면 발송 안 함

		// LinkedHashMap keeps insertion order, so the JSON keys come out in the order they are put
		// here.
		Map<String, Object> shipperEntry = new LinkedHashMap<>();
		shipperEntry.put("name", shipper.getName());
		shipperEntry.put("nameEn", shipper.getNameEn());
		shipperEntry.put("businessNumber", shipper.getBusinessNo());
		shipperEntry.put("phone", shipper.getPhone());
		shipperEntry.put("active", shipper.isActive());

		Map<String, Object> payload = new LinkedHashMap<>();
		payload.put("forwarderCompanyId", companyId);
		payload.put("forwarderName", company.getName());
		payload.put("shippers", List.of(shipperEntry));

		String json;
		try {
			// A serialization failure is logged and ends the push without calling the relay.
			json = objectMapper.writeValueAsString(payload);
		} catch (Exception e) {
			log.warn("[ShipperDirectoryPush] payload 직렬화 실패 shipperId={}: {}", shipperId, e.getMessage());
			return;
		}

		String brokerKey = shipper.getCustomsBrokerKey();
		// The last argument is passed as null. The result may be null, so the log guards both
		// messageId and status.
		RelayClient.RelayPushResult result = relayClient.push(brokerKey, MESSAGE_TYPE, json, null);
		log.info("[ShipperDirectoryPush] 전송 shipperId={}, broker={}, messageId={}, status={}",
				shipperId, mask(brokerKey), result == null ? null : result.messageId(),
				result == null ? null : result.status());
	}

	/**
	 * [포워더] 해당 포워더의 모든 ACTIVE 연결 관세사에게 포워더 본인 자신을 화주 1건으로 push.
	 *
	 * push-enabled=false 이거나 사업자번호가 없거나 ACTIVE 연결이 없으면 false 반환.
	 * 한 곳 이상 전송을 시도했으면 true.
	 */
	public boolean pushWorkspace(Company company) {
		// Returns false before any lookup when pushing is disabled, the company is null or its
		// business number is blank.
		if (!pushEnabled || company == null || !StringUtils.hasText(company.getBusinessNo())) return false;

		// 활성(ACTIVE) 연결의 브로커 키만 사용
		List<String> brokerKeys = customsConnectionService.getBrokerOptions(company.getId()).stream()
				.filter(b -> "ACTIVE".equalsIgnoreCase(b.getConnectionStatus()))
				.map(CustomsBrokerOptionDto::getBrokerKeyValue)
				.filter(StringUtils::hasText)
				.toList();
		// Without any usable ACTIVE broker key there is nowhere to send, so no payload is built.
		if (brokerKeys.isEmpty()) return false;

		Map<String, Object> shipperEntry = new LinkedHashMap<>();
		shipperEntry.put("name", company.getName());
		// nameEn is explicitly null and active is fixed to true, since the entry describes the
		// company itself rather than a stored shipper.
		shipperEntry.put("nameEn", null);
		shipperEntry.put("businessNumber", company.getBusinessNo());
		shipperEntry.put("phone", company.getPhone());
		shipperEntry.put("active", true);

		Map<String, Object> payload = new LinkedHashMap<>();
		payload.put("forwarderCompanyId", company.getId());
		payload.put("forwarderName", company.getName());
		payload.put("shippers", List.of(shipperEntry));

		String json;
		try {
			// Serialized once; the same JSON string goes to every broker key in the loop.
			json = objectMapper.writeValueAsString(payload);
		} catch (Exception e) {
			log.warn("[ShipperDirectoryPush] 워크스페이스 payload 직렬화 실패 companyId={}: {}", company.getId(), e.getMessage());
			return false;
		}

		boolean sent = false;
		for (String brokerKey : brokerKeys) {
			RelayClient.RelayPushResult result = relayClient.push(brokerKey, MESSAGE_TYPE, json, null);
			// Set after each call regardless of the result status, so true means at least one send
			// was attempted, not that one was accepted. An exception from relayClient.push is not
			// caught here and propagates to the caller.
			sent = true;
			log.info("[ShipperDirectoryPush] 워크스페이스 전송 companyId={}, broker={}, messageId={}, status={}",
					company.getId(), mask(brokerKey), result == null ? null : result.messageId(),
					result == null ? null : result.status());
		}
		return sent;
	}

	/**
	 * Keys that are null or at most four characters become "***"; longer keys keep only their last
	 * four, e.g. "ABCD1234" becomes "***1234".
	 */
	private static String mask(String key) {
		if (key == null || key.length() <= 4) return "***";
		return "***" + key.substring(key.length() - 4);
	}
}
