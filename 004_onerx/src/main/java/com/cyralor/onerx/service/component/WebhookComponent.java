/*
 * Sends outbound webhooks for prescriptions and orders, records every attempt as an audit history
 * row, and serves paged, access-scoped queries over those rows. A send serializes and signs a JSON
 * payload, or uploads a file, through the webhook adapter. It then saves an audit row timed from
 * just before the attempt to the save. For vendors listed in the opt-in property, an upload is
 * followed by a status webhook that goes through the same JSON send path and is audited as its own
 * event. Reads build one JPA Specification from the request and the caller's role and vendor. That
 * Specification drives both a payload-free data query and a count query, and the stored payload is
 * fetched separately by id.
 */
package com.cyralor.onerx.service.component;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.notifications.WebhookHistoryDetails;
import com.cyralor.onerx.model.notifications.WebhookHistoryRequest;
import com.cyralor.onerx.model.order.CustomAttrbute;
import com.cyralor.onerx.model.order.OrderStatusResponseEntity;
import com.cyralor.onerx.model.prescription.webhook.ChemistNamedWebhook;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.service.constant.WebhookEventEnum;
import com.cyralor.onerx.service.entity.WebhookAuditHistoryEntity;
import com.cyralor.onerx.service.entity.cart.CartRequestEntity;
import com.cyralor.onerx.service.mapper.AuditHistoryMapper;
import com.cyralor.onerx.service.pojo.PageFilter;
import com.cyralor.onerx.service.pojo.Webhook;
import com.cyralor.onerx.service.pojo.specification.SearchCriteria;
import com.cyralor.onerx.service.pojo.specification.admin.patient.WebhookHistorySpecification;
import com.cyralor.onerx.service.repository.PrescriptionRepository;
import com.cyralor.onerx.service.repository.WebhookAuditHistoryRepository;
import com.cyralor.onerx.service.repository.notification.WebhookAdapter;
import com.cyralor.onerx.service.util.AesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.Tuple;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpMethod;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component(WebhookComponent.BEAN_NAME)
public class WebhookComponent extends UserContext {

	private static final Logger log = LogManager.getLogger(WebhookComponent.class);

	public static final String BEAN_NAME = "webhookComponent";

	private @Autowired ObjectMapper objectMapper;

	private @Autowired EntityManager entityManager;

	/**
	 * SpEL splits the comma-separated property into a set without trimming, so each entry must
	 * equal the vendorId exactly; a space after a comma becomes part of the next entry.
	 */
	private @Value("#{'${vendors.opt.for.rxupload.status.webhook}'.split(',')}") Set<String> vendorsOptForRxUploadStatusWebhook;

	private @Resource(name = "webhookAdapter") WebhookAdapter webhookAdapter;

	private @Resource(name = "webhookAuditHistoryEntity") WebhookAuditHistoryRepository webhookAuditHistoryRepository;

	private @Resource(name = "auditHistoryMapper") AuditHistoryMapper auditHistoryMapper;

	private @Resource(name = "prescriptionRepository") PrescriptionRepository prescriptionRepository;

	private @Resource(name = "1rxCacheManager") OnerxCacheManager onerxCacheManager;

