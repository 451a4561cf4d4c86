package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.auth.component.UserResolver;
import com.cyralor.onerx.auth.model.AuthenticatedUser;
import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.order.Customer;
import com.cyralor.onerx.model.order.OrderRequest;
import com.cyralor.onerx.model.order.OrderResponseEntity;
import com.cyralor.onerx.model.order.Patient;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationTypeEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistPricingEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistQrCodeEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistSpecializationEntity;
import com.cyralor.onerx.service.chemist.model.ConsultationCreateRequest;
import com.cyralor.onerx.service.chemist.model.ConsultationDetails;
import com.cyralor.onerx.service.chemist.model.ConsultationSummary;
import com.cyralor.onerx.service.chemist.model.CustomerQrValidateResponse;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistWalletTransactionRepository;
import com.cyralor.onerx.service.component.OrderComponent;
import com.cyralor.onerx.service.entity.DoctorEntity;
import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.fitness.component.FitnessRosterComponent;
import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentEntity;
import com.cyralor.onerx.service.fitness.model.FitnessPrefillResponse;
import com.cyralor.onerx.service.fitness.repository.FitnessAssessmentRepository;
import com.cyralor.onerx.service.interceptors.AuthInterceptor;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.repository.PrescriptionRepository;
import com.cyralor.onerx.service.repository.notification.Msg91Repository;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.persistence.criteria.Predicate;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Consultation lifecycle — QR validation, consultation creation (fee
 * calculated server-side from the configured pricing table), wallet debit +
 * order/prescription creation, and status.
 */
@Component("chemistConsultationComponent")
public class ChemistConsultationComponent {

	private static final Logger log = LogManager.getLogger(ChemistConsultationComponent.class);
	public static final String BEAN_NAME = "chemistConsultationComponent";

	@Resource(name = "chemistConsultationRepository")
	private ChemistConsultationRepository consultationRepository;

	@Resource(name = "chemistComponent")
	private ChemistComponent chemistComponent;

	@Resource(name = "fitnessRosterComponent")
	private FitnessRosterComponent fitnessRosterComponent;

	@Resource(name = "fitnessAssessmentRepository")
	private FitnessAssessmentRepository fitnessAssessmentRepository;

	@Resource(name = "chemistQrCodeComponent")
	private ChemistQrCodeComponent qrCodeComponent;

	@Resource(name = "chemistMasterComponent")
	private ChemistMasterComponent masterComponent;

	@Resource(name = "chemistPricingComponent")
	private ChemistPricingComponent pricingComponent;

	@Resource(name = "chemistWalletComponent")
	private ChemistWalletComponent walletComponent;

	@Resource(name = "chemistOtpComponent")
	private ChemistOtpComponent otpComponent;

	@Resource(name = "chemistDeviceOperatorComponent")
	private ChemistDeviceOperatorComponent deviceOperatorComponent;

	@Resource(name = "chemistAttachmentComponent")
	private ChemistAttachmentComponent attachmentComponent;

	@Resource(name = "chemistScanSessionComponent")
	private ChemistScanSessionComponent scanSessionComponent;

	@Resource(name = "orderComponent")
	private OrderComponent orderComponent;

	@Resource(name = "prescriptionRepository")
	private PrescriptionRepository prescriptionRepository;

	@Resource(name = "doctorRepository")
	private DoctorRepository doctorRepository;

	@Resource(name = "chemistWalletTransactionRepository")
	private ChemistWalletTransactionRepository walletTransactionRepository;

	@Resource(name = "msg91Repository")
	private Msg91Repository msg91Repository;

	@Resource
	private UserResolver userResolver;

	@Resource(name = "chemistPoolVendorComponent")
	private ChemistPoolVendorComponent poolVendorComponent;

	@Resource(name = "chemistOrderCreatedWebhookComponent")
	private ChemistOrderCreatedWebhookComponent orderCreatedWebhookComponent;

