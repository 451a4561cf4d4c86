/*
 * Manages prescription-to-cart requests. A vendor creates a request with prescription file links,
 * patients and an optional pincode. A pharmacist from the request's pool claims it, searches the
 * vendor's catalogue, and then submits a cart or rejects it, and the outcome goes to the vendor's
 * webhook. Each request is a CartRequestEntity whose status moves from PENDING to CLAIMED (and
 * back on release) to CART_CREATED or REJECTED; a separate extraction status, response and error
 * are set PENDING at creation and reset on retry. Claims, releases, retries and completions go
 * through cartRequestUpdater with a condition and a mutation, and its boolean result decides
 * whether the caller proceeds or reports a conflict.
 */
package com.cyralor.onerx.service.component.cart;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.auth.model.AuthenticatedUser;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.cart.CartExtractionStatus;
import com.cyralor.onerx.model.cart.CartItem;
import com.cyralor.onerx.model.cart.CartRejectionReason;
import com.cyralor.onerx.model.cart.CartRequestDetails;
import com.cyralor.onerx.model.cart.CartRequestStatus;
import com.cyralor.onerx.model.cart.CartRequestSummary;
import com.cyralor.onerx.model.cart.CartWebhookPayload;
import com.cyralor.onerx.model.cart.CreateCartOrderRequest;
import com.cyralor.onerx.model.cart.CreateCartResponse;
import com.cyralor.onerx.model.cart.RxDoctorDetails;
import com.cyralor.onerx.model.cart.RxPatientDetails;
import com.cyralor.onerx.model.order.Customer;
import com.cyralor.onerx.model.order.Patient;
import com.cyralor.onerx.model.prescription.medicine.MedicineAutoSuggest;
import com.cyralor.onerx.model.vendor.VendorMedicineSearchEndpointConfig;
import com.cyralor.onerx.service.component.CommonUtilityComponent;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.constant.WebhookEventEnum;
import com.cyralor.onerx.service.entity.cart.CartRequestEntity;
import com.cyralor.onerx.service.entity.cart.CartRequestItemEntity;
import com.cyralor.onerx.service.pojo.OffsetBasedPageRequest;
import com.cyralor.onerx.service.repository.VendorCdssSearchRepository;
import com.cyralor.onerx.service.repository.cart.CartRequestItemRepository;
import com.cyralor.onerx.service.repository.cart.CartRequestRepository;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.persistence.criteria.Predicate;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

/**
 * Caller identity comes from UserContext through getVendorId, getUserId and getRoleId. For a
 * pharmacist, the account's vendor id serves as the pool id.
 */
@Component("cartRequestComponent")
public class CartRequestComponent extends UserContext {

	private static final Logger log = LogManager.getLogger(CartRequestComponent.class);

	public static final String BEAN_NAME = "cartRequestComponent";

	/**
	 * Limits enforced by validation: prescription links per request, rows per search page, cart
	 * lines, days per line and rejection comment characters.
	 */
	private static final int MAX_RX_FILES = 5;
	private static final int MAX_PAGE_SIZE = 500;
	private static final int MAX_CART_ITEMS = 100;
	private static final int MAX_DAYS = 3650;
	private static final int MAX_COMMENT_LENGTH = 1000;
	/**
	 * Number of medicine suggestions returned when the caller gives no count.
	 */
	private static final int DEFAULT_SEARCH_COUNT = 20;
	/**
	 * Six digits with a non-zero first digit: 560001 passes, while 060001 and 56000 fail.
	 */
	private static final Pattern PINCODE = Pattern.compile("^[1-9][0-9]{5}$");

	// Default reasons for a line marked unavailable and for an Rx medicine left out of the cart.
	private static final String NOT_AVAILABLE = "Not available";
	private static final String NOT_ADDED = "Not added to the cart";

	// Extra time past the read timeout before a pending extraction counts as lost.
	private static final long LOST_EXTRACTION_MARGIN_SECONDS = 60L;

	@Resource(name = "cartRequestRepository")
	private CartRequestRepository cartRequestRepository;

	@Resource(name = "cartRequestItemRepository")
	private CartRequestItemRepository cartRequestItemRepository;

	@Resource(name = "cartPoolComponent")
	private CartPoolComponent cartPoolComponent;

	@Resource(name = "cartExtractionComponent")
	private CartExtractionComponent cartExtractionComponent;

	@Resource(name = "cartWebhookComponent")
	private CartWebhookComponent cartWebhookComponent;

	@Resource(name = "1rxCacheManager")
	private OnerxCacheManager onerxCacheManager;

	@Resource(name = "commonUtilityComponent")
	private CommonUtilityComponent commonUtilityComponent;

	@Resource(name = "vendorCdssSearchRepository")
	private VendorCdssSearchRepository vendorCdssSearchRepository;

	@Autowired
	private ObjectMapper objectMapper;

	/**
	 * Applies a conditional change to one request and returns whether it went through; claim,
	 * release, retry and both completions use it.
	 */
	@Resource
	private CartRequestUpdater cartRequestUpdater;

	/**
	 * Read timeout of the extraction call. Together with LOST_EXTRACTION_MARGIN_SECONDS it gives
	 * the age after which a PENDING extraction may be retried, 180 + 60 = 240 seconds by default.
	 */
	@Value ("${medicine.service.extract.read.timeout.seconds:180}")
	private long extractTimeoutSeconds;

	/**
	 * Claims older than this are stale: they are shown as PENDING and can be taken by another
	 * pharmacist. The default of 5 minutes is 300000 ms.
	 */
	@Value ("${cart.request.claim.timeout.minutes:5}")
	private long claimTimeoutMinutes;