	@Async
	public <T> void processPrescriptionWebhookRequest(final String vendorId, final T payload, final String url, final String orderId,
			final HttpMethod httpMethod, final String prescriptionId, final Webhook webhookConfig, final String authorizationToken,
			final String auditEventName) {
		// Taken before stamping and serialization, and the audit row stamps its response time at
		// save, so the recorded interval covers signing plus every retry the adapter makes.
		long triggerTime = System.currentTimeMillis();
		// Declared outside the try so the failure path can still audit the JSON when the failure
		// happens after serialization; if serialization itself fails it stays null.
		String payloadInString = null;
		try {
			// Must run before serialization so that the chemist name is part of the JSON that is
			// signed and audited.
			stampChemistName(payload, prescriptionId);
			payloadInString = this.objectMapper.writeValueAsString(payload);
			// The hash is computed by AesUtil from the webhook secret over the serialized string;
			// a failure surfaces as a SystemException and ends in the catch below.
			String signatureHeader = this.generateSignatureHeaderFromPayload(webhookConfig.getSecret(), payloadInString);
			String orderIdSignature = null;
			// Without a non-blank order id no order signature is made and the adapter receives
			// null for it.
			if (StringUtils.isNotBlank(orderId)) {
				orderIdSignature = this.generateOrderSignatureHeaderFromOrderId(webhookConfig.getSecret(), orderId);
			}
			boolean success = this.webhookAdapter.sendPrescriptionWebhookWithRetries(url, vendorId, signatureHeader, payload,
					orderIdSignature, httpMethod, webhookConfig, authorizationToken);
			// The adapter's boolean is the only success signal, and its failures carry no reason,
			// so the reason column is null here.
			this.saveWehookAuditHistoryEntity(orderId, vendorId, prescriptionId, triggerTime, url, httpMethod.name(),
					success ? "Success" : "Failure", null, payloadInString, auditEventName);
		} catch (Exception e) {
			// Any exception, including a signing failure, is recorded as a Failure row with its
			// message, so each call leaves one audit row unless saving the row fails.
			log.error("Error while sending webhook for prescription.", e);
			this.saveWehookAuditHistoryEntity(orderId, vendorId, prescriptionId, triggerTime, url, httpMethod.name(), "Failure",
					e.getMessage(), payloadInString, auditEventName);
		}
	}

	/** Stamps the chemist name onto a {@link ChemistNamedWebhook} payload, resolved from the pharmacy id behind the prescription id,
	 * if not already present. Best-effort only: a lookup miss or failure never blocks the webhook send. */
	private <T> void stampChemistName(final T payload, final String prescriptionId) {
		// Only payloads of this type with a non-blank prescription id are stamped; any other
		// payload is left as is.
		if (!(payload instanceof ChemistNamedWebhook) || StringUtils.isBlank(prescriptionId)) {
			return;
		}
		ChemistNamedWebhook named = (ChemistNamedWebhook) payload;
		// An existing name wins, so a caller can set the name itself and skip the lookup.
		if (StringUtils.isNotBlank(named.getChemistName())) {
			return;
		}
		try {
			// Blank pharmacy ids and blank cached names are filtered out, so the setter runs only
			// when both steps yield text; an empty Optional leaves the payload unchanged.
			this.prescriptionRepository.findPharmacyIdById(prescriptionId).filter(StringUtils::isNotBlank)
					.map(this.onerxCacheManager::getChemistName).filter(StringUtils::isNotBlank).ifPresent(named::setChemistName);
		} catch (Exception e) {
			// Swallowed on purpose, so the send continues without the name.
			log.warn("Could not resolve chemist name for webhook. (rxId={})", prescriptionId, e);
		}
	}

	@Async
	public void uploadPrescriptionWebhookWithRetries(final String orderId, final String prescriptionId, final String vendorId,
			final Webhook webhookConfig, final String filename, final byte[] payload, final String authorizationToken) {
		long triggerTime = System.currentTimeMillis();
		try {
			// The adapter returns false for a failed upload and throws for other errors; both
			// paths are audited and followed by a status webhook.
			boolean success = this.webhookAdapter.uploadPrescriptionWebhookWithRetries(webhookConfig, vendorId, filename , payload, authorizationToken);
			// The audit row records the configured prescription endpoint and POST, with a null
			// payload because the body is raw file bytes.
			this.saveWehookAuditHistoryEntity(orderId, vendorId, prescriptionId, triggerTime,
					webhookConfig.getWebhookUrlForPrescriptionEnd(), HttpMethod.POST.name(), success ? "Success" : "Failure", null, null, WebhookEventEnum.RX_UPLOAD.name());

			// Runs after the audit save; for vendors not in the opt-in set it returns at once.
			sendFileUploadStatusWebhook(orderId, prescriptionId, vendorId, webhookConfig, success, success ? "File Upload Success" : "File Upload Failed", authorizationToken);
		} catch (Exception e) {
			// The exception message becomes both the audit reason and the status webhook's reason.
			this.saveWehookAuditHistoryEntity(orderId, vendorId, prescriptionId, triggerTime,
					webhookConfig.getWebhookUrlForPrescriptionEnd(), HttpMethod.POST.name(), "Failure", e.getMessage(), null, WebhookEventEnum.RX_UPLOAD.name());
			log.error("Error while sending webhook for prescription.", e);

			sendFileUploadStatusWebhook(orderId, prescriptionId, vendorId, webhookConfig, false, e.getMessage(), authorizationToken);
		}
	}