	@Value("${onerx.basepath}")
	private String onerxBasePath;

	/** A pending VC is routed to a device only within this window of creation time. */
	private static final long DEVICE_DELIVERY_WINDOW_MILLIS = 5 * 60 * 1000L;

	/** Step 1 — resolve + validate the scanned QR code. */
	public CustomerQrValidateResponse validateQr(final String token) {
		// A missing or inactive QR token, a chemist that is not ACTIVE, or a chemist lookup that
		// throws UserInputException all produce the same bare valid=false response.
		ChemistQrCodeEntity qr = qrCodeComponent.findActiveByToken(token);
		if (qr == null) {
			return CustomerQrValidateResponse.builder().valid(false).build();
		}
		try {
			ChemistEntity chemist = chemistComponent.getRequired(qr.getChemistId());
			if (!"ACTIVE".equals(chemist.getStatus())) {
				return CustomerQrValidateResponse.builder().valid(false).build();
			}
			return CustomerQrValidateResponse.builder()
					.valid(true).chemistId(chemist.getId()).chemistName(chemist.getName())
					.city(chemist.getCity()).state(chemist.getState())
					.otpRecipientMode(chemist.getOtpRecipientMode())
					.consultationFlow(chemist.getConsultationFlow())
					.showFee(!chemist.isRouteToParentVendor())
					.build();
		} catch (UserInputException e) {
			return CustomerQrValidateResponse.builder().valid(false).build();
		}
	}

