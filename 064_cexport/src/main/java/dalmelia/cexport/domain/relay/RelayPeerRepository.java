package dalmelia.cexport.domain.relay;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RelayPeerRepository extends JpaRepository<RelayPeer, Long> {

	/** 회사의 관세사 중 활성 여부가 일치하는 것. */
	List<RelayPeer> findByCompanyIdAndActive(Long companyId, boolean active);

	/** 등록 관세사 전체 (UI 용). */
	List<RelayPeer> findByCompanyId(Long companyId);

	/**
	 * The unique constraint on (company_id, customs_agent) allows at most one match. Names are
	 * compared exactly as stored.
	 */
	Optional<RelayPeer> findByCompanyIdAndCustomsAgent(Long companyId, String customsAgent);

	/**
	 * Scoping by company makes another company's id come back empty.
	 */
	Optional<RelayPeer> findByIdAndCompanyId(Long id, Long companyId);

	/** 이 라이선스 키로 된 매핑이 있는지. */
	boolean existsByLicenseKeyAndActive(String licenseKey, boolean active);
}