	/**
	 * Synchronous variant that returns the adapter's result, for callers that need the outcome.
	 */
	public boolean uploadOrderedPrescriptionSync(final String orderId, final String prescriptionId, final String vendorId,
			final String url, byte[] payload, String contentType, String fileUploadAttributeName,
			final Webhook webhookConfig, final String authorizationToken, final Set<CustomAttrbute> fileInfoAttributes) {
		return performUploadOrderedPrescription(orderId, prescriptionId, vendorId, url, payload, contentType,
				fileUploadAttributeName, webhookConfig, authorizationToken, fileInfoAttributes);
	}

	/**
	 * Asynchronous only when called through the Spring proxy; the result is discarded, and the
	 * outcome is visible only in the audit rows.
	 */
	@Async
	public void uploadOrderedPrescription(final String orderId, final String prescriptionId, final String vendorId,
			final String url, byte[] payload, String contentType, String fileUploadAttributeName,
			final Webhook webhookConfig, final String authorizationToken, final Set<CustomAttrbute> fileInfoAttributes) {
		performUploadOrderedPrescription(orderId, prescriptionId, vendorId, url, payload, contentType,
				fileUploadAttributeName, webhookConfig, authorizationToken, fileInfoAttributes);
	}

	private boolean performUploadOrderedPrescription(final String orderId, final String prescriptionId, final String vendorId,
			final String url, byte[] payload, String contentType, String fileUploadAttributeName,
			final Webhook webhookConfig, final String authorizationToken, final Set<CustomAttrbute> fileInfoAttributes) {
		long triggerTime = System.currentTimeMillis();
		String fileInfoPayload = null;
		// Each attribute becomes one JSON key; on a duplicate key the later entry in the set's
		// iteration order overwrites the earlier, so attributes k=a and k=b give a single k entry.
		if(CollectionUtils.isNotEmpty(fileInfoAttributes)) {
			Map<String, String> map = new HashMap<>();
			for (CustomAttrbute ca : fileInfoAttributes) {
				map.put(ca.getKey(), ca.getValue());
			}
			try {
				// On a serialization error the upload still proceeds, with a null file info
				// payload.
				fileInfoPayload = objectMapper.writeValueAsString(map);
			}catch (JsonProcessingException e) {
				log.error("Error while preparing fileinfo attributes.");
			}
		}
		try {
			boolean success = this.webhookAdapter.uploadOrderedPrescription(url, orderId, payload, contentType, fileUploadAttributeName, webhookConfig,  authorizationToken, fileInfoPayload);
			// Audited as PUT against the given url, with no payload stored.
			this.saveWehookAuditHistoryEntity(orderId, vendorId, prescriptionId, triggerTime, url, HttpMethod.PUT.name(),
					success ? "Success" : "Failure", null, null, WebhookEventEnum.RX_UPLOAD.name());
			sendFileUploadStatusWebhook(orderId, prescriptionId, vendorId, webhookConfig, success, success ? "File Upload Success" : "File Upload Failed", authorizationToken);
			return success;
		} catch (Exception e) {
			log.error("Error while sending webhook for prescription.", e);
			this.saveWehookAuditHistoryEntity(orderId, vendorId, prescriptionId, triggerTime, url, HttpMethod.PUT.name(),
					"Failure", e.getMessage(), null, WebhookEventEnum.RX_UPLOAD.name());
			sendFileUploadStatusWebhook(orderId, prescriptionId, vendorId, webhookConfig, false, e.getMessage(), authorizationToken);
		}
		// Reached only after an exception has been audited and reported, so a thrown error and an
		// adapter failure both return false.
		return false;
	}