	/**
	 * Step 2..n — create a consultation, debit wallet, create order+prescription.
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public ConsultationDetails createConsultation(final ConsultationCreateRequest req, final String scanToken)
			throws UserInputException, SystemException, ForbiddenAccessException {
		// The chemist id comes from the OTP session bound to this OTP token, QR token and mobile,
		// never from a request field.
		String chemistId = otpComponent.getSessionChemistId(
				req.getOtpToken(), req.getQrToken(), req.getPatientMobile());
		// The OTP token is consumed before any pricing or wallet work.
		otpComponent.consumeOtpToken(req.getOtpToken(), req.getQrToken(), req.getPatientMobile());

		ChemistEntity chemist = chemistComponent.getRequired(chemistId);
		if (!"ACTIVE".equals(chemist.getStatus())) {
			throw new UserInputException("Chemist is not active");
		}

		ChemistSpecializationEntity spec = masterComponent.getSpecializationRequired(req.getSpecializationId());
		ChemistConsultationTypeEntity type = masterComponent.getConsultationTypeRequired(req.getConsultationTypeId());

		// ── links must be from this upload session ──
		attachmentComponent.validateDocumentLinks(req.getUploadSessionId(), req.getDocumentLinks());

		// ── Server-side fee calculation ──
		ChemistPricingEntity pricing = pricingComponent.lookupPricing(chemist.getId(), spec.getId(), type.getId());
		BigDecimal price = pricing.getPrice();
		// Parent-vendor-routed chemists get a zero wallet charge, but the configured price is
		// still recorded as the patient amount.
		BigDecimal walletCharge = chemist.isRouteToParentVendor()
				? BigDecimal.ZERO
				: ChemistPricingEntity.effectiveWalletCharge(pricing); // parent-vendor-routed chemists are not charged

		// Reuse the scan id as consultation id unless it is already taken.
		String consultationId = resolveConsultationId(scanToken, chemist.getId());

		// Run the normal order services under a synthetic client context scoped
		// to the chemist's pool vendor; the previous context is restored after.
		AuthenticatedUser previousAuthCtx = AuthInterceptor.getUserContext();
		AuthenticatedUser syntheticCtx = AuthenticatedUser.builder()
				.vendorId(poolVendorComponent.forChemist(chemist, req.getWorkState()))
				.userId("chemist-customer-flow")
				.roleName("ONE_RX_CLIENT")
				.build();
		AuthInterceptor.setUserContext(syntheticCtx);
		userResolver.setUser(null, null, syntheticCtx);
		try {
		// ── Wallet debit ──
		Long txnId = null;
		// Only a positive charge debits the wallet. With a zero charge txnId stays null and
		// amountDeducted is zero, so a later cancel issues no refund.
		if (walletCharge.signum() > 0) {
			txnId = walletComponent.debit(chemist.getId(), walletCharge, consultationId,
					"Consultation debit: " + spec.getName() + " / " + type.getCode());
		}

		long now = System.currentTimeMillis();
		ChemistConsultationEntity consultation = ChemistConsultationEntity.builder()
				.id(consultationId)
				.chemistId(chemist.getId())
				.patientName(req.getPatientName())
				.patientAge(req.getPatientAge())
				.patientGender(req.getPatientGender())
				.patientMobile(req.getPatientMobile())
				.specializationId(spec.getId())
				.consultationTypeId(type.getId())
				.chiefComplaints(StringUtils.trimToNull(req.getChiefComplaints()))
				.deviceId(StringUtils.trimToNull(req.getDeviceId()))
				.operatorPhone(deviceOperatorComponent.getOperatorMobile(req.getDeviceId()))
				.pharmacyOrderId(consultationId)
				.status("INITIATED")
				.walletTransactionId(txnId)
				.amountDeducted(walletCharge)
				.patientAmount(price)
				.createTimeMillis(now)
				.build();
		// The first save records INITIATED before the order exists. Because the method rolls back
		// on any Exception, a failure in order creation undoes this row within the transaction.
		consultationRepository.save(consultation);

		// ── Create order + prescription through the normal entry point ──
		OrderRequest orderRequest = OrderRequest.builder()
				.pharmacyOrderId(consultationId)
				.pharmacyId(chemist.getId())
				.customerDisplayName(chemist.getName())
				.orderTimeMillis(now)
				.type(type.getCode())
				.customer(Customer.builder().name(req.getPatientName()).phone(req.getPatientMobile()).build())
				.patients(new ArrayList<>(Collections.singletonList(Patient.builder()
						.name(req.getPatientName())
						.phone(req.getPatientMobile())
						.age(req.getPatientAge())
						.gender(StringUtils.defaultIfBlank(req.getPatientGender(), "UNSPECIFIED"))
						.complains(buildComplaints(req.getChiefComplaints()))
						.build())))
				.medicines(new ArrayList<>())
				.documentLinks(req.getDocumentLinks() == null ? new ArrayList<>() : new ArrayList<>(req.getDocumentLinks()))
				.build();

		OrderResponseEntity orderResp = orderComponent.saveOrderAndCreatePrescription(orderRequest);
		consultation.setOrderId(orderResp.getPharmacyOrderId());
		consultation.setPrescriptionId(orderResp.getMyrxPrescriptionReferenceId());
		consultation.setVideoConsultationUrl(orderResp.getConsultationUrl());
		// ORDER_CREATED plus a non-blank video URL is what makes the row claimable by a device.
		consultation.setStatus("ORDER_CREATED");
		consultation.setUpdateTimeMillis(System.currentTimeMillis());
		consultationRepository.save(consultation);

		// Parent-vendor-routed chemists: notify the parent vendor of the new
		// order once the transaction has committed.
		if (chemist.isRouteToParentVendor()) {
			// The vendor id passed here is the pool vendor from the synthetic context, the same
			// vendor the order was created under.
			orderCreatedWebhookComponent.sendAfterCommit(syntheticCtx.getVendorId(),
					orderResp.getMyrxPrescriptionReferenceId(), orderResp.getPharmacyOrderId());
		}

		// When the call does not run on the chemist's device, send the VC link
		// to the patient on WhatsApp. A failed send must not break consultation
		// creation.
		if (!chemist.isConsultationOnChemistDevice() && isVideoConsultationType(type.getCode())
				&& StringUtils.isNotBlank(orderResp.getMyrxPrescriptionReferenceId()) && StringUtils.isNotBlank(req.getPatientMobile())) {
			// Every exception from the WhatsApp send is caught and logged. Otherwise it would roll
			// back the consultation, the debit and the order.
			try {
				String url = OneRxUtil.getOnerxVcUrlFromRxId(onerxBasePath, orderResp.getMyrxPrescriptionReferenceId());
				msg91Repository.sendWhatsappToPatientForVideoConsultation(req.getPatientName(), url, req.getPatientMobile(), 60);
			} catch (Exception ex) {
				log.error("Failed to send video-consultation WhatsApp for consultation {}", consultation.getId(), ex);
			}
		}

		boolean videoConsultation = isVideoConsultationType(type.getCode());
		ConsultationDetails details = ConsultationDetails.from(consultation);
		details.setVideoConsultation(videoConsultation);
		// The call is delivered to the chemist's device only for VC types when
		// the chemist runs consultations on its own device.
		details.setDeliverToDevice(videoConsultation && chemist.isConsultationOnChemistDevice());
		return details;
		} finally {
			// A null previous context is cleared rather than set to null, so the thread is never
			// left with the synthetic client identity.
			if (previousAuthCtx == null) {
				AuthInterceptor.clearUserContext();
			} else {
				AuthInterceptor.setUserContext(previousAuthCtx);
			}
		}
	}

	/** Step n — current status (the app polls this for doctor progress). */
	public ConsultationDetails getStatus(final String consultationId) throws UserInputException {
		// This returns the stored status as is. It does not reconcile against the prescription.
		return ConsultationDetails.from(consultationRepository.findById(consultationId)
				.orElseThrow(() -> new UserInputException("Consultation not found")));
	}

