/*
 * Defines a company's document type with a sort order, two inclusion flags (tax refund and malso)
 * and the owner types it applies to. Targets are saved in two columns: the string from
 * DocOwnerTargets.toStored and a legacy single group. targets() rebuilds the set from both. create
 * sets the company and order and then delegates to change, so new and edited types store targets
 * the same way. Deletion only sets a flag.
 */
package dalmelia.cexport.domain.vehicle;

import dalmelia.cexport.domain.common.TenantEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 업체별 서류 종류 정의.
 */
@Entity
@Table(name = "vehicle_doc_type", indexes = {
        @Index(name = "idx_vehicle_doc_type_company", columnList = "company_id, sort_order")
})
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class VehicleDocType extends TenantEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false, length = 40)
    private String name;

    @Column(name = "sort_order", nullable = false)
    private int sortOrder;

    // The column definition gives a database default of false, along with the Java default of
    // false.
    @Column(name = "include_tax_refund", nullable = false,
            columnDefinition = "boolean default false not null")
    private boolean includeTaxRefund;

    @Column(name = "include_malso", nullable = false,
            columnDefinition = "boolean default false not null")
    private boolean includeMalso;

    /** 레거시 단일 소유자군. targets() 에서 폴백으로 쓰인다. */
    @Enumerated(EnumType.STRING)
    @Column(name = "target_owner_group", nullable = false, length = 20,
            columnDefinition = "varchar(20) default 'ALL' not null")
    private DocOwnerGroup targetOwnerGroup = DocOwnerGroup.ALL;

    /** 적용 대상 소유자유형의 저장값. */
    @Column(name = "target_owner_types", length = 300)
    private String targetOwnerTypes;

    @Column(nullable = false, columnDefinition = "boolean default false not null")
    private boolean deleted;

    public static VehicleDocType create(Long companyId, String name, int sortOrder,
                                        DocOwnerTargets targets,
                                        boolean includeTaxRefund, boolean includeMalso) {
        VehicleDocType t = new VehicleDocType();
        t.setCompanyId(companyId);
        t.sortOrder = sortOrder;
        // Routing through change keeps name, targets and flags handled identically on create and
        // on edit.
        t.change(name, targets, includeTaxRefund, includeMalso);
        return t;
    }

    public void change(String name, DocOwnerTargets targets,
                       boolean includeTaxRefund, boolean includeMalso) {
        this.name = name;
        this.targetOwnerTypes = targets.toStored();
        DocOwnerGroup legacy = targets.legacyGroup();
        // When the targets produce no legacy group, the existing group is kept: ALL on a new
        // entity, or the previous value on an edit. read can then still fall back to it.
        if (legacy != null) {
            this.targetOwnerGroup = legacy;
        }
        this.includeTaxRefund = includeTaxRefund;
        this.includeMalso = includeMalso;
    }

    /** 저장값에서 대상 집합을 읽는다 (레거시 그룹 폴백 포함). */
    public DocOwnerTargets targets() {
        // Both stored columns are passed, so a row whose targetOwnerTypes is null can still
        // resolve its targets from the legacy group.
        return DocOwnerTargets.read(targetOwnerTypes, targetOwnerGroup);
    }

    // Only assigns the value. Nothing here keeps orders unique or gap-free within a company.
    public void moveTo(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    // Soft delete: the row stays in the table and only the flag changes.
    public void markDeleted() {
        this.deleted = true;
    }
}