	/**
	 * Event names in this component come from WebhookEventEnum names; this status webhook is sent
	 * only for vendors in the opt-in set.
	 */
	private void sendFileUploadStatusWebhook(final String orderId, final String prescriptionId, final String vendorId, final Webhook webhookConfig, boolean isSuccess, final String failureReason, final String authorizationToken) {
		// Membership is an exact string match against the unsplit, untrimmed configured entries.
		if (!this.vendorsOptForRxUploadStatusWebhook.contains(vendorId)) {
			return;
		}
		try {
			// On success the reason is the fixed text "File Upload Success". On failure it is the
			// exception message, or "File Upload Failed" when the adapter reports a failed upload.
			String status = isSuccess ? "RX_UPLOAD_SUCCESS" : "RX_UPLOAD_FAILED";
			// The pharmacy order id and prescription id let the receiver match this status to the
			// upload it reports on.
			OrderStatusResponseEntity statusWebhookPayload = OrderStatusResponseEntity.builder().pharmacyOrderId(orderId)
					.myrxPrescriptionReferenceId(prescriptionId).status(status).reason(failureReason)
					.updateTimeMillis(System.currentTimeMillis()).build();
			// Called through this rather than the Spring proxy, so @Async does not apply and it
			// runs on the current thread. It signs, sends and audits its own RX_UPLOAD_STATUS row.
			processPrescriptionWebhookRequest(vendorId, statusWebhookPayload, webhookConfig.getOrderStatusWebhookEndpoint(),
					orderId, HttpMethod.PUT, prescriptionId, webhookConfig, authorizationToken,
					WebhookEventEnum.RX_UPLOAD_STATUS.name());

		} catch (Exception e) {
			// Failures here are logged only, so they never change the upload result that was
			// already audited or returned.
			log.error("Error while sending rx upload webhook", e);
		}
	}

	/**
	 * Wraps any hashing error in a SystemException, which the caller's catch turns into a Failure
	 * audit row.
	 */
	private <T> String generateSignatureHeaderFromPayload(final String secret, final String payload) throws SystemException{
		try {
			return AesUtil.computeHash(secret,payload);
		} catch (Exception e) {
			log.error("Error while generate signature header from payload", e);
			throw new SystemException("Error while converting payload to string using Object mapper");
		}
	}

	/**
	 * Same hashing as the payload signature, applied to the order id alone, so the receiver can
	 * check the order id without the body.
	 */
	private String generateOrderSignatureHeaderFromOrderId(final String secret, final String orderId) throws SystemException {
		try {
			return AesUtil.computeHash(secret, orderId);
		} catch (Exception e) {
			log.error("Error while generate signature header from payload", e);
			throw new SystemException("Error while converting payload to string using Object mapper");
		}
	}

	/**
	 * Every send path ends here; the response time is taken at save, not from the adapter.
	 */
	private void saveWehookAuditHistoryEntity(final String orderId, final String vendorId, final String prescriptionId, final Long triggerTime,
			final String url, final String httpMethod, final String status, final String failureReason, final String payload, final String eventName) {
		try {
			// The event name is upper-cased, so a null event name throws inside this try; the row
			// is then not saved and only an error is logged.
			WebhookAuditHistoryEntity entity = WebhookAuditHistoryEntity.builder()
					.pharmacyOrderId(orderId)
					.vendorId(vendorId)
					.prescriptionId(prescriptionId)
					.triggeredTimeMillis(triggerTime)
					.url(url)
					.status(status)
					.failureReason(failureReason)
					.httpMethod(httpMethod)
					.responseTimeMillis(System.currentTimeMillis())
					.payload(payload)
					.eventName(eventName.toUpperCase())
					.build();
			// Errors are logged and never propagated, so an audit failure cannot turn a sent
			// webhook into a reported failure.
			this.webhookAuditHistoryRepository.save(entity);
		} catch (Exception e) {
			log.error("Error while saving webhook audit history entity", e);
		}
	}	