	/**
	 * Device -> chemist pull (only for chemists running consultations on their
	 * own device): claim one ORDER_CREATED consultation with a video url whose
	 * call should run on this device.
	 * <p>
	 * Routing rules (all must hold):
	 * 1. Consultation is not yet delivered ({@code deviceDelivered=false}) --
	 * claiming sets the flag.
	 * 2. NOT older than 5 minutes.
	 * 3. Device matching: eligible iff the consultation has no device
	 * ({@code deviceId IS NULL}) or was assigned to THIS device.
	 *
	 * @return the chosen consultation, or null when nothing is pending for
	 *         this device
	 */
	@Transactional(rollbackFor = Exception.class)
	public ConsultationDetails claimPendingConsultationForDevice(final String chemistId, final String deviceId) {
		ChemistEntity chemist;
		try {
			// Any failure loading the chemist is reported as nothing pending rather than as an
			// error.
			chemist = chemistComponent.getRequired(chemistId);
		} catch (Exception e) {
			return null;
		}
		if (!chemist.isConsultationOnChemistDevice()) {
			return null;
		}
		// The window is 5 minutes. A consultation created at 10:00:00 is claimable until 10:05:00
		// and ignored after.
		long cutoff = System.currentTimeMillis() - DEVICE_DELIVERY_WINDOW_MILLIS;
		List<ChemistConsultationEntity> candidates = consultationRepository
				.findByChemistIdAndStatusAndDeviceDeliveredFalseAndCreateTimeMillisGreaterThanEqualOrderByCreateTimeMillisDesc(
						chemistId, "ORDER_CREATED", cutoff);
		// Candidates arrive newest first, so the most recent eligible consultation is claimed.
		for (ChemistConsultationEntity c : candidates) {
			// A consultation with no device id can be claimed by any device of this chemist. One
			// with a device id can be claimed only by that device.
			boolean routed = c.getDeviceId() == null || c.getDeviceId().equals(deviceId);
			if (routed && !StringUtils.isBlank(c.getVideoConsultationUrl())) {
				// Setting the delivered flag removes the row from later polls, so each claim hands
				// the consultation to one poll.
				c.setDeviceDelivered(true);
				c.setUpdateTimeMillis(System.currentTimeMillis());
				consultationRepository.save(c);
				return ConsultationDetails.from(c);
			}
		}
		return null;
	}

