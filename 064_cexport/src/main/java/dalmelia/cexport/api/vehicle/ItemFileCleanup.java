package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.global.aws.S3Upload;

import jakarta.persistence.EntityManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.StringUtils;

/**
 * 차량 관련 S3 첨부 파일을 정리한다.
 *
 * <p>후보 키 중 {@link #KEY_FIELDS} 에 등록된 엔티티 어디에서도 더 이상 참조하지 않는 키만,
 * DB 커밋이 성공한 뒤에 S3 에서 지운다. 삭제 실패는 로그만 남긴다.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class ItemFileCleanup {

    /**
     * 첨부 컬럼을 가진 엔티티 → S3 키 컬럼(들). 참조 검사 대상 전체.
     */
    static final Map<String, List<String>> KEY_FIELDS = Map.of(
            "Vehicle", List.of("certDocKey", "ownerIdCardKey", "malsoDocKey", "vehicleRegFileKey",
                    "taxInvoiceFileKey", "vehicleBizRegFileKey", "purchaseConfirmationFileKey",
                    "maemaeContractFileKey", "nonBizConfirmationFileKey", "etcDocKey", "blDocKey"),
            "Parts", List.of("certDocKey"),
            "CertApplication", List.of("certDocKey"),
            "CertApplicationAttachment", List.of("s3Key"),
            "VehicleAttachment", List.of("s3Key"),
            "VehicleOwnerIdCard", List.of("s3Key"),
            "VehicleExtraCostInvoice", List.of("s3Key")
    );

    private final EntityManager entityManager;
    private final S3Upload s3Upload;

    /**
     * 후보 키 중 이번 트랜잭션 결과로도 <b>어디서도 참조 안 되는</b> 키만 S3 에서 지운다(커밋 후).
     *
     * <p>삭제 변경이 들어간 뒤 호출해야 flush 된 뷰에서 해당 행이 빠진다. null/빈 문자열 키는 무시한다.
     */
    public void deleteUnusedAfterCommit(Collection<String> candidateKeys) {
        // Null and blank keys are dropped and duplicates collapse. candidateKeys itself must not
        // be null.
        Set<String> keys = candidateKeys.stream()
                .filter(StringUtils::hasText)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        if (keys.isEmpty()) return;

        // 미반영 변경을 먼저 반영해야 참조 판정이 정확하다
        entityManager.flush();
        // Keys still used by any row are kept, including rows changed in this transaction.
        keys.removeAll(stillReferenced(keys));
        if (keys.isEmpty()) return;

        // Spring throws IllegalStateException here unless transaction synchronization is active,
        // so this must run inside a transaction. On rollback afterCommit never runs and nothing is
        // deleted.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                keys.forEach(ItemFileCleanup.this::deleteQuietly);
            }
        });
    }

    /** 첨부 관련 전 엔티티를 훑어, 후보 키 중 아직 참조되는 키를 모은다. */
    private Set<String> stillReferenced(Set<String> keys) {
        Set<String> used = new HashSet<>();
        // Any entity or key column missing from KEY_FIELDS is not checked, so its keys would be
        // deleted while still referenced.
        KEY_FIELDS.forEach((entity, fields) -> {
            // For Parts this builds "select e.certDocKey from Parts e where e.certDocKey in
            // :keys". Names come only from KEY_FIELDS, and the keys are bound as a parameter.
            String select = fields.stream().map(f -> "e." + f).collect(Collectors.joining(", "));
            String where = fields.stream().map(f -> "e." + f + " in :keys")
                    .collect(Collectors.joining(" or "));
            List<?> rows = entityManager
                    .createQuery("select " + select + " from " + entity + " e where " + where)
                    .setParameter("keys", keys)
                    .getResultList();
            for (Object row : rows) {
                // One selected column returns scalar rows; several columns return Object[].
                Object[] values = row instanceof Object[] arr ? arr : new Object[]{row};
                for (Object value : values) {
                    // A row matches on any one column, so each value is checked against keys to
                    // skip that row's other attachments.
                    if (value instanceof String key && keys.contains(key)) used.add(key);
                }
            }
        });
        return used;
    }

    /** 커밋 후 S3 삭제 — 실패는 로그만 남기고 삼킨다(DB 는 이미 커밋됨). */
    private void deleteQuietly(String key) {
        try {
            // This runs after commit, so a failure leaves an S3 object that no DB row points to.
            s3Upload.delete(key);
        } catch (Exception e) {
            log.warn("[ItemFileCleanup] 파일 삭제 실패(행은 이미 삭제됨) key={}: {}", key, e.getMessage());
        }
    }
}