	/** Exact-match condition usable with the shared {@link WebhookHistorySpecification}. */
	private SearchCriteria exactMatch(String key, String value) {
		// IN with a single trimmed value acts as equality; a null value stays null after trimming.
		return new SearchCriteria(key, "IN", Collections.singletonList(StringUtils.trim(value)));
	}

	/**
	 * Pharmacist scope: webhook history rows whose (vendorId, pharmacyOrderId) matches a cart in the
	 * pharmacist's pool. The cart predicate is an EXISTS subquery correlated on the history root.
	 */
	private Specification<WebhookAuditHistoryEntity> pharmacistCartWebhookScope(WebhookHistoryRequest filter) {
		// Taken from the caller's context; blank becomes null, which selects the empty branch in
		// the lambda.
		String pool = StringUtils.trimToNull(this.getVendorId());
		// Specification is Serializable, and the lambda captures non-serializable state.
		@SuppressWarnings("serial")
		Specification<WebhookAuditHistoryEntity> inPool = (root, query, cb) -> {
			// A disjunction with no terms is always false, so a caller without a pool sees zero
			// rows.
			if (pool == null) {
				return cb.disjunction(); // no pool => no cart webhooks
			}
			// Correlated EXISTS: a history row matches when a cart in the pool has the same
			// vendorId and pharmacyOrderId. It is built per query, so the data and count queries
			// each get their own subquery.
			Subquery<String> request = query.subquery(String.class);
			Root<CartRequestEntity> cart = request.from(CartRequestEntity.class);
			request.select(cart.get("id")).where(cb.equal(cart.get("poolId"), pool),
					cb.equal(cart.get("vendorId"), root.get("vendorId")),
					cb.equal(cart.get("pharmacyOrderId"), root.get("pharmacyOrderId")));
			return cb.exists(request);
		};
		// Restrict to the cart lifecycle events. When the caller picks one of them use exactly that
		// event; otherwise (no event filter, or an unrelated one) default to both cart events.
		List<String> cartEvents = Arrays.asList(WebhookEventEnum.CART_CREATED.name(), WebhookEventEnum.CART_REJECTED.name());
		// The event name is trimmed before the check, so " CART_CREATED " selects only
		// CART_CREATED, while an event such as RX_UPLOAD falls back to both cart events.
		List<String> events = cartEvents.contains(StringUtils.trimToEmpty(filter.getEventName()))
				? Collections.singletonList(filter.getEventName().trim())
				: cartEvents;
		Specification<WebhookAuditHistoryEntity> spec = Specification.where(inPool).and(
				new WebhookHistorySpecification(new SearchCriteria("eventName", "IN", new ArrayList<>(events))));
		// The caller's vendor filter only narrows further inside the pool scope; it cannot widen
		// it.
		if (StringUtils.isNotBlank(filter.getVendorId())) {
			spec = spec.and(new WebhookHistorySpecification(exactMatch("vendorId", filter.getVendorId().trim())));
		}
		return spec;
	}