	private String resolveConsultationId(final String scanToken, final String chemistId) {
		ChemistScanSessionComponent.ScanSession scan =
				scanSessionComponent.verify(scanToken, chemistId);
		// The scan id is reused only when the scan verifies for this chemist and no consultation
		// already has that id. Otherwise a random UUID without dashes (32 hex characters) is used.
		if (scan != null && !consultationRepository.existsById(scan.getScanId())) {
			return scan.getScanId();
		}
		return UUID.randomUUID().toString().replace("-", "");
	}

	private List<String> buildComplaints(final String chiefComplaints) {
		List<String> complaints = new ArrayList<>();
		if (StringUtils.isBlank(chiefComplaints)) {
			return complaints;
		}
		// Splits on both LF and CRLF line endings. Blank lines are dropped, and null or blank
		// input gives an empty list.
		for (String line : chiefComplaints.split("\\r?\\n")) {
			String trimmed = line.trim();
			if (!trimmed.isEmpty()) {
				complaints.add(trimmed);
			}
		}
		return complaints;
	}

	/** Cancel — refunds the wallet. Only before completion or cancellation. */
	@Transactional(rollbackFor = Exception.class)
	public ConsultationDetails cancel(final String consultationId, final String reason) throws UserInputException {
		ChemistConsultationEntity entity = consultationRepository.findById(consultationId)
				.orElseThrow(() -> new UserInputException("Consultation not found"));
		// Only COMPLETED and CANCELLED block a cancel. Any other status, including REJECTED,
		// proceeds.
		if ("COMPLETED".equals(entity.getStatus())
				|| "CANCELLED".equals(entity.getStatus())) {
			throw new UserInputException("Consultation is already " + entity.getStatus());
		}
		// The refund uses the amount recorded at creation. A zero or null amount makes no wallet
		// call.
		if (entity.getAmountDeducted() != null && entity.getAmountDeducted().signum() > 0) {
			walletComponent.refund(entity.getChemistId(), entity.getAmountDeducted(),
					consultationId, StringUtils.defaultIfBlank(reason, "Consultation cancelled"));
		}
		entity.setStatus("CANCELLED");
		entity.setUpdateTimeMillis(System.currentTimeMillis());
		consultationRepository.save(entity);
		return ConsultationDetails.from(entity);
	}

	/**
	 * The chemist's consultation history. Status is reconciled against the
	 * linked prescription on read, so rows that completed/cancelled without a
	 * chemist-initiated action (doctor approved, rejected) self-heal, plus the
	 * prescription status + the doctor's name are enriched on each row.
	 */
	public List<ConsultationDetails> listForChemist(final String chemistId, final int offset, final int limit) {
		// The limit is clamped to 1..500. Zero or negative becomes 1, and 1000 becomes 500.
		int safeLimit = Math.min(Math.max(limit, 1), 500);
		// The offset is turned into a page index by integer division. Offset 30 with limit 20
		// gives page 1, which covers rows 20–39, not rows 30–49.
		int page = offset / safeLimit;
		List<ConsultationDetails> out = new ArrayList<>();
		for (ChemistConsultationEntity e :
				consultationRepository.findByChemistIdOrderByCreateTimeMillisDesc(chemistId,
						PageRequest.of(page, safeLimit))) {
			out.add(reconcileAndEnrich(e));
		}
		return out;
	}