	/**
	 * Fallback for the per-vendor Rx validity months shown in the details view.
	 */
	@Value ("${cart.request.rx.validity.months.default:6}")
	private int defaultRxValidityMonths;
	/**
	 * Creates a request for the calling vendor and is idempotent per vendor and pharmacy order id.
	 * A repeat call returns the existing request's id and current status and does not start a new
	 * extraction.
	 */
	public CreateCartResponse createCart(final CreateCartOrderRequest request) throws UserInputException, SystemException {
		final String vendorId = getVendorId();
		final List<String> rxUrls = validateCreateCart(request, vendorId);
		final String pharmacyOrderId = request.getPharmacyOrderId().trim();
		final CartRequestEntity existing = cartRequestRepository.findByVendorIdAndPharmacyOrderId(vendorId, pharmacyOrderId)
		                                                        .orElse(null);
		if (existing != null) return toCreateResponse(existing);
		// One timestamp marks both creation and extraction start, so the retry age of the first
		// read is measured from creation.
		final long now = System.currentTimeMillis();
		final CartRequestEntity entity;
		// Customer, patients and the deduplicated link list are stored as JSON strings; any
		// failure while building becomes a SystemException.
		try {
			entity = CartRequestEntity.builder()
			                          .id(UUID.randomUUID().toString())
			                          .vendorId(vendorId)
			                          .pharmacyOrderId(pharmacyOrderId)
			                          .customer(objectMapper.writeValueAsString(request.getCustomer()))
			                          .patients(objectMapper.writeValueAsString(request.getPatients()))
			                          .pincode(StringUtils.trimToNull(request.getPincode()))
			                          .rxUrls(objectMapper.writeValueAsString(rxUrls))
			                          .poolId(cartPoolComponent.poolFor(vendorId))
			                          .status(CartRequestStatus.PENDING.name())
			                          .extractionStatus(CartExtractionStatus.PENDING.name())
			                          .extractionStartedTimeMillis(now)
			                          .createBy(StringUtils.defaultIfBlank(getLoggedInUserOrVendorId(), vendorId))
			                          .createTimeMillis(now)
			                          .build();
		} catch (final Exception e) {
			throw new SystemException("Could not read the create cart request.", e);
		}
		final CartRequestEntity saved;
		// A data-integrity failure on save is handled as a concurrent create of the same vendor
		// and order id. The row is read again and returned, and SystemException with the original
		// cause is raised only if it still cannot be found.
		try {
			saved = cartRequestRepository.save(entity);
		} catch (final DataIntegrityViolationException e) {
			return toCreateResponse(cartRequestRepository.findByVendorIdAndPharmacyOrderId(vendorId, pharmacyOrderId)
			                                             .orElseThrow(() -> new SystemException("Could not save the " +
			                                                                                    "create cart request.", e)));
		}
		log.info("Cart request {} created for vendor {} order {} in pool {}", saved.getId(), vendorId, pharmacyOrderId, saved.getPoolId());
		// Extraction is started only for a newly saved row; the repeat and raced paths above
		// return before reaching this line.
		cartExtractionComponent.extract(saved.getId());
		return toCreateResponse(saved);
	}
	/**
	 * Lists requests with the total count. Pharmacists see their own pool. ROOT sees all vendors
	 * or the one asked for. Any other caller sees only their own vendor, and the vendorId argument
	 * is ignored for them.
	 */
	public Map.Entry<List<CartRequestSummary>, Long> search(final String status, final String vendorId, final String pharmacyOrderId,
	                                                    final int offset, final int limit) throws UserInputException, ForbiddenAccessException {
		if (offset < 0) throw new UserInputException("offset cannot be negative.");
		// Clamps the page size into 1..500, so a limit of 0 becomes 1 and a limit of 1000 becomes
		// 500.
		final int pageSize = Math.min(Math.max(limit, 1), MAX_PAGE_SIZE);
		// A single cutoff is used both for filtering and for the status shown on each row, so the
		// two agree within one call.
		final long staleBefore = staleBefore();
		final String scopePool = isPharmacist() ? requirePool() : null;
		final String scopeVendor = isPharmacist() ? null : viewerVendorScope(vendorId);
		final String wanted = StringUtils.trimToNull(status);
		// The status must match an enum name exactly; lower-case pending is rejected.
		if (wanted != null && !isKnownStatus(wanted)) throw new UserInputException("Unknown status " + wanted);
		// The intersection cast makes the lambda Serializable as well as a Specification. It
		// filters by scope and order id, then by the status as the viewer sees it rather than as
		// stored.
		final Specification<CartRequestEntity> spec = (Specification<CartRequestEntity> & Serializable) (root, query, cb) -> {
			final List<Predicate> and = new ArrayList<>();
			if (scopePool != null) and.add(cb.equal(root.get("poolId"), scopePool));
			if (scopeVendor != null) and.add(cb.equal(root.get("vendorId"), scopeVendor));
			if (StringUtils.isNotBlank(pharmacyOrderId)) and.add(cb.equal(root.get("pharmacyOrderId"), pharmacyOrderId.trim()));
			final Predicate liveClaim = cb.and(cb.equal(root.get("status"), CartRequestStatus.CLAIMED.name()),
			                                   cb.greaterThanOrEqualTo(root.get("claimedTimeMillis"), staleBefore));
			// PENDING also matches claims stamped before the cutoff, because those can be claimed
			// again. With the 5 minute default, a claim taken 6 minutes ago is listed here.
			if (CartRequestStatus.PENDING.name().equals(wanted)) {
				and.add(cb.or(cb.equal(root.get("status"), CartRequestStatus.PENDING.name()),
				              cb.and(cb.equal(root.get("status"), CartRequestStatus.CLAIMED.name()),
				                     cb.lessThan(root.get("claimedTimeMillis"), staleBefore))));
			} else if (CartRequestStatus.CLAIMED.name().equals(wanted)) {
				// CLAIMED matches only claims stamped at or after the cutoff, the other half of
				// the split above.
				and.add(liveClaim);
			} else if (wanted != null) and.add(cb.equal(root.get("status"), wanted));
			return cb.and(and.toArray(new Predicate[0]));
		};
		// Open work (no status, PENDING or CLAIMED) is listed oldest created first, like a queue.
		// Finished requests are listed latest completion first.
		final boolean open = wanted == null || CartRequestStatus.PENDING.name().equals(wanted) ||
		                     CartRequestStatus.CLAIMED.name().equals(wanted);
		final Sort sort = open ? Sort.by(Sort.Direction.ASC, "createTimeMillis")
		                       : Sort.by(Sort.Direction.DESC, "completedTimeMillis");
		final Page<CartRequestEntity> page = cartRequestRepository.findAll(spec, new OffsetBasedPageRequest(offset, pageSize, sort));
		// Null for a caller without a user id; then no row is marked as claimed by me.
		final String me = currentUserIdOrNull();
		// Caches vendor names across the rows of this page, so each vendor is looked up once.
		final Map<String, String> vendorNames = new HashMap<>();
		final List<CartRequestSummary> rows = page.getContent().stream()
		                                          .map(it -> toSummary(it, me, staleBefore, vendorNames))
		                                          .collect(Collectors.toList());
		return new AbstractMap.SimpleImmutableEntry<>(rows, page.getTotalElements());
	}
	/**
	 * Only a request the caller may see is returned; any other id fails as not found.
	 */
	public CartRequestDetails getDetails(final String id) throws UserInputException, ForbiddenAccessException {
		final CartRequestEntity entity = loadVisible(id);
		return toDetails(entity);
	}
	/**
	 * Claims a request in the pharmacist's pool. The condition accepts a PENDING request, a repeat
	 * claim by the current holder, or a takeover of a claim stamped before the cutoff. The
	 * mutation records holder, name and claim time.
	 */
	public CartRequestDetails claim(final String id) throws UserInputException, ForbiddenAccessException {
		final String pool = requirePharmacistPool();
		final AuthenticatedUser user = getUserContext();
		final String userId = getUserId();
		final String userName = user == null ? null : user.getName();
		final long now = System.currentTimeMillis();
		final long staleBefore = staleBefore();
		// Example with the 5 minute timeout: A claims at minute 0, and B can take over from minute
		// 5 onward. If A claims again at minute 4, the claim time resets and B must wait until
		// minute 9.
		final boolean claimed = cartRequestUpdater.update(id, it -> pool.equals(it.getPoolId()) &&
		                                                           (CartRequestStatus.PENDING.name().equals(it.getStatus()) ||
		                                                            (CartRequestStatus.CLAIMED.name()
		                                                                                      .equals(it.getStatus()) &&
		                                                             (userId.equals(it.getAssignedTo()) ||
		                                                              (it.getClaimedTimeMillis() != null &&
		                                                               it.getClaimedTimeMillis() < staleBefore)))),
		                                                  it -> {
			                                                  it.setStatus(CartRequestStatus.CLAIMED.name());
			                                                  it.setAssignedTo(userId);
			                                                  it.setAssignedToName(userName);
			                                                  it.setClaimedTimeMillis(now);
			                                                  it.setUpdateBy(userId);
			                                                  it.setUpdateTimeMillis(now);
		                                                  });
		// The row is reloaded only to explain the refusal: it names the holder, or states the
		// finished status. A request outside the pool fails as not found here.
		if (!claimed) {
			// Say who holds it.
			final CartRequestEntity entity = loadVisible(id);
			if (CartRequestStatus.CLAIMED.name().equals(entity.getStatus()))
				throw new UserInputException("Already claimed by " + StringUtils.defaultIfBlank(entity.getAssignedToName(),
				                                                                                "another pharmacist") + ".");
			throw new UserInputException("This request is already " + entity.getStatus() + ".");
		}
		// Details are rebuilt from storage so they show the new claim.
		return getDetails(id);
	}
	/**
	 * Returns a held claim to PENDING and clears holder, name and claim time. The visibility load
	 * runs first, so an unknown or foreign id fails as not found before the holder check. isHeldBy
	 * ignores claim age, so a holder can still release a stale claim that nobody has taken over.
	 */
	public void release(final String id) throws UserInputException, ForbiddenAccessException {
		requirePharmacistPool();
		loadVisible(id);
		final String userId = getUserId();
		final long now = System.currentTimeMillis();
		final boolean released = cartRequestUpdater.update(id, it -> isHeldBy(it, userId),
		                                                   it -> {
			                                                   it.setStatus(CartRequestStatus.PENDING.name());
			                                                   it.setAssignedTo(null);
			                                                   it.setAssignedToName(null);
			                                                   it.setClaimedTimeMillis(null);
			                                                   it.setUpdateBy(userId);
			                                                   it.setUpdateTimeMillis(now);
		                                                   });
		// Only the holder may release.
		if (!released) throw new UserInputException("You do not hold a claim on this request.");
	}
	/**
	 * Starts reading the prescription again for a request the caller holds. This is allowed when
	 * extraction FAILED, or when it is still PENDING after timeout plus margin; a DONE read or a
	 * recent start is refused.
	 */
	public void retryExtraction(final String id) throws UserInputException, ForbiddenAccessException {
		loadOwnedClaim(id);
		final long now = System.currentTimeMillis();
		// Records the status seen inside the condition so the refusal message can tell a finished
		// read from one in progress. A lambda may only use effectively final locals, hence the
		// one-element array.
		final String[] seen = new String[1];
		final boolean reset = cartRequestUpdater.update(id, it -> {
			seen[0] = it.getExtractionStatus();
			return isExtractionRetryable(it, now);
		}, it -> {
			it.setExtractionStatus(CartExtractionStatus.PENDING.name());
			it.setExtractionResponse(null);
			it.setExtractionError(null);
			it.setExtractionStartedTimeMillis(now);
		});
		if (!reset) throw new UserInputException(CartExtractionStatus.DONE.name().equals(seen[0]) ?
		                                         "This prescription has already been read." :
		                                         "This prescription is still being read; retry if it fails.");
		// Extraction is started only after the reset is stored; a refused retry never reaches this
		// call.
		cartExtractionComponent.extract(id);
	}
	/**
	 * Autocompletes medicines from the vendor's catalogue for a request the caller holds, passing
	 * the order id and pincode along with the text.
	 */
	public List<MedicineAutoSuggest> searchMedicine(final String id, final String searchText, final Integer count)
			throws UserInputException, ForbiddenAccessException {
		final CartRequestEntity entity = loadOwnedClaim(id);
		// Blank text returns an empty list before any vendor lookup.
		if (StringUtils.isBlank(searchText)) return Collections.emptyList();
		final VendorMedicineSearchEndpointConfig config;
		try {
			// A vendor missing from the cache is reported as a user error instead of a not-found
			// error.
			config = onerxCacheManager.getVendor(entity.getVendorId()).getVendorMedicineSearchEndpointConfig();
		} catch (final ResourceNotFoundException e) {
			throw new UserInputException("Vendor " + entity.getVendorId() + " not found.");
		}
		if (config == null || StringUtils.isBlank(config.getEndPoint()))
			throw new UserInputException("Vendor " + entity.getVendorId() + " has no medicine search configured.");
		// The count defaults to 20 and is clamped to 1..50, so 0 becomes 1 and 80 becomes 50.
		final int size = count == null ? DEFAULT_SEARCH_COUNT : Math.min(Math.max(count, 1), 50);
		return vendorCdssSearchRepository.getVendorMedicineAutoSuggest(config, searchText.trim(), entity.getPharmacyOrderId(), size, entity.getPincode());
	}
	/**
	 * Completes a held request as CART_CREATED, sends the cart to the vendor's webhook, and
	 * returns fresh details.
	 */
	public CartRequestDetails submitCart(final String id, final List<CartItem> requestItems)
			throws UserInputException, ForbiddenAccessException {
		final CartRequestEntity entity = loadOwnedClaim(id);
		final List<CartRequestItemEntity> items = validateItems(id, requestItems);
		// Rx medicines left out of the cart are sent as unavailable lines.
		items.addAll(notInCart(entity, items));
		final String userId = getUserId();
		final long now = System.currentTimeMillis();
		// The items are saved from inside the conditional update, so saving is tied to the same
		// holder check as the status change. If another pharmacist has taken the claim, the update
		// reports false and the caller gets the error below.
		final boolean completed = complete(id, userId, CartRequestStatus.CART_CREATED, null, null, now,
		                                   () -> cartRequestItemRepository.saveAll(items));
		if (!completed) throw new UserInputException("You no longer hold the claim on this request.");
		// The payload uses the entity loaded before the update, whose holder name is the caller's,
		// and the full item list including the added unavailable lines.
		cartWebhookComponent.send(entity.getVendorId(), createdPayload(entity, items, now));
		log.info("Cart created for request {} by {}", id, userId);
		return getDetails(id);
	}
	/**
	 * Completes a held request as REJECTED with a reason from CartRejectionReason and an optional
	 * comment, then notifies the vendor.
	 */
	public CartRequestDetails reject(final String id, final String reason, final String comment)
			throws UserInputException, ForbiddenAccessException {
		final CartRequestEntity entity = loadOwnedClaim(id);
		final CartRejectionReason rejectionReason;
		try {
			// Blank, unknown or differently cased reasons fail valueOf and are reported together
			// with the allowed values.
			rejectionReason = CartRejectionReason.valueOf(StringUtils.trimToEmpty(reason));
		} catch (final IllegalArgumentException e) {
			throw new UserInputException("reason must be one of " + java.util.Arrays.toString(CartRejectionReason.values()));
		}
		// The comment is trimmed first and a blank one becomes null; the 1000 character limit
		// applies to the trimmed text.
		final String cleanComment = StringUtils.trimToNull(comment);
		if (cleanComment != null && cleanComment.length() > MAX_COMMENT_LENGTH)
			throw new UserInputException("comment can be at most " + MAX_COMMENT_LENGTH + " characters.");
		final String userId = getUserId();
		final long now = System.currentTimeMillis();
		// A rejection writes no items, so the extra step is an empty runnable.
		final boolean completed = complete(id, userId, CartRequestStatus.REJECTED, rejectionReason.name(), cleanComment, now, () -> {});
		if (!completed) throw new UserInputException("You no longer hold the claim on this request.");
		cartWebhookComponent.send(entity.getVendorId(), rejectedPayload(entity, rejectionReason.name(), cleanComment, now));
		log.info("Cart request {} rejected ({}) by {}", id, rejectionReason, userId);
		return getDetails(id);
	}
	/**
	 * Sends the webhook again, rebuilt from stored state: items reloaded in id order, or the
	 * stored reason and comment, with the stored completion time. Only CART_CREATED and REJECTED
	 * requests have a payload; any other status is refused before the endpoint check.
	 */
	public void resendWebhook(final String id) throws UserInputException, ForbiddenAccessException {
		final CartRequestEntity entity = loadVisible(id);
		final CartWebhookPayload payload;
		if (CartRequestStatus.CART_CREATED.name().equals(entity.getStatus()))
			payload = createdPayload(entity, cartRequestItemRepository.findByCartRequestIdOrderByIdAsc(id),
			                         entity.getCompletedTimeMillis());
		else if (CartRequestStatus.REJECTED.name().equals(entity.getStatus()))
			payload = rejectedPayload(entity, entity.getRejectionReason(), entity.getRejectionComment(),
			                          entity.getCompletedTimeMillis());
		else
			throw new UserInputException("Only a request with a cart created or rejected has a webhook to resend.");
		// Fail fast
		if (cartWebhookComponent.endpointFor(entity.getVendorId()) == null)
			throw new UserInputException("Vendor " + entity.getVendorId() + " has no update-cart webhook endpoint configured.");
		log.info("Resending {} for cart request {} by {}", payload.getEvent(), id, getUserId());
		cartWebhookComponent.send(entity.getVendorId(), payload);
	}
	/**
	 * Splits the stored lines into available items and unavailable entries; an unavailable entry
	 * is named by its Rx name when present, otherwise by its catalogue name. Patient and doctor
	 * details come from the extraction JSON and are null when it is missing or unreadable.
	 */
	private CartWebhookPayload createdPayload(final CartRequestEntity entity, final List<CartRequestItemEntity> items,
	                                          final Long time) {
		final JsonNode extraction = readExtraction(entity);
		return CartWebhookPayload.builder()
		                         .event(WebhookEventEnum.CART_CREATED.name())
		                         .pharmacyOrderId(entity.getPharmacyOrderId())
		                         .cartRequestId(entity.getId())
		                         .status(CartRequestStatus.CART_CREATED.name())
		                         .pharmacist(entity.getAssignedToName())
		                         .items(items.stream().filter(CartRequestItemEntity::isAvailable)
		                                     .map(this::toWebhookItem)
		                                     .collect(Collectors.toList()))
		                         .unavailableItems(items.stream().filter(it -> !it.isAvailable())
		                                                .map(it -> new CartWebhookPayload.UnavailableItem(StringUtils.defaultIfBlank(it.getExtractedName(),
		                                                                                                          it.getName()),
		                                                                               it.getUnavailableReason()))
		                                                .collect(Collectors.toList()))
		                         .patientDetails(patientDetails(extraction))
		                         .doctorDetails(doctorDetails(extraction))
		                         .timeMillis(time)
		                         .build();
	}
	/**
	 * The rejection payload carries the reason and comment but no items and no Rx details.
	 */
	private static CartWebhookPayload rejectedPayload(final CartRequestEntity entity, final String reason,
	                                                  final String comment, final Long time) {
		return CartWebhookPayload.builder()
		                         .event(WebhookEventEnum.CART_REJECTED.name())
		                         .pharmacyOrderId(entity.getPharmacyOrderId())
		                         .cartRequestId(entity.getId())
		                         .status(CartRequestStatus.REJECTED.name())
		                         .pharmacist(entity.getAssignedToName())
		                         .rejectionReason(reason)
		                         .comment(comment)
		                         .timeMillis(time)
		                         .build();
	}
	/**
	 * Converts the configured minutes to milliseconds; 5 gives 300000.
	 */
	public long claimTimeoutMillis() { return TimeUnit.MINUTES.toMillis(claimTimeoutMinutes); }
	/**
	 * Checks a create request and returns its prescription links trimmed, deduplicated and in
	 * first-seen order. The checks run in sequence, so the first failing rule is the one reported.
	 */
	private List<String> validateCreateCart(final CreateCartOrderRequest request, final String vendorId) throws UserInputException {
		if (request == null) throw new UserInputException("Request body is required.");
		// The request is stored under the caller's vendor id, so ROOT and a blank id are refused.
		if (StringUtils.isBlank(vendorId) || "ROOT".equals(vendorId))
			throw new UserInputException("create-cart must be called with a vendor's credentials.");
		if (StringUtils.isBlank(request.getPharmacyOrderId()))
			throw new UserInputException("pharmacyOrderId is required.");
		if (request.getPharmacyOrderId().trim().length() > 255)
			throw new UserInputException("pharmacyOrderId can be at most 255 characters.");
		// Blank links are skipped and repeats collapse before the count check, so six links with
		// one duplicate pass as five. The scheme check ignores case.
		final Set<String> urls = new LinkedHashSet<>();
		if (request.getDocumentLinks() != null) {
			for (final String link : request.getDocumentLinks()) {
				final String url = StringUtils.trimToNull(link);
				if (url == null) continue;
				if (!StringUtils.startsWithIgnoreCase(url, "http://") && !StringUtils.startsWithIgnoreCase(url, "https://"))
					throw new UserInputException("documentLinks must be http(s) URLs: " + url);
				urls.add(url);
			}
		}
		if (urls.isEmpty()) throw new UserInputException("documentLinks must carry at least one prescription file URL.");
		if (urls.size() > MAX_RX_FILES) throw new UserInputException("At most " + MAX_RX_FILES + " prescription files are allowed.");
		// A blank pincode is allowed and stored as null; only a non-blank one must match the
		// pattern.
		final String pincode = StringUtils.trimToNull(request.getPincode());
		if (pincode != null && !PINCODE.matcher(pincode).matches())
			throw new UserInputException("pincode must be a 6-digit pincode.");
		if (CollectionUtils.isEmpty(request.getPatients())) throw new UserInputException("At least one patient is required.");
		// Every patient entry must be non-null and have a non-blank name.
		for (final Patient patient : request.getPatients()) {
			if (patient == null || StringUtils.isBlank(patient.getName()))
				throw new UserInputException("Every patient needs a name.");
		}
		// The cart is delivered through the vendor's webhook, so one must be configured.
		if (cartWebhookComponent.endpointFor(vendorId) == null) throw new UserInputException("No update cart webhook endpoint is " + "configured for this vendor, so the cart could not be " + "delivered. Please configure it before calling " + "create-cart.");
		return new ArrayList<>(urls);
	}
	/**
	 * Turns submitted lines into rows for request id. Null entries are skipped but still count
	 * toward the 100 line limit. A line is available unless available is explicitly false, so null
	 * counts as available.
	 */
	private List<CartRequestItemEntity> validateItems(final String id, final List<CartItem> items) throws UserInputException {
		if (CollectionUtils.isEmpty(items)) throw new UserInputException("The cart is empty.");
		if (items.size() > MAX_CART_ITEMS) throw new UserInputException("A cart can have at most " + MAX_CART_ITEMS + " lines.");
		final List<CartRequestItemEntity> out = new ArrayList<>();
		boolean anyAvailable = false;
		for (final CartItem item : items) {
			if (item == null) continue;
			final boolean available = !Boolean.FALSE.equals(item.getAvailable());
			final String name = StringUtils.trimToNull(item.getName());
			final String extractedName = StringUtils.trimToNull(item.getExtractedName());
			// Days, when given, must be within 0..3650 for available and unavailable lines alike.
			if (item.getDays() != null && (item.getDays() < 0 || item.getDays() > MAX_DAYS))
				throw new UserInputException("days must be between 0 and " + MAX_DAYS + ".");
			if (available) {
				// An available line needs both the catalogue id and the name.
				if (StringUtils.isBlank(item.getMedicineId()) || name == null) throw new UserInputException("Every cart line needs a medicine picked from the " + "vendor's catalogue.");
				// Quantity is checked only for available lines; unavailable lines are stored
				// without one.
				if (item.getQuantity() == null || item.getQuantity() <= 0) throw new UserInputException("Quantity for " + name + " must be more than 0.");
				anyAvailable = true;
			} else if (name == null && extractedName == null) {
				throw new UserInputException("An unavailable line needs the medicine name from the Rx.");
			}

			// Available lines keep catalogue id, name and quantity. Unavailable lines drop them
			// and keep only the Rx name, falling back to the typed name, so a line sent with only
			// name X is stored with extractedName X and no name. An unavailable line without a
			// reason gets NOT_AVAILABLE.
			out.add(CartRequestItemEntity.builder()
			                             .cartRequestId(id)
			                             .medicineId(available ? item.getMedicineId().trim() : null)
			                             .name(available ? name : null)
			                             .extractedName(available ? extractedName : StringUtils.defaultIfBlank(extractedName, name))
			                             .quantity(available ? item.getQuantity() : null)
			                             .dosage(StringUtils.trimToNull(item.getDosage()))
			                             .preference(StringUtils.trimToNull(item.getPreference()))
			                             .frequency(StringUtils.trimToNull(item.getFrequency()))
			                             .days(item.getDays())
			                             .instructions(StringUtils.trimToNull(item.getInstructions()))
			                             .available(available)
			                             .unavailableReason(available ? null : StringUtils.defaultIfBlank(StringUtils.trimToNull(item.getUnavailableReason()),
			                                                                                              NOT_AVAILABLE))
			                             .build());
		}
		// A cart with nothing available has to be rejected instead.
		if (!anyAvailable) {
			throw new UserInputException("The cart has no available medicine. Reject the " + "request as MEDICINES_NOT_AVAILABLE if nothing can " + "be supplied.");
		}
		return out;
	}
	/**
	 * The caller counts as a pharmacist when the role id is 11.
	 */
	private boolean isPharmacist() { return "11".equals(getRoleId()); }
	/**
	 * The pharmacist's pool is the account's vendor id; a blank one is refused.
	 */
	private String requirePool() throws ForbiddenAccessException {
		final String pool = getVendorId();
		if (StringUtils.isBlank(pool)) throw new ForbiddenAccessException("Your account is not attached to a pharmacist pool.");
		return pool;
	}
	private String requirePharmacistPool() throws ForbiddenAccessException {
		if (!isPharmacist()) throw new ForbiddenAccessException("Only a pharmacist can work on cart requests.");
		return requirePool();
	}
	/**
	 * Non-pharmacists are scoped to their own vendor. Only ROOT may choose a vendor, and a blank
	 * choice means all vendors.
	 */
	private String viewerVendorScope(final String requestedVendorId) throws ForbiddenAccessException {
		final String own = getVendorId();
		if ("ROOT".equals(own)) return StringUtils.trimToNull(requestedVendorId);
		if (StringUtils.isBlank(own)) throw new ForbiddenAccessException("Your account is not attached to a vendor.");
		return own;
	}
	/**
	 * Finds a request by trimmed id and checks it against the caller: pharmacists by pool, ROOT
	 * always, and others by vendor.
	 */
	private CartRequestEntity loadVisible(final String id) throws UserInputException, ForbiddenAccessException {
		final CartRequestEntity entity = cartRequestRepository.findById(StringUtils.trimToEmpty(id))
		                                                      .orElseThrow(() -> new ResourceNotFoundException("Cart request " + id + " not found."));
		final boolean visible = isPharmacist() ? entity.getPoolId().equals(requirePool())
		                                       : "ROOT".equals(getVendorId()) || entity.getVendorId().equals(getVendorId());
		if (!visible) throw new ResourceNotFoundException("Cart request " + id + " not found."); // same as missing, so existence is not leaked
		return entity;
	}
	/**
	 * Requires a pharmacist who can see the request and is its recorded holder. Claim age is not
	 * checked, so a stale claim still counts until someone else takes it.
	 */
	private CartRequestEntity loadOwnedClaim(final String id) throws UserInputException, ForbiddenAccessException {
		requirePharmacistPool();
		final CartRequestEntity entity = loadVisible(id);
		if (!CartRequestStatus.CLAIMED.name().equals(entity.getStatus()) || !getUserId().equals(entity.getAssignedTo()))
			throw new UserInputException("Claim this request before working on it.");
		return entity;
	}
	/**
	 * Lets the read paths serve a caller who has no user id.
	 */
	private String currentUserIdOrNull() {
		try {
			return getUserId();
		} catch (final ForbiddenAccessException e) {
			return null;
		}
	}
	/**
	 * Shared completion for submit and reject. It applies only while the caller holds the claim,
	 * sets status, reason, comment and completion time, and then runs the extra step inside the
	 * same mutation. Submit passes a null reason and comment, so both fields stay empty on a
	 * created cart.
	 */
	private boolean complete(final String id, final String userId, final CartRequestStatus status, final String reason,
	                         final String comment, final long now, final Runnable alsoInTransaction) {
		return cartRequestUpdater.update(id, it -> isHeldBy(it, userId), it -> {
			it.setStatus(status.name());
			it.setRejectionReason(reason);
			it.setRejectionComment(comment);
			it.setCompletedTimeMillis(now);
			it.setUpdateBy(userId);
			it.setUpdateTimeMillis(now);
			alsoInTransaction.run();
		});
	}
	/**
	 * FAILED is always retryable. PENDING is retryable only without a start time or once older
	 * than timeout plus margin; DONE and any other status are not. Example with 180 s: a read
	 * started 250 s ago is past the 240 s limit and can be retried, while one started 200 s ago
	 * cannot.
	 */
	private boolean isExtractionRetryable(final CartRequestEntity entity, final long now) {
		if (CartExtractionStatus.FAILED.name().equals(entity.getExtractionStatus())) return true;
		if (!CartExtractionStatus.PENDING.name().equals(entity.getExtractionStatus())) return false;
		final Long started = entity.getExtractionStartedTimeMillis();
		final long maxRunMillis = TimeUnit.SECONDS.toMillis(extractTimeoutSeconds + LOST_EXTRACTION_MARGIN_SECONDS);
		return started == null || started < now - maxRunMillis;
	}
	/**
	 * Checks stored status and holder only, not claim age; a null user never holds a claim.
	 */
	private static boolean isHeldBy(final CartRequestEntity entity, final String userId) {
		return CartRequestStatus.CLAIMED.name().equals(entity.getStatus()) && userId != null &&
		       userId.equals(entity.getAssignedTo());
	}
	/**
	 * Cutoff time: a claim stamped before it is stale.
	 */
	private long staleBefore() {
		return System.currentTimeMillis() - claimTimeoutMillis();
	}
	private static boolean isKnownStatus(final String status) {
		for (final CartRequestStatus s : CartRequestStatus.values()) {
			if (s.name().equals(status)) return true;
		}
		return false;
	}
	// Extracted Rx medicines not covered by any cart line, as unavailable lines.
	private List<CartRequestItemEntity> notInCart(final CartRequestEntity entity, final List<CartRequestItemEntity> items) {
		// Names on submitted lines are trimmed and lower-cased for matching. Adding each Rx name
		// to the same set also drops repeated Rx names. Example: the Rx gives Paracetamol 500 mg
		// Tablet and a line has extractedName paracetamol 500 mg tablet, so no extra line is added
		// for it.
		final Set<String> handled = items.stream().map(CartRequestItemEntity::getExtractedName).filter(StringUtils::isNotBlank)
		                                 .map(it -> it.trim().toLowerCase()).collect(Collectors.toSet());
		final List<CartRequestItemEntity> out = new ArrayList<>();
		for (final String name : extractedNames(entity)) {
			if (!handled.add(name.toLowerCase())) continue;
			out.add(CartRequestItemEntity.builder()
			                             .cartRequestId(entity.getId())
			                             .extractedName(name)
			                             .available(false)
			                             .unavailableReason(NOT_ADDED)
			                             .build());
		}
		return out;
	}
	/**
	 * Builds one name per extracted medicine from name, strength and form, joined by spaces with
	 * missing or blank parts left out. A missing medicines array yields no names; unreadable JSON
	 * is logged and the names gathered so far are returned.
	 */
	private List<String> extractedNames(final CartRequestEntity entity) {
		if (StringUtils.isBlank(entity.getExtractionResponse())) return Collections.emptyList();
		final List<String> names = new ArrayList<>();
		try {
			for (final JsonNode medicine : objectMapper.readTree(entity.getExtractionResponse()).path("medicines")) {
				final String name = Arrays.asList("name", "strength", "form").stream()
				                          .map(field -> StringUtils.trimToNull(medicine.path(field).asText(null)))
				                          .filter(StringUtils::isNotBlank).collect(Collectors.joining(" "));
				if (StringUtils.isNotBlank(name)) names.add(name);
			}
		} catch (final Exception e) {
			log.error("Unreadable extraction on cart request {}", entity.getId(), e);
		}
		return names;
	}
	/**
	 * Returns the parsed extraction, or null when it is blank or unreadable, so the payload
	 * builders leave out Rx details.
	 */
	private JsonNode readExtraction(final CartRequestEntity entity) {
		if (StringUtils.isBlank(entity.getExtractionResponse())) return null;
		try {
			return objectMapper.readTree(entity.getExtractionResponse());
		} catch (final Exception e) {
			log.error("Unreadable extraction on cart request {}", entity.getId(), e);
			return null;
		}
	}
	/**
	 * Returns null instead of an empty record when nothing was found; the built record is compared
	 * with a no-argument instance.
	 */
	private static RxPatientDetails patientDetails(final JsonNode extraction) {
		if (extraction == null) return null;
		final RxPatientDetails patient = RxPatientDetails.builder()
		                                          .name(text(extraction, "patient_name"))
		                                          .age(text(extraction, "patient_age"))
		                                          .gender(text(extraction, "patient_gender"))
		                                          .build();
		return patient.equals(new RxPatientDetails()) ? null : patient;
	}
	private static RxDoctorDetails doctorDetails(final JsonNode extraction) {
		if (extraction == null) return null;
		final RxDoctorDetails doctor = RxDoctorDetails.builder()
		                                          .name(text(extraction, "doctor_name"))
		                                          .registrationNumber(text(extraction, "doctor_registration_number"))
		                                          .qualification(text(extraction, "doctor_qualification"))
		                                          .address(text(extraction, "doctor_address"))
		                                          .phone(text(extraction, "doctor_phone"))
		                                          .build();
		// Same empty check as the patient record, applied to the five doctor fields.
		return doctor.equals(new RxDoctorDetails()) ? null : doctor;
	}
	/**
	 * Absent fields and JSON null give null, and so do strings that are blank after trimming.
	 */
	private static String text(final JsonNode node, final String field) {
		final JsonNode value = node.get(field);
		return value == null || value.isNull() ? null : StringUtils.trimToNull(value.asText());
	}
	/**
	 * Serves both new and existing requests, so a repeat create reports the request's current
	 * status.
	 */
	private CreateCartResponse toCreateResponse(final CartRequestEntity entity) {
		return CreateCartResponse.builder()
		                         .pharmacyOrderId(entity.getPharmacyOrderId())
		                         .cartRequestId(entity.getId())
		                         .status(entity.getStatus())
		                         .build();
	}
	/**
	 * A claim with no time, or one stamped before the cutoff, is shown as PENDING; the stored
	 * status is not changed.
	 */
	private String effectiveStatus(final CartRequestEntity entity, final long staleBefore) {
		if (CartRequestStatus.CLAIMED.name().equals(entity.getStatus())
		    && (entity.getClaimedTimeMillis() == null || entity.getClaimedTimeMillis() < staleBefore))
			return CartRequestStatus.PENDING.name();
		return entity.getStatus();
	}
	/**
	 * The holder name is shown for a live claim and for finished requests, and hidden while
	 * pending, including on a stale claim.
	 */
	private CartRequestSummary toSummary(final CartRequestEntity entity, final String me, final long staleBefore,
	                                     final Map<String, String> vendorNames) {
		final String status = effectiveStatus(entity, staleBefore);
		final boolean claimed = CartRequestStatus.CLAIMED.name().equals(status);
		return CartRequestSummary.builder()
		                         .id(entity.getId())
		                         .vendorId(entity.getVendorId())
		                         .vendorName(vendorNames.computeIfAbsent(entity.getVendorId(), vendorName()))
		                         .pharmacyOrderId(entity.getPharmacyOrderId())
		                         .patientName(firstPatientName(entity))
		                         .pincode(entity.getPincode())
		                         .status(status)
		                         .extractionStatus(entity.getExtractionStatus())
		                         .assignedToName(claimed || !CartRequestStatus.PENDING.name().equals(status) ? entity.getAssignedToName() : null)
		                         .claimedByMe(claimed && me != null && me.equals(entity.getAssignedTo()))
		                         .createTimeMillis(entity.getCreateTimeMillis())
		                         .completedTimeMillis(entity.getCompletedTimeMillis())
		                         .build();
	}
	/**
	 * Any lookup failure falls back to the vendor id, so a single vendor that cannot be looked up
	 * does not fail the listing.
	 */
	private Function<String, String> vendorName() {
		return vendorId -> {
			try {
				return onerxCacheManager.getVendor(vendorId).getName();
			} catch (final Exception e) {
				return vendorId;
			}
		};
	}
	/**
	 * The first patient's name for the list view, or null when no patient can be read.
	 */
	private String firstPatientName(final CartRequestEntity entity) {
		final List<Patient> patients = readPatients(entity);
		return patients.isEmpty() ? null : patients.get(0).getName();
	}
	/**
	 * Blank or unreadable patient JSON yields an empty list; read failures are logged.
	 */
	private List<Patient> readPatients(final CartRequestEntity entity) {
		try {
			return StringUtils.isBlank(entity.getPatients()) ? Collections.emptyList()
			                                                 : objectMapper.readValue(entity.getPatients(),
			                                                                          new TypeReference<List<Patient>>() {});
		} catch (final Exception e) {
			log.error("Unreadable patients on cart request {}", entity.getId(), e);
			return Collections.emptyList();
		}
	}
	/**
	 * Builds the full view with flags for the current caller; a fresh name cache is enough since
	 * only one summary is built.
	 */
	private CartRequestDetails toDetails(final CartRequestEntity entity) {
		final String me = currentUserIdOrNull();
		final CartRequestSummary summary = toSummary(entity, me, staleBefore(), new HashMap<>());
		List<String> rxUrls = Collections.emptyList();
		Customer customer = null;
		JsonNode extraction = null;
		// The three reads share one try, so a failure on the links also leaves customer and
		// extraction unset, and the view is returned with whatever was read.
		try {
			rxUrls = objectMapper.readValue(entity.getRxUrls(), new TypeReference<List<String>>() {});
			if (StringUtils.isNotBlank(entity.getCustomer())) customer = objectMapper.readValue(entity.getCustomer(), Customer.class);
			if (StringUtils.isNotBlank(entity.getExtractionResponse())) extraction = objectMapper.readTree(entity.getExtractionResponse());
		} catch (final Exception e) {
			log.error("Unreadable JSON on cart request {}", entity.getId(), e);
		}
		// canResendWebhook needs role 1 and a finished request. canRetryExtraction needs a
		// pharmacist holding the claim and a retryable extraction. canProcess applies the same
		// test as loadOwnedClaim. Rx validity comes from a vendor property with
		// defaultRxValidityMonths as the fallback.
		return CartRequestDetails.builder()
		                         .summary(summary)
		                         .rxUrls(rxUrls)
		                         .customer(customer)
		                         .patients(readPatients(entity))
		                         .extraction(extraction)
		                         .extractionError(entity.getExtractionError())
		                         .canResendWebhook("1".equals(getRoleId())
		                                           && (CartRequestStatus.CART_CREATED.name()
		                                                                             .equals(entity.getStatus()) ||
		                                               CartRequestStatus.REJECTED.name()
		                                                                         .equals(entity.getStatus())))
		                         .canRetryExtraction(isPharmacist() && me != null && isHeldBy(entity, me)
		                                             && isExtractionRetryable(entity, System.currentTimeMillis()))
		                         .rxValidityMonths(commonUtilityComponent.getVendorIntegerPropertyOrDefault(entity.getVendorId(),
		                                                                                                    "@_@rx.validity.months",
		                                                                                                    defaultRxValidityMonths))
		                         .items(cartRequestItemRepository.findByCartRequestIdOrderByIdAsc(entity.getId()).stream()
		                                                         .map(this::toItem).collect(Collectors.toList()))
		                         .rejectionReason(entity.getRejectionReason())
		                         .rejectionComment(entity.getRejectionComment())
		                         .canProcess(isPharmacist() && CartRequestStatus.CLAIMED.name()
		                                                                                       .equals(entity.getStatus()) &&
		                                        me != null && me.equals(entity.getAssignedTo()))
		                         .claimTimeoutMillis(claimTimeoutMillis())
		                         .build();
	}
	/**
	 * Full copy of a stored line for the details view, including the Rx name and the unavailable
	 * reason.
	 */
	private CartItem toItem(final CartRequestItemEntity it) {
		return CartItem.builder()
		               .medicineId(it.getMedicineId())
		               .name(it.getName())
		               .extractedName(it.getExtractedName())
		               .quantity(it.getQuantity())
		               .dosage(it.getDosage())
		               .preference(it.getPreference())
		               .frequency(it.getFrequency())
		               .days(it.getDays())
		               .instructions(it.getInstructions())
		               .available(it.isAvailable())
		               .unavailableReason(it.getUnavailableReason())
		               .build();
	}
	/**
	 * Webhook form of an available line: the Rx name and unavailable reason are left out, and
	 * available is left null.
	 */
	private CartItem toWebhookItem(final CartRequestItemEntity it) {
		return CartItem.builder()
		               .medicineId(it.getMedicineId())
		               .name(it.getName())
		               .quantity(it.getQuantity())
		               .dosage(it.getDosage())
		               .preference(it.getPreference())
		               .frequency(it.getFrequency())
		               .days(it.getDays())
		               .instructions(it.getInstructions())
		               .available(null) // every webhook row is available
		               .build();
	}
}
