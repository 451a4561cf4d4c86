/*
 * Pages a company's notices with pinned ones first and the newest after them, and loads a single
 * notice only when it belongs to the given company.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.notice.Notice;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface NoticeRepository extends JpaRepository<Notice, Long> {

    /**
     * 목록 조회. 고정(pinned) 글이 먼저, 그 다음 최신 등록 순.
     */
    Page<Notice> findByCompanyIdOrderByPinnedDescCreatedAtDesc(Long companyId, Pageable pageable);

    Optional<Notice> findByIdAndCompanyId(Long id, Long companyId);
}
