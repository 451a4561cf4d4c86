/*
 * Reads and writes notices one company at a time: every notice lookup goes through findOwned or a
 * company-filtered query, and entities become NoticeDto before leaving the transaction. Reads use
 * read-only transactions, and each write method runs in its own transaction.
 */
package dalmelia.cexport.api.notice;

import dalmelia.cexport.api.notice.dto.request.NoticeSaveRequest;
import dalmelia.cexport.api.notice.dto.response.NoticeDto;
import dalmelia.cexport.domain.notice.Notice;
import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.NoticeRepository;
import dalmelia.cexport.repository.UserRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class NoticeService {

    private final NoticeRepository noticeRepository;
    private final UserRepository userRepository;

    @Transactional(readOnly = true)
    public Page<NoticeDto> list(Long companyId, Pageable pageable) {
        // Page.map converts each entity while keeping the total count and paging data; the query
        // name asks for pinned notices first, then newest first.
        return noticeRepository
                .findByCompanyIdOrderByPinnedDescCreatedAtDesc(companyId, pageable)
                .map(NoticeDto::from);
    }

    @Transactional(readOnly = true)
    public NoticeDto get(Long companyId, Long id) {
        return NoticeDto.from(findOwned(companyId, id));
    }

    @Transactional
    public NoticeDto create(Long companyId, Long userId, NoticeSaveRequest request) {
        // A missing user does not block creation; the author name is then passed to Notice.of as
        // null.
        String authorName = userRepository.findById(userId).map(User::getName).orElse(null);
        Notice notice = Notice.of(companyId, request.getTitle(), request.getContent(),
                request.isPinned(), authorName);
        return NoticeDto.from(noticeRepository.save(notice));
    }

    @Transactional
    public NoticeDto update(Long companyId, Long id, NoticeSaveRequest request) {
        Notice notice = findOwned(companyId, id);
        // No save call follows; the change to the loaded notice is written when the transaction
        // commits.
        notice.update(request.getTitle(), request.getContent(), request.isPinned());
        return NoticeDto.from(notice);
    }

    @Transactional
    public void delete(Long companyId, Long id) {
        // The lookup comes first, so a missing or foreign id fails with NOTICE_NOT_FOUND before
        // anything is deleted.
        noticeRepository.delete(findOwned(companyId, id));
    }

    /** 다른 회사가 남의 공지 id를 찍어 손대지 못하게 회사 범위로 조회한다. */
    private Notice findOwned(Long companyId, Long id) {
        // Absent and foreign ids get the same error, so a caller cannot tell whether another
        // company's notice exists.
        return noticeRepository.findByIdAndCompanyId(id, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.NOTICE_NOT_FOUND));
    }
}