	/**
	 * Paginated + searchable history (patient name / mobile, status, date-range).
	 * Filtered at the DB level (JPA specification) so pagination + the total
	 * count are consistent. Each page is then reconciled.
	 */
	public List<ConsultationDetails> searchForChemist(final String chemistId, final String patientLike,
			final String status, final Long fromMs, final Long toMs, final int offset, final int limit) {
		int safeLimit = Math.min(Math.max(limit, 1), 500);
		int page = offset / safeLimit;
		PageRequest pageable = PageRequest.of(page, safeLimit, Sort.by(Sort.Direction.DESC, "createTimeMillis"));
		List<ConsultationDetails> out = new ArrayList<>();
		for (ChemistConsultationEntity e : consultationRepository.findAll(
				consultSpec(chemistId, patientLike, status, fromMs, toMs), pageable)) {
			out.add(reconcileAndEnrich(e));
		}
		// Attach fitness-screening links (if any).
		attachFitnessAssessments(out);
		return out;
	}

	/**
	 * Set {@code fitnessAssessmentId}/{@code fitnessOutcome} on every row whose
	 * consultation produced a saved assessment. One batch lookup; rows without one
	 * keep the nulls.
	 */
	private void attachFitnessAssessments(final List<ConsultationDetails> rows) {
		if (rows.isEmpty()) {
			return;
		}
		List<String> ids = rows.stream().map(ConsultationDetails::getId).collect(Collectors.toList());
		// If a consultation has several assessments, the merge keeps the first one returned.
		Map<String, FitnessAssessmentEntity> byConsultation =
				fitnessAssessmentRepository.findByConsultationIdIn(ids).stream()
						.collect(Collectors.toMap(
								FitnessAssessmentEntity::getConsultationId,
								a -> a, (a, b) -> a));
		if (byConsultation.isEmpty()) {
			return;
		}
		for (ConsultationDetails row : rows) {
			FitnessAssessmentEntity a = byConsultation.get(row.getId());
			if (a != null) {
				row.setFitnessAssessmentId(a.getId());
				row.setFitnessOutcome(a.getOutcome());
			}
		}
	}

	/** Total rows matching the history filters (for pagination). */
	public long countForChemist(final String chemistId, final String patientLike, final String status,
			final Long fromMs, final Long toMs) {
		// This uses the same specification as searchForChemist, so the total agrees with the paged
		// rows.
		return consultationRepository.count(consultSpec(chemistId, patientLike, status, fromMs, toMs));
	}

	/** chemist + optional patient (name/mobile LIKE) + optional status + optional [from,to] ms range. */
	private static Specification<ChemistConsultationEntity> consultSpec(final String chemistId,
			final String patientLike, final String status, final Long fromMs, final Long toMs) {
		// The intersection cast makes the lambda Serializable as well as a Specification.
		return (Specification<ChemistConsultationEntity> & Serializable) (root, query, cb) -> {
			List<Predicate> ps = new ArrayList<>();
			ps.add(cb.equal(root.get("chemistId"), chemistId));
			if (StringUtils.isNotBlank(patientLike)) {
				// Both the column and the input are lowercased, so the match is case-insensitive.
				// Input " Ram " becomes "%ram%".
				String like = "%" + patientLike.trim().toLowerCase() + "%";
				ps.add(cb.or(
						cb.like(cb.lower(root.get("patientName")), like),
						cb.like(cb.lower(root.get("patientMobile")), like)));
			}
			if (StringUtils.isNotBlank(status)) {
				ps.add(cb.equal(root.get("status"), status));
			}
			if (fromMs != null) {
				// Both bounds are inclusive, and each is applied only when given.
				ps.add(cb.greaterThanOrEqualTo(root.get("createTimeMillis"), fromMs));
			}
			if (toMs != null) {
				ps.add(cb.lessThanOrEqualTo(root.get("createTimeMillis"), toMs));
			}
			return cb.and(ps.toArray(new Predicate[0]));
		};
	}

