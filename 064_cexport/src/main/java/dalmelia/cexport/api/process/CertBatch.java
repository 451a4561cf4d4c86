package dalmelia.cexport.api.process;

import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.process.CertApplicationAttachment;
import dalmelia.cexport.repository.CertApplicationRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 신고필증 신청({@link CertApplication}) 묶음을 산출하는 유틸.
 * {@code externalCaseId}가 있으면 그 값으로, 없으면 인보이스 차수({@link CertApplication#getInvoiceSeq()})로 묶는다.
 */
public final class CertBatch {

    private CertBatch() {}

    /**
     * base와 같은 묶음을 반환한다.
     * 매칭이 없으면 base 단건 묶음을 반환한다.
     */
    public static List<CertApplication> of(CertApplicationRepository repository,
                                           Long companyId, CertApplication base) {
        // externalCaseId takes precedence. An application that has both keys is grouped by the
        // case id only.
        List<CertApplication> batch;
        if (base.getExternalCaseId() != null) {
            batch = repository.findByCompanyIdAndExternalCaseId(companyId, base.getExternalCaseId());
        } else if (base.getInvoiceSeq() != null) {
            batch = repository.findByCompanyIdAndInvoiceSeq(companyId, base.getInvoiceSeq());
        } else {
            batch = List.of();
        }
        // Never returns an empty list. With no key or no match, the batch is just base.
        return batch.isEmpty() ? List.of(base) : batch;
    }

    /**
     * leaving 케이스의 첨부 중 신고필증({@code certDoc}) 외 부가 첨부를 같은 묶음에서 leaving 집합 밖의
     * 가장 작은 id 케이스(상속자)로 이관한다. 상속자가 없으면 이관하지 않는다.
     * 이관되지 않은 첨부(신고필증 또는 상속자 부재)는 반환값으로 돌려준다.
     */
    public static List<CertApplicationAttachment> handOverExtras(CertApplicationRepository repository,
                                                                 Long companyId,
                                                                 List<CertApplication> leaving,
                                                                 List<CertApplicationAttachment> attachments) {
        // Only applications that own at least one non-certDoc attachment need an heir, so the
        // batch lookup is skipped for the others.
        Set<Long> appIdsWithExtras = attachments.stream()
                .filter(a -> !a.isCertDoc())
                .map(CertApplicationAttachment::getCertApplicationId)
                .collect(Collectors.toSet());
        Set<Long> leavingIds = leaving.stream().map(CertApplication::getId).collect(Collectors.toSet());

        Map<Long, Long> heirByAppId = new HashMap<>();
        for (CertApplication app : leaving) {
            if (!appIdsWithExtras.contains(app.getId())) continue;
            // The heir is the smallest id in the same batch that is not leaving. For batch ids 4,
            // 7, 9 with 4 leaving, the heir is 7. If every member is leaving, nothing moves.
            of(repository, companyId, app).stream()
                    .map(CertApplication::getId)
                    .filter(id -> !leavingIds.contains(id))
                    .min(Comparator.naturalOrder())
                    .ifPresent(heirId -> heirByAppId.put(app.getId(), heirId));
        }

        List<CertApplicationAttachment> notMoved = new ArrayList<>();
        for (CertApplicationAttachment attachment : attachments) {
            // certDoc attachments never move. Attachments of applications without an heir, or
            // outside leaving, also land in notMoved.
            Long heirId = attachment.isCertDoc() ? null : heirByAppId.get(attachment.getCertApplicationId());
            if (heirId != null) {
                attachment.assignToCertApplication(heirId);
            } else {
                notMoved.add(attachment);
            }
        }
        return notMoved;
    }
}
