package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.service.component.PrescriptionComponent;
import com.cyralor.onerx.service.constant.WebhookEventEnum;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Fires the order-status webhook (ORDER_CREATED) for a chemist order once the
 * surrounding transaction has committed.
 */
@Component(ChemistOrderCreatedWebhookComponent.BEAN_NAME)
public class ChemistOrderCreatedWebhookComponent {

	private static final Logger log = LogManager.getLogger(ChemistOrderCreatedWebhookComponent.class);

	public static final String BEAN_NAME = "chemistOrderCreatedWebhookComponent";

	@Resource(name = "prescriptionComponent")
	private PrescriptionComponent prescriptionComponent;

	/**
	 * Schedules the webhook in an {@code afterCommit} synchronization so a delivery
	 * failure never rolls back the committed data. Without an active transaction
	 * synchronization the webhook is sent right away.
	 */
	public void sendAfterCommit(final String vendorId, final String prescriptionId, final String orderId) {
		// The arguments are captured now, but the call itself may run only at commit.
		final Runnable send = () -> send(vendorId, prescriptionId, orderId);
		// With no synchronization active, the webhook fires immediately, even if the caller fails
		// afterwards.
		if (!TransactionSynchronizationManager.isSynchronizationActive()) {
			send.run();
			return;
		}
		// afterCommit never runs on rollback, so an order that was not persisted sends no webhook.
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCommit() {
				send.run();
			}
		});
	}

	private void send(final String vendorId, final String prescriptionId, final String orderId) {
		try {
			// The event time is taken when the webhook is sent, after commit, not when the order
			// was created.
			prescriptionComponent.sendOrderStatusWebhook(vendorId, prescriptionId, orderId,
					WebhookEventEnum.ORDER_CREATED.name(), null, System.currentTimeMillis(), null, null, null);
		} catch (Exception e) {
			log.error("Error while sending ORDER_CREATED webhook. (vendorId={}, rxId={}, orderId={})",
					vendorId, prescriptionId, orderId, e);
		}
	}
}