	public DataTableResponse<List<WebhookHistoryDetails>> getWebhookHistory(final WebhookHistoryRequest filter)
			throws UserInputException, SystemException {

		// Pagination / sort validation
		PageFilter pageFilter = new PageFilter(filter.getOffset(), filter.getLimit(),
				filter.getSortBy(), filter.getOrderBy());
		// Paging and sort inputs are validated before any query is built.
		validatePageFilter(pageFilter);
		validateOrderBy(filter.getOrderBy());

		// An empty Specification yields a null predicate, which is why the queries below add a
		// where clause only when the predicate is not null.
		@NonNull
		Specification<WebhookAuditHistoryEntity> spec = Objects.requireNonNull(Specification.where((Specification<WebhookAuditHistoryEntity>) null));

		// Access control: a user-supplied vendorId is only honoured when the context vendor is blank
		// or ROOT. Pharmacists are scoped to webhooks for carts in their pool.
		if ("11".equals(this.getRoleId())) {
			// Role "11" takes only the cart scope and never the plain vendor filter below.
			spec = join(spec, pharmacistCartWebhookScope(filter));
		} else if (StringUtils.isNotBlank(this.getVendorId()) || StringUtils.isNotBlank(filter.getVendorId())) {
			// A context vendor other than blank or ROOT overrides the request, so context V2 with
			// a requested V1 still filters by V2; context ROOT with V1 filters by V1.
			String vendor = this.getVendorId();
			if (StringUtils.isBlank(vendor) || "ROOT".equals(vendor)) {
				vendor = filter.getVendorId();
			}
			// Context ROOT with a blank requested vendor reaches here blank, so no vendor filter
			// is added and all vendors are visible.
			if (StringUtils.isNotBlank(vendor)) {
				spec = join(spec, new WebhookHistorySpecification(exactMatch("vendorId", vendor)));
			}
		}

		// Each non-blank filter adds an AND of one trimmed exact match.
		if (StringUtils.isNotBlank(filter.getStatus())) {
			spec = join(spec, new WebhookHistorySpecification(exactMatch("status", filter.getStatus())));
		}
		if (StringUtils.isNotBlank(filter.getPharmacyOrderId())) {
			spec = join(spec, new WebhookHistorySpecification(exactMatch("pharmacyOrderId", filter.getPharmacyOrderId())));
		}
		if (StringUtils.isNotBlank(filter.getRxPrxId())) {
			spec = join(spec, new WebhookHistorySpecification(exactMatch("prescriptionId", filter.getRxPrxId())));
		}
		// For pharmacists the event filter is already applied inside the cart scope.
		if (StringUtils.isNotBlank(filter.getEventName()) && !"11".equals(this.getRoleId())) {
			spec = join(spec, new WebhookHistorySpecification(exactMatch("eventName", filter.getEventName())));
		}
		if (StringUtils.isNotBlank(filter.getCreationDateAfter())) {
			// Parsed with the pattern "dd-MMM-yyyy, HH:mm", so the bound has minute precision; the
			// bound is inclusive.
			Long creationTimeMillis = DateTimeUtility.milliSecsFromDateString(filter.getCreationDateAfter(), "dd-MMM-yyyy, HH:mm");
			spec = join(spec, new WebhookHistorySpecification(new SearchCriteria("triggeredTimeMillis", ">=", creationTimeMillis)));
		}
		if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
			Long creationTimeMillis = DateTimeUtility.milliSecsFromDateString(filter.getCreationDateBefore(), "dd-MMM-yyyy, HH:mm");
			// Inclusive upper bound; with both bounds set, a row triggered exactly on either bound
			// is included.
			spec = join(spec, new WebhookHistorySpecification(new SearchCriteria("triggeredTimeMillis", "<=", creationTimeMillis)));
		}
		DataTableResponse<List<WebhookHistoryDetails>> response = new DataTableResponse<>();

