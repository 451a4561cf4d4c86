package com.cyralor.onerx.service.fitness.constant;

/**
 * Fixed vocabulary for the medical fitness flow: assessment states, outcomes,
 * response kinds and document kinds.
 */
public final class FitnessConstants {

	// -- Origin of an examination -------------------------------------------
	public static final String FLOW_PRESCRIPTION = "PRESCRIPTION";

	public static final String FLOW_FITNESS = "FITNESS";

	// -- Assessment lifecycle -----------------------------------------------
	public static final String STATUS_DRAFT = "DRAFT";

	public static final String STATUS_APPROVED = "APPROVED";

	public static final String STATUS_CANCELLED = "CANCELLED";

	// -- Outcome ------------------------------------------------------------
	/** The only outcome whose certificate is served on the public verification page. */
	public static final String OUTCOME_FIT = "FIT";

	public static final String OUTCOME_DEFERRED = "DEFERRED";

	public static final String OUTCOME_TEMPORARILY_UNFIT = "TEMPORARILY_UNFIT";

	public static final String OUTCOME_NOT_FIT = "NOT_FIT";

	public static final String OUTCOME_INCOMPLETE = "INCOMPLETE";

	// -- Response / answer kinds --------------------------------------------
	public static final String RESPONSE_NORMAL = "NORMAL";

	public static final String RESPONSE_ABNORMAL = "ABNORMAL";

	/** "Unable to assess" &mdash; flagged as needing attention. */
	public static final String RESPONSE_UNABLE = "UNABLE";

	public static final String RESPONSE_NOT_APPLICABLE = "NA";

	/** Yes/No sections only. */
	public static final String RESPONSE_YES = "YES";

	public static final String RESPONSE_NO = "NO";

	// -- Vaccination status -------------------------------------------------
	public static final String VACCINATION_COMPLIANT = "COMPLIANT";

	public static final String VACCINATION_PROOF_PENDING = "PROOF_PENDING";

	public static final String VACCINATION_DUE = "DUE";

	// -- Restriction --------------------------------------------------------
	public static final String RESTRICTION_NONE = "NONE";

	public static final String RESTRICTION_TEMPORARY = "TEMPORARY";

	// -- Documents ----------------------------------------------------------
	public static final String DOC_ID_PROOF = "ID_PROOF";

	public static final String DOC_VACCINATION_PROOF = "VACCINATION_PROOF";

	public static final String DOC_TEST_REPORT = "TEST_REPORT";

	public static final String DOC_OTHER = "OTHER";

	// -- Review of an uploaded document -------------------------------------
	public static final String REVIEW_PENDING = "PENDING";

	public static final String REVIEW_ACCEPTED = "ACCEPTED";

	public static final String REVIEW_REJECTED = "REJECTED";

	// -- Checklist sections (7.2.x) -----------------------------------------
	public static final String SECTION_SYMPTOMS = "7.2.1";

	public static final String SECTION_HISTORY = "7.2.2";

	public static final String SECTION_GENERAL_EXAM = "7.2.3";

	public static final String SECTION_EYE = "7.2.4";

	public static final String SECTION_SKIN = "7.2.5";

	public static final String SECTION_VACCINATION = "7.2.6";

	// -- Roster -------------------------------------------------------------
	public static final String ROSTER_ACTIVE = "ACTIVE";

	public static final String ROSTER_INACTIVE = "INACTIVE";

	// -- Platform configuration referenced by name --------------------------
	public static final String SPECIALIZATION_NAME = "Medical Fitness";

	public static final String CONSULTATION_TYPE_CODE = "PRE_ORDER_VC";

	// -- Limits and defaults ------------------------------------------------
	public static final int MIN_EMPLOYEE_AGE = 18;

	public static final int MAX_EMPLOYEE_AGE = 99;

	public static final int DEFAULT_CERTIFICATE_VALIDITY_MONTHS = 12;

	private FitnessConstants() {

	}

}
