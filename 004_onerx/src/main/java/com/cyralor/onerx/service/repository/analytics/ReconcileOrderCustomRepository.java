/*
 * Declares the custom batch upsert that ReconcileOrderEntityRepository adds beside its Spring Data
 * methods.
 */
package com.cyralor.onerx.service.repository.analytics;

import com.cyralor.onerx.service.entity.analytics.ReconcileOrderEntity;

import java.util.List;

public interface ReconcileOrderCustomRepository {

    void batchUpsert(List<ReconcileOrderEntity> records);
}