	/**
	 * Sync the consultation with its prescription (per-row PK lookups),
	 * then build the wire row: + prescription_status, doctor_name.
	 */
	private ConsultationDetails reconcileAndEnrich(final ChemistConsultationEntity e) {
		String prxStatus = null;
		String doctorName = null;
		String doctorId = e.getDoctorId();
		// The prescription is looked up only when the consultation has a non-blank prescription
		// id. Otherwise no reconciliation or prescription status is available.
		PrescriptionEntity prx = StringUtils.isNotBlank(e.getPrescriptionId())
				? prescriptionRepository.findById(e.getPrescriptionId()).orElse(null) : null;
		if (prx != null) {
			prxStatus = prx.getStatus();
			if (StringUtils.isBlank(doctorId)) {
				doctorId = prx.getDoctorId();
			}
			String derived = deriveConsultationStatus(prx);
			// Only a derived status that differs from the stored one triggers a transition. Null
			// means the prescription state says nothing new, and the row is left as is.
			if (derived != null && !derived.equals(e.getStatus())) {
				// The prescription's doctor is passed so the consultation can record it if it has
				// none yet.
				applyStatusTransition(e, derived, prx.getDoctorId());
			}
		}
		if (StringUtils.isNotBlank(doctorId)) {
			DoctorEntity doc = doctorRepository.findById(doctorId).orElse(null);
			if (doc != null) {
				// Missing name parts become empty, and the trim drops the stray space. A first
				// name with a null last name yields just the first name.
				doctorName = StringUtils.trim(StringUtils.defaultString(doc.getFirstName())
						+ " " + StringUtils.defaultString(doc.getLastName()));
			}
		}
		ConsultationDetails d = ConsultationDetails.from(e);
		d.setPrescriptionStatus(prxStatus);
		d.setDoctorName(doctorName);
		return d;
	}

	private boolean isVideoConsultationType(final String typeCode) {
		return "POST_ORDER_VC".equals(typeCode)
				|| "PRE_ORDER_VC".equals(typeCode);
	}

	/**
	 * Map a prescription status to a consultation status (terminal states, or
	 * IN_PROGRESS once a doctor is assigned), else null.
	 */
	private String deriveConsultationStatus(final PrescriptionEntity prx) {
		String s = prx.getStatus();
		// Prescription statuses are matched case-sensitively against these exact spellings. Any
		// other value falls through to the assignment check.
		if ("Approved".equals(s)) return "COMPLETED";
		if ("Rejected".equals(s)) return "REJECTED";
		if ("Canceled".equals(s)) return "CANCELLED";
		// IN_PROGRESS needs both a true assigned flag and a non-blank doctor id. A null assigned
		// flag counts as not assigned.
		if (BooleanUtils.isTrue(prx.getAssigned()) && StringUtils.isNotBlank(prx.getDoctorId()))
			return "IN_PROGRESS";
		return null;
	}

	/** Status flip on a freshly loaded row, with a one-time refund on failure statuses. */
	private void applyStatusTransition(final ChemistConsultationEntity e, final String newStatus,
			final String doctorId) {
		// Reloads the row by id rather than trusting the list row, so the status check and the
		// refund decision use the stored state. A missing row makes the whole transition a no-op.
		ChemistConsultationEntity entity = consultationRepository.findById(e.getId()).orElse(null);
		if (entity == null) {
			return;
		}
		if (newStatus.equals(entity.getStatus())) {
			return; // already synced
		}
		if (("CANCELLED".equals(newStatus)
				|| "REJECTED".equals(newStatus)
				|| "FAILED".equals(newStatus))
				&& entity.getAmountDeducted() != null && entity.getAmountDeducted().signum() > 0
				&& !walletTransactionRepository.existsByReferenceAndType(entity.getId(), "REFUND")) {
			try {
				walletComponent.refund(entity.getChemistId(), entity.getAmountDeducted(), entity.getId(),
						"Auto-refund: prescription " + newStatus.toLowerCase());
			} catch (UserInputException ex) {
				log.error("Refund failed for consultation {}", entity.getId(), ex);
			}
		}
		// An existing doctor on the consultation is never overwritten here.
		if (StringUtils.isNotBlank(doctorId) && StringUtils.isBlank(entity.getDoctorId())) {
			entity.setDoctorId(doctorId);
		}
		entity.setStatus(newStatus);
		entity.setUpdateTimeMillis(System.currentTimeMillis());
		consultationRepository.save(entity);
		// Mirrors the new status and doctor onto the caller's row, so the list being built shows
		// the reconciled values without another read.
		e.setStatus(newStatus); // reflect on the in-flight list row too
		if (StringUtils.isNotBlank(doctorId) && StringUtils.isBlank(e.getDoctorId())) {
			e.setDoctorId(doctorId);
		}
	}

