/*
 * JPA entity mapping a company's customs agent name to a license key, with the unique constraint
 * allowing one row per company and agent pair. create fills defaults: the display name falls back
 * to the agent name, the peer starts active and createdAt is stamped. update changes the display
 * name and key only when given non-blank values, but always overwrites the active flag.
 */
package dalmelia.cexport.domain.relay;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 관세사(customsAgent) ↔ 라이선스 키 매핑.
 *
 * <p>회사별로 관세사 이름 하나당 한 건만 둔다.
 */
@Entity
@Table(name = "relay_peer", uniqueConstraints = @UniqueConstraint(name = "uk_relay_peer_company_customs_agent", columnNames = {
		"company_id", "customs_agent" }))
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class RelayPeer {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/** 회사 ID. */
	@Column(name = "company_id", nullable = false)
	private Long companyId;

	/** 관세사 이름 — 식별 키. */
	@Column(name = "customs_agent", nullable = false, length = 100)
	private String customsAgent;

	/** UI 표시용 이름 (예: "관세법인 A"). 비어 있으면 관세사 이름을 쓴다. */
	@Column(name = "display_name", nullable = false, length = 100)
	private String displayName;

	/** 관세사의 라이선스 키. */
	@Column(name = "license_key", nullable = false, length = 40)
	private String licenseKey;

	/** 활성 여부. */
	@Column(name = "active", nullable = false)
	private boolean active;

	// Stamped once in create; update never changes it.
	@Column(name = "created_at", nullable = false)
	private Instant createdAt;

	public static RelayPeer create(Long companyId, String customsAgent, String displayName, String licenseKey) {
		RelayPeer p = new RelayPeer();
		p.companyId = companyId;
		p.customsAgent = customsAgent;
		// A null or blank display name like "" falls back to the agent name, so the non-null
		// column is filled.
		p.displayName = (displayName == null || displayName.isBlank()) ? customsAgent : displayName;
		p.licenseKey = licenseKey;
		p.active = true;
		p.createdAt = Instant.now();
		return p;
	}

	// Null or blank arguments keep the current values, but active is always replaced, so passing
	// false deactivates the peer.
	public void update(String displayName, String licenseKey, boolean active) {
		if (displayName != null && !displayName.isBlank()) this.displayName = displayName;
		if (licenseKey != null && !licenseKey.isBlank()) this.licenseKey = licenseKey;
		this.active = active;
	}
}
