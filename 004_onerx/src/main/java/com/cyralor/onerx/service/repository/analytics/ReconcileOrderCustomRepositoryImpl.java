/*
 * Upserts reconciled orders into analytics_order_reconciled through plain JDBC. It builds one
 * INSERT ... ON DUPLICATE KEY UPDATE with a single row of 40 placeholders, then unwraps the
 * Hibernate Session from the inherited EntityManager. Inside doWork it binds each entity to the
 * same PreparedStatement and queues it as a batch entry. The order of the setter calls must match
 * the column list exactly, because binding is purely positional.
 */
package com.cyralor.onerx.service.repository.analytics;

import com.cyralor.onerx.service.entity.analytics.ReconcileOrderEntity;
import com.cyralor.onerx.service.repository.BaseSqlRepository;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.List;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Repository(ReconcileOrderCustomRepositoryImpl.BEAN_NAME)
public class ReconcileOrderCustomRepositoryImpl extends BaseSqlRepository implements ReconcileOrderCustomRepository{

    public static final String BEAN_NAME = "reconcileOrderCustomRepositoryImpl ";

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchUpsert(final List<ReconcileOrderEntity> records) {
        // A null or empty list returns before the statement is prepared, so no empty batch is ever
        // sent.
        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        // The SQL text is built once and shared by every record; only the bound values change
        // between batch entries.
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO analytics_order_reconciled  ");

        // The columns fall into fixed groups: six identity and patient fields, assignment times
        // and doctors, status, order timing, total_calls, then four call slots of five columns
        // each, 40 in all.
        sql.append("(rx_id, vendor_id, order_id, patient_id, patient_name, medicines, ");
        sql.append("first_assigned_time, second_assigned_time, ");
        sql.append("first_assigned_id, first_assigned_doctor, ");
        sql.append("second_assigned_id, second_assigned_doctor, ");
        sql.append("status, hold_rejection_reason, ");
        sql.append("order_date_time, order_time_millis, approval_time_millis, ");
        sql.append("reject_time_millis, cancelled_time_millis, ");
        sql.append("total_calls, ");
        sql.append("first_call_time, first_call_end_time, first_call_status, first_call_duration, first_call_disconnected_by, ");
        sql.append("second_call_time, second_call_end_time, second_call_status, second_call_duration, second_call_disconnected_by, ");
        sql.append("third_call_time, third_call_end_time, third_call_status, third_call_duration, third_call_disconnected_by, ");
        sql.append("fourth_call_time, fourth_call_end_time, fourth_call_status, fourth_call_duration, fourth_call_disconnected_by) ");

        // One row of 40 placeholders, one per column above. The statement is reused for each
        // record through JDBC batching, unlike the doctor performance upsert, which widens into a
        // multi-row VALUES list.
        sql.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

        // On a duplicate key every inserted column except rx_id is overwritten with the incoming
        // value, nulls included, so a later record replaces the whole stored row and not just the
        // fields it sets.
        sql.append("ON DUPLICATE KEY UPDATE ");
        sql.append("vendor_id = VALUES(vendor_id), ");
        sql.append("order_id = VALUES(order_id), ");
        sql.append("patient_id = VALUES(patient_id), ");
        sql.append("patient_name = VALUES(patient_name), ");
        sql.append("medicines = VALUES(medicines), ");
        sql.append("first_assigned_time = VALUES(first_assigned_time), ");
        sql.append("second_assigned_time = VALUES(second_assigned_time), ");
        sql.append("first_assigned_id = VALUES(first_assigned_id), ");
        sql.append("first_assigned_doctor = VALUES(first_assigned_doctor), ");
        sql.append("second_assigned_id = VALUES(second_assigned_id), ");
        sql.append("second_assigned_doctor = VALUES(second_assigned_doctor), ");
        sql.append("status = VALUES(status), ");
        sql.append("hold_rejection_reason = VALUES(hold_rejection_reason), ");
        sql.append("order_date_time = VALUES(order_date_time), ");
        sql.append("order_time_millis = VALUES(order_time_millis), ");
        sql.append("approval_time_millis = VALUES(approval_time_millis), ");
        sql.append("reject_time_millis = VALUES(reject_time_millis), ");
        sql.append("cancelled_time_millis = VALUES(cancelled_time_millis), ");
        sql.append("total_calls = VALUES(total_calls), ");
        sql.append("first_call_time = VALUES(first_call_time), ");
        sql.append("first_call_end_time = VALUES(first_call_end_time), ");
        sql.append("first_call_status = VALUES(first_call_status), ");
        sql.append("first_call_duration = VALUES(first_call_duration), ");
        sql.append("first_call_disconnected_by = VALUES(first_call_disconnected_by), ");
        sql.append("second_call_time = VALUES(second_call_time), ");
        sql.append("second_call_end_time = VALUES(second_call_end_time), ");
        sql.append("second_call_status = VALUES(second_call_status), ");
        sql.append("second_call_duration = VALUES(second_call_duration), ");
        sql.append("second_call_disconnected_by = VALUES(second_call_disconnected_by), ");
        sql.append("third_call_time = VALUES(third_call_time), ");
        sql.append("third_call_end_time = VALUES(third_call_end_time), ");
        sql.append("third_call_status = VALUES(third_call_status), ");
        sql.append("third_call_duration = VALUES(third_call_duration), ");
        sql.append("third_call_disconnected_by = VALUES(third_call_disconnected_by), ");
        sql.append("fourth_call_time = VALUES(fourth_call_time), ");
        sql.append("fourth_call_end_time = VALUES(fourth_call_end_time), ");
        sql.append("fourth_call_status = VALUES(fourth_call_status), ");
        sql.append("fourth_call_duration = VALUES(fourth_call_duration), ");
        sql.append("fourth_call_disconnected_by = VALUES(fourth_call_disconnected_by) ");

        // doWork runs the lambda on the JDBC connection of the current Session, so the batch takes
        // part in the transaction opened by @Transactional and rolls back with it.
        Session session = entityManager.unwrap(Session.class);
        session.doWork(conn -> {
            // Try-with-resources closes the statement after the batch, also when a setter or
            // executeBatch throws; that exception leaves batchUpsert and the transaction rolls
            // back.
            try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
                for (ReconcileOrderEntity r : records) {

                    // The index restarts at 1 for each record, because each batch entry rebinds
                    // all 40 parameters of the same statement.
                    int i = 1;

                    ps.setString(i++, r.getRxId());
                    ps.setString(i++, r.getVendorId());
                    ps.setString(i++, r.getOrderId());
                    ps.setString(i++, r.getPatientId());
                    ps.setString(i++, r.getPatientName());
                    ps.setString(i++, r.getMedicines());

                    // Assignment times, and later the millis, counts, call durations and
                    // disconnected-by values, go through setObject, so their Java types decide the
                    // SQL type sent.
                    ps.setObject(i++, r.getFirstAssignedTime());
                    ps.setObject(i++, r.getSecondAssignedTime());

                    ps.setString(i++, r.getFirstAssignedId());
                    ps.setString(i++, r.getFirstAssignedDoctor());
                    ps.setString(i++, r.getSecondAssignedId());
                    ps.setString(i++, r.getSecondAssignedDoctor());

                    ps.setString(i++, r.getStatus());
                    ps.setString(i++, r.getHoldRejectionReason());

                    // A missing order date is bound with setNull as TIMESTAMP. This gives the
                    // driver the column type that an untyped null would lack.
                    if (r.getOrderDateTime() != null) {
                        ps.setObject(i++, r.getOrderDateTime());
                    } else {
                        ps.setNull(i++, Types.TIMESTAMP);
                    }
                    // The four millis fields come right after order_date_time, in the same order
                    // as the column list: order, approval, reject, cancelled.
                    ps.setObject(i++, r.getOrderTimeMillis());
                    ps.setObject(i++, r.getApprovalTimeMillis());
                    ps.setObject(i++, r.getRejectTimeMillis());
                    ps.setObject(i++, r.getCancelledTimeMillis());

                    ps.setObject(i++, r.getTotalCalls());

                    // Call start and end times are bound as strings, unlike the assignment times.
                    // Each of the four call slots binds five values in the order of its column
                    // group: time, end time, status, duration, disconnected by.
                    ps.setString(i++, r.getFirstCallTime());
                    ps.setString(i++, r.getFirstCallEndTime());
                    ps.setString(i++, r.getFirstCallStatus());
                    ps.setObject(i++, r.getFirstCallDuration());
                    ps.setObject(i++, r.getFirstCallDisconnectedBy());

                    ps.setString(i++, r.getSecondCallTime());
                    ps.setString(i++, r.getSecondCallEndTime());
                    ps.setString(i++, r.getSecondCallStatus());
                    ps.setObject(i++, r.getSecondCallDuration());
                    ps.setObject(i++, r.getSecondCallDisconnectedBy());

                    ps.setString(i++, r.getThirdCallTime());
                    ps.setString(i++, r.getThirdCallEndTime());
                    ps.setString(i++, r.getThirdCallStatus());
                    ps.setObject(i++, r.getThirdCallDuration());
                    ps.setObject(i++, r.getThirdCallDisconnectedBy());

                    ps.setString(i++, r.getFourthCallTime());
                    ps.setString(i++, r.getFourthCallEndTime());
                    ps.setString(i++, r.getFourthCallStatus());
                    ps.setObject(i++, r.getFourthCallDuration());
                    ps.setObject(i++, r.getFourthCallDisconnectedBy());

                    // Queues this record's 40 values; nothing reaches the database until
                    // executeBatch.
                    ps.addBatch();
                }
                // Sends every queued row in one batch; the update counts it returns are not
                // examined.
                ps.executeBatch();
            }
        });
    }

}
