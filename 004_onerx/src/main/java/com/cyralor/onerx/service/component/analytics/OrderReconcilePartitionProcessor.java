/*
 * Turns joined order, prescription, call and audit data into ReconcileOrderEntity rows and upserts
 * them. getReconcileOrderEntities runs one filtered export query in a read-only transaction. It
 * maps each returned order to one entity: first the order and prescription fields, then the call
 * audits, prescription audits and medicines, each writing separate fields. updateReconciledData
 * writes the resulting list in fixed-size chunks. Apart from the injected repositories there is no
 * instance state, so pool threads can call it at the same time.
 */
package com.cyralor.onerx.service.component.analytics;

import com.cyralor.onerx.model.call.CallAudit;
import com.cyralor.onerx.model.prescription.PrescriptionAuditHistory;
import com.cyralor.onerx.model.prescription.PrescriptionDetails;
import com.cyralor.onerx.model.prescription.PrescriptionMedicineDetails;
import com.cyralor.onerx.model.prescription.PrescriptionOrderExportPrelim;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.OrderSearchRequest;
import com.cyralor.onerx.service.entity.analytics.ReconcileOrderEntity;
import com.cyralor.onerx.service.repository.SqlRepository;
import com.cyralor.onerx.service.repository.analytics.ReconcileOrderEntityRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component(OrderReconcilePartitionProcessor.BEAN_NAME)
public class OrderReconcilePartitionProcessor {

    private static final Logger log = LogManager.getLogger(OrderReconcilePartitionProcessor.class);
    public static final String BEAN_NAME = "orderReconcilePartitionProcessor";

    /**
     * Rows per batchUpsert call; 1200 entities are written as 500, 500 and 200.
     */
    private static final int INSERT_BATCH_SIZE = 500;
    /**
     * Only the first two assignment runs are stored; later ones are counted but dropped.
     */
    private static final int MAX_DOCTOR_ASSIGNMENTS = 2;

    @Resource(name = "sqlRepository")
    private SqlRepository sqlRepository;

    @Resource(name = "reconcileOrderEntityRepository")
    private ReconcileOrderEntityRepository reconcileOrderEntityRepository;

    /**
     * The read-only transaction applies when this is called through the Spring bean, as
     * OrderAnalyticsComponent does through its injected reference.
     */
    @Transactional(readOnly = true)
    public List<ReconcileOrderEntity> getReconcileOrderEntities(final OrderSearchRequest orderRequest) {
        final DataTableResponse<List<PrescriptionOrderExportPrelim>> paginatedOrders = sqlRepository.fetchOrdersForExportByFilters(orderRequest);
        // Only the data list is used; any paging metadata in the response is ignored, so the
        // request's own filters decide what comes back.
        final List<PrescriptionOrderExportPrelim> joined = paginatedOrders.getData();
        return reconcile(joined, orderRequest);
    }

    public void updateReconciledData(final List<ReconcileOrderEntity> list) {
        for (int j = 0; j < list.size(); j += INSERT_BATCH_SIZE)
            reconcileOrderEntityRepository.batchUpsert(list.subList(j, Math.min(j + INSERT_BATCH_SIZE, list.size())));
    }

    private List<ReconcileOrderEntity> reconcile(final List<PrescriptionOrderExportPrelim> allOrders,
                                                 final OrderSearchRequest orderRequest) {
        final List<ReconcileOrderEntity> reconciled = new ArrayList<>();
        for (final PrescriptionOrderExportPrelim order : allOrders) {
            final PrescriptionDetails rxDetails = order.getPrescriptionDetails();
            final ReconcileOrderEntity vo = getReconcileOrderEntity(order, rxDetails);
            // The vendor id is taken from the request, not from the order row.
            vo.setVendorId(orderRequest.getVendorId());

            // Each populate step writes its own group of fields, so their order does not change
            // the result.
            populateCallAudits(order.getCallAudits().values(), vo);
            populateRxAudits(order.getPrescriptionAudits().values(), vo);
            populateRxMedicines(order.getMedicineDetails().values(), vo);
            reconciled.add(vo);
        }
        return reconciled;
    }

    private void populateRxMedicines(Collection<PrescriptionMedicineDetails> medicineDetails, ReconcileOrderEntity vo) {
        if (CollectionUtils.isEmpty(medicineDetails))
            return;
        // Builds a comma-separated list in the collection's iteration order. Blank names are
        // dropped and exact duplicate strings are removed. A name of Para with composition 500mg
        // gives "Para (500mg)"; with no composition it gives "Para " with a trailing space.
        final String medicines = medicineDetails.stream()
                .filter(m -> StringUtils.isNotBlank(m.getMedicineName()))
                .map(m -> {
                    final String name = m.getMedicineName().trim();
                    final String composition = StringUtils.isNotBlank(m.getComposition()) ?
                            "(" + m.getComposition().trim() + ")" : "";
                    return name + " " + composition;
                })
                .distinct()
                .collect(Collectors.joining(", "));
        vo.setMedicines(medicines);
    }

