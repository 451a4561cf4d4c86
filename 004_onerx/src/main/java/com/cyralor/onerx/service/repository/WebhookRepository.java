/*
 * Spring Data repository for webhook configuration rows with Integer ids, adding one lookup by
 * vendor, each call run in a transaction rolled back on any exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.WebhookConfigurationEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = WebhookRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface WebhookRepository extends PagingAndSortingRepository<WebhookConfigurationEntity, Integer>,
		JpaSpecificationExecutor<WebhookConfigurationEntity> {

	public final static String BEAN_NAME = "webhookRepository";

	/**
	 * Single result: a vendor with more than one configuration row makes Spring Data throw rather
	 * than choose one.
	 */
	public Optional<WebhookConfigurationEntity> findByVendorId(final String vendorId);

}