	/** Consultation summary counts for the dashboard. */
	public ConsultationSummary getSummary(final String chemistId) {
		long now = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long startOfDay = cal.getTimeInMillis();
		// "Week" is today plus the previous 6 days, and "month" is today plus the previous 29
		// days. Midnight comes from the JVM default time zone via Calendar.getInstance().
		long startOfWeek = startOfDay - 6L * DateTimeUtility.MS_IN_ONE_DAY;
		long startOfMonth = startOfDay - 29L * DateTimeUtility.MS_IN_ONE_DAY;

		return ConsultationSummary.builder()
				.todayCount(consultationRepository.countByChemistIdAndCreateTimeMillisBetween(chemistId, startOfDay, now))
				.weekCount(consultationRepository.countByChemistIdAndCreateTimeMillisBetween(chemistId, startOfWeek, now))
				.monthCount(consultationRepository.countByChemistIdAndCreateTimeMillisBetween(chemistId, startOfMonth, now))
				.build();
	}

	/** Reverse lookup: the consultation (if any) for a prescription id. */
	public ChemistConsultationEntity findByPrescriptionId(final String prescriptionId) {
		return consultationRepository.findByPrescriptionId(prescriptionId).orElse(null);
	}

	/**
	 * Consultation details by prescription id. Null when no chemist
	 * consultation is linked.
	 */
	public ConsultationDetails getByPrescriptionId(final String prescriptionId) {
		ChemistConsultationEntity e = findByPrescriptionId(prescriptionId);
		return e == null ? null : ConsultationDetails.from(e);
	}

	/**
	 * Called when the VC prescription is completed by a doctor — advances the
	 * consultation to COMPLETED and records the doctor. No-op if no linked
	 * consultation exists.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void markCompleted(final String prescriptionId, final String doctorId, final String prescriptionUrl) {
		ChemistConsultationEntity e = consultationRepository.findByPrescriptionId(prescriptionId).orElse(null);
		if (e == null) {
			return;
		}
		// This overwrites whatever status is stored, including CANCELLED or REJECTED. A non-blank
		// doctor id replaces any existing one.
		e.setStatus("COMPLETED");
		if (StringUtils.isNotBlank(doctorId)) {
			e.setDoctorId(doctorId);
		}
		e.setUpdateTimeMillis(System.currentTimeMillis());
		consultationRepository.save(e);
		log.info("Chemist consultation {} marked COMPLETED (rxId={} url={})",
				e.getId(), prescriptionId, prescriptionUrl);
	}

	/**
	 * Roster-derived prefill for the chemist's Fitness patient-details form.
	 * Only valid for consultationFlow=FITNESS chemists; null otherwise.
	 */
	public FitnessPrefillResponse fitnessPrefillFor(final String qrToken, final String mobile) {
		// Returns null for an unknown QR token, a chemist whose flow is not FITNESS, or a chemist
		// lookup that throws UserInputException.
		ChemistQrCodeEntity qr = qrCodeComponent.findActiveByToken(qrToken);
		if (qr == null) {
			return null;
		}
		try {
			ChemistEntity chemist = chemistComponent.getRequired(qr.getChemistId());
			if (!"FITNESS".equals(chemist.getConsultationFlow())) {
				return null;
			}
			return fitnessRosterComponent.prefillFor(chemist, mobile);
		} catch (UserInputException e) {
			return null;
		}
	}

}