		try {
			// The data and count queries each call spec.toPredicate on their own root, because a
			// predicate is bound to the root it was built from.
			CriteriaBuilder cb = this.entityManager.getCriteriaBuilder();

			// --- Data query (Tuple projection, excluding the payload column) ---
			CriteriaQuery<Tuple> cq = cb.createTupleQuery();
			Root<WebhookAuditHistoryEntity> root = cq.from(WebhookAuditHistoryEntity.class);
			Predicate predicate = spec.toPredicate(root, cq, cb);
			if (predicate != null) {
				cq.where(predicate);
			}
			// The payload column is left out of the projection to keep list rows small; the
			// aliases are the keys read back from each Tuple.
			cq.multiselect(
					root.get("id").alias("id"),
					root.get("vendorId").alias("vendorId"),
					root.get("pharmacyOrderId").alias("pharmacyOrderId"),
					root.get("prescriptionId").alias("prescriptionId"),
					root.get("url").alias("url"),
					root.get("httpMethod").alias("httpMethod"),
					root.get("triggeredTimeMillis").alias("triggeredTimeMillis"),
					root.get("responseTimeMillis").alias("responseTimeMillis"),
					root.get("status").alias("status"),
					root.get("failureReason").alias("failureReason"),
					root.get("eventName").alias("eventName")
					);

			// The sort key goes straight into root.get; an unknown attribute throws there and ends
			// in the error response below. Only "desc", ignoring case, sorts descending; any other
			// value sorts ascending.
			if (StringUtils.isNotBlank(filter.getSortBy())) {
				cq.orderBy("desc".equalsIgnoreCase(filter.getOrderBy())
						? cb.desc(root.get(filter.getSortBy()))
								: cb.asc(root.get(filter.getSortBy())));
			} else {
				// Without a sort key, the highest ids come first.
				cq.orderBy(cb.desc(root.get("id")));
			}

			// Each tuple is rebuilt as an entity without a payload and then passed to the mapper,
			// so the mapper needs no separate projection type.
			List<WebhookHistoryDetails> documents = this.entityManager.createQuery(cq)
					.setFirstResult(filter.getOffset())
					.setMaxResults(filter.getLimit())
					.getResultList()
					.stream()
					.map(t -> auditHistoryMapper.toWebhookHistoryDetails(WebhookAuditHistoryEntity.builder()
							.id(t.get("id", Long.class))
							.vendorId(t.get("vendorId", String.class))
							.pharmacyOrderId(t.get("pharmacyOrderId", String.class))
							.prescriptionId(t.get("prescriptionId", String.class))
							.url(t.get("url", String.class))
							.httpMethod(t.get("httpMethod", String.class))
							.triggeredTimeMillis(t.get("triggeredTimeMillis", Long.class))
							.responseTimeMillis(t.get("responseTimeMillis", Long.class))
							.status(t.get("status", String.class))
							.failureReason(t.get("failureReason", String.class))
							.eventName(t.get("eventName", String.class))
							.build()))
					.collect(Collectors.toList());

			// --- Count query ---
			CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
			// The count uses the same spec with no paging, so the total counts every matching row,
			// not just the current page.
			Root<WebhookAuditHistoryEntity> countRoot = countQuery.from(WebhookAuditHistoryEntity.class);
			Predicate countPredicate = spec.toPredicate(countRoot, countQuery, cb);
			if (countPredicate != null) {
				countQuery.where(countPredicate);
			}
			countQuery.select(cb.count(countRoot));
			Long total = this.entityManager.createQuery(countQuery).getSingleResult();

			response.setData(documents);
			// Both totals are set to the filtered count; no separate unfiltered count is run.
			response.setRecordsTotal(total);
			response.setRecordsFiltered(total);

		} catch (Exception e) {
			// Any query or mapping error is caught, and the method returns a response carrying
			// only an error message rather than throwing.
			log.error("Failed to get Webhook History Details list", e);
			response.setError("Failed to load Webhook History Details list");
		}

		return response;
	}

	/**
	 * Returns the raw stored webhook payload, which is excluded from the list response. Callers with a
	 * vendor other than blank or ROOT may only retrieve payloads belonging to their own vendor.
	 */
	public String getWebhookPayload(final long id) {
		String vendor = this.getVendorId();
		// Role "11" with a blank vendor gets null; with a non-blank vendor it falls through to the
		// checks below.
		if ("11".equals(this.getRoleId()) && StringUtils.isBlank(vendor)) {
			return null;
		}
		// A blank or ROOT vendor can read the payload of any id.
		if (StringUtils.isBlank(vendor) || "ROOT".equals(vendor)) {
			return this.webhookAuditHistoryRepository.findPayloadById(id);
		}
		// Any other vendor gets a result only for rows stored under its own vendorId.
		return this.webhookAuditHistoryRepository.findPayloadByIdAndVendorId(id, vendor);
	}
}
