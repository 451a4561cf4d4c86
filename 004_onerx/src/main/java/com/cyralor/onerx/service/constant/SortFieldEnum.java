package com.cyralor.onerx.service.constant;

/***
 * Enum for sort by field
 */
public enum SortFieldEnum {

	EMAIl("email", "email"), 
	
	DIAGNOSIS_NAME("diagnosisName", "diagnosis_name"), 
	
	ADVISE("advise", "advise"), 
	
	SYMPTOM_NAME("symptomName", "symptom_name"), 
	
	TEST_NAME("testName", "test_name"), 
	
	/**
	 * The client field and column differ from the constant name here. MEDICINE_NAME sorts by
	 * searchName, which maps to search_name.
	 */
	MEDICINE_NAME("searchName", "search_name"), 
	
	PATIENT_ID("patientId", "patient_id"), 
	
	DOCTOR_ID("doctorId", "doctor_id"), 
	
	VENDOR_ID("vendorId", "vendor_id"), 
	
	VENDOR_APPOINTMENT_ID("vendorAppointmentId", "vendor_appointment_id"), 
	
	GROUP_ID("groupId", "group_id"), 
	
	APPOINTMENT_TIME("appointmentTimeMillis", "appointment_time_millis"), 

	/**
	 * The column is returned with the casing given here, for example remote_patient_Id. Only the
	 * sortBy match ignores case.
	 */
	REMOTE_PATIENT_ID("remotePatientId", "remote_patient_Id"), 

	FIRST_NAME("firstName", "first_name"), 

	LAST_NAME("lastName", "last_name"), 

	MOBILE("phone", "phone"),
	
	DOB("dobMillis", "dob_millis"),

	FAMILY_SHORT_NAME("shortName", "family_short_Name"), 
	
	EXT_FAMILY_ID("extFamilyId", "ext_family_id"), 
	
	GENDER("gender", "gender"),
	
	ORDERED_MEDICINE_NAME("medicineName", "medicine_name");

	/** Field name clients ask to sort by. */
	private final String sortBy;
	
	/** Database column behind that field. */
	private final String column;

	SortFieldEnum(final String sortBy, final String column) {
		this.sortBy = sortBy;
		this.column = column;
	}

	public String sortBy() { return sortBy; }
	
	public String column() { return column; }

	/**
	 * Resolves a client-supplied sort field name to its database column.
	 *
	 * @param sortBy sort-by field name matched case-insensitively
	 * @return the column name, or null when the field is unknown
	 */
	public static String getColumnNameFromSortBy(final String sortBy) {
		if (sortBy == null) {
			return null;
		}
		// Callers only get column names listed in this enum. An unknown or null field gives null
		// rather than passing the client's text through.
		for (SortFieldEnum value : SortFieldEnum.values()) {
			if (value.sortBy().equalsIgnoreCase(sortBy))
				return value.column();
		}
		return null;
	}
}