    private ReconcileOrderEntity getReconcileOrderEntity(final PrescriptionOrderExportPrelim order,
                                                         final PrescriptionDetails rxDetails) {
        final ReconcileOrderEntity reconcileOrderEntity = new ReconcileOrderEntity();
        reconcileOrderEntity.setOrderId(order.getPharmacyOrderId());
        reconcileOrderEntity.setOrderTimeMillis(order.getOrderTimeMills());

        reconcileOrderEntity.setRxId(rxDetails.getId());
        reconcileOrderEntity.setStatus(rxDetails.getStatus());
        reconcileOrderEntity.setHoldRejectionReason(rxDetails.getHoldOrRejectionReason());

        reconcileOrderEntity.setPatientId(rxDetails.getPatientId());
        reconcileOrderEntity.setPatientName(rxDetails.getPatientName());

        reconcileOrderEntity.setApprovalTimeMillis(rxDetails.getApprovedTimeMillis());
        // The reject and cancel times both come from the prescription's updated time, whatever its
        // status.
        reconcileOrderEntity.setRejectTimeMillis(rxDetails.getUpdatedTimeMillis());
        reconcileOrderEntity.setCancelledTimeMillis(rxDetails.getUpdatedTimeMillis());
        return reconcileOrderEntity;
    }

    private void populateRxAudits(final Collection<PrescriptionAuditHistory> rxAudits,
                                  final ReconcileOrderEntity vo) {
        if (CollectionUtils.isEmpty(rxAudits))
            return;

        // Audits are sorted by update time, oldest first, with missing times last; the sort is
        // stable, so ties keep their original order.
        final List<PrescriptionAuditHistory> sortedAudits = rxAudits.stream()
                .sorted(Comparator.comparing(PrescriptionAuditHistory::getUpdatedTimeMillis,
                        Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());

        boolean assignedFlag = false;
        int assignedCount = 0;

        // A run of consecutive assigned audits counts as one assignment
        for (final PrescriptionAuditHistory audit : sortedAudits) {
            // For the sequence assigned, assigned, not, assigned, not, assigned, three runs are
            // counted: runs 1 and 2 are stored and run 3 is ignored.
            if (audit.getAssigned() && !assignedFlag) {
                assignedFlag = true;
                if (++assignedCount <= MAX_DOCTOR_ASSIGNMENTS)
                    setDoctorDetails(vo, audit, assignedCount);
            } else if (!audit.getAssigned())
                assignedFlag = false;
        }
    }

    private void setDoctorDetails(final ReconcileOrderEntity vo,
                                  final PrescriptionAuditHistory audit,
                                  final int assignmentNumber) {
        // Numbers other than 1 and 2 fall through the switch and change nothing.
        switch (assignmentNumber) {
            case 1:
                vo.setFirstAssignedId(audit.getDoctorId());
                vo.setFirstAssignedDoctor(audit.getDoctorName());
                vo.setFirstAssignedTime(audit.getAssignmentTimeMillis());
                break;
            case 2:
                vo.setSecondAssignedId(audit.getDoctorId());
                vo.setSecondAssignedDoctor(audit.getDoctorName());
                vo.setSecondAssignedTime(audit.getAssignmentTimeMillis());
                break;
        }
    }

    private void populateCallAudits(final Collection<CallAudit> callAudits,
                                    final ReconcileOrderEntity vo) {
        if (CollectionUtils.isEmpty(callAudits))
            return;

        // Calls whose failure reason starts with "Doctor call failed" are left out; calls with a
        // blank reason are kept. The rest are ordered by start time, with missing times last.
        final List<CallAudit> filteredCalls = callAudits.stream()
                .filter(c -> StringUtils.isBlank(c.getFailureReason()) ||
                        !c.getFailureReason().startsWith("Doctor call failed"))
                .sorted(Comparator.comparing(CallAudit::getInitTimeMillis,
                        Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());

        // totalCalls counts every kept call, including any beyond the four that get detail fields.
        vo.setTotalCalls(filteredCalls.size());

        for (int i = 0; i < filteredCalls.size(); i++)
            setCallDetails(vo, filteredCalls.get(i), i + 1);
    }

    private void setCallDetails(final ReconcileOrderEntity vo,
                                final CallAudit audit,
                                final int callNumber) {
        // Only calls one to four are copied; from the fifth call on, the switch matches no case.
        switch (callNumber) {
            case 1:
                vo.setFirstCallTime(audit.getCallStartTime());
                vo.setFirstCallEndTime(audit.getCallEndTime());
                vo.setFirstCallStatus(audit.getStatus());
                vo.setFirstCallDuration(audit.getDuration());
                vo.setFirstCallDisconnectedBy(audit.getDisconnectedBy());
                break;
            case 2:
                vo.setSecondCallTime(audit.getCallStartTime());
                vo.setSecondCallEndTime(audit.getCallEndTime());
                vo.setSecondCallStatus(audit.getStatus());
                vo.setSecondCallDuration(audit.getDuration());
                vo.setSecondCallDisconnectedBy(audit.getDisconnectedBy());
                break;
            case 3:
                vo.setThirdCallTime(audit.getCallStartTime());
                vo.setThirdCallEndTime(audit.getCallEndTime());
                vo.setThirdCallStatus(audit.getStatus());
                vo.setThirdCallDuration(audit.getDuration());
                vo.setThirdCallDisconnectedBy(audit.getDisconnectedBy());
                break;
            case 4:
                vo.setFourthCallTime(audit.getCallStartTime());
                vo.setFourthCallEndTime(audit.getCallEndTime());
                vo.setFourthCallStatus(audit.getStatus());
                vo.setFourthCallDuration(audit.getDuration());
                vo.setFourthCallDisconnectedBy(audit.getDisconnectedBy());
                break;
        }
    }
}
