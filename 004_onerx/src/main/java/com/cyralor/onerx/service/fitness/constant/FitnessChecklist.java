package com.cyralor.onerx.service.fitness.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * The fixed checklist of the medical fitness examination, section by section.
 *
 * <p>Every item carries a {@code code}, and that code is what a recorded
 * response references; labels are rendered from this class.
 */
public final class FitnessChecklist {

	/** Whether a section captures Yes/No answers or examination findings. */
	public enum Kind {
		/** Symptom and history sections. */
		YES_NO,
		/** Examination sections. */
		EXAM
	}

	/** One checklist question. */
	@Getter
	public static final class Item {

		/** Stable key that a recorded response refers to. */
		private final String code;

		private final String label;

		public Item(final String code, final String label) {

			this.code = code;
			this.label = label;
		}

	}

	/** One section of the examination. */
	@Getter
	public static final class Section {

		private final String code;

		private final String title;

		private final String subtitle;

		private final Kind kind;

		private final List<Item> items;

		public Section(final String code, final String title, final String subtitle, final Kind kind,
				final List<Item> items) {

			this.code = code;
			this.title = title;
			this.subtitle = subtitle;
			this.kind = kind;
			this.items = items;
		}

	}

	private FitnessChecklist() {

	}

	private static Item item(final String code, final String label) {

		return new Item(code, label);
	}

	// -- 7.2.1 -- Current symptoms and communicable-disease screening ----------

	private static final Section SYMPTOMS = new Section(FitnessConstants.SECTION_SYMPTOMS,
			"Current symptoms & communicable-disease screening",
			"For every Yes: record onset, duration, current status, treatment and any report",
			Kind.YES_NO,
			Arrays.asList(
					item("SYM_FEVER", "Fever, chills or sore throat with fever"),
					item("SYM_DIARRHOEA", "Diarrhoea or loose stools"),
					item("SYM_VOMITING", "Vomiting, nausea or abdominal pain"),
					item("SYM_JAUNDICE", "Yellowing of skin/eyes or unusually dark urine"),
					item("SYM_RESPIRATORY", "Cough, breathlessness or other respiratory symptoms"),
					item("SYM_TB_FEATURES", "Cough \u22652 weeks, unexplained weight loss or night sweats"),
					item("SYM_EAR_NOSE_DISCHARGE", "Discharge from ears or nose"),
					item("SYM_DIAGNOSED_COMMUNICABLE", "Diagnosed or suspected infectious/communicable disease"),
					item("SYM_TB_CONTACT", "Recent contact with TB/significant communicable disease"),
					item("SYM_UNDER_TREATMENT", "Current infection treatment or recent hospitalisation"),
					item("SYM_OTHER_ILLNESS", "Other current illness affecting safe food handling")));

	// -- 7.2.2 -- Relevant medical and occupational history --------------------

	private static final Section HISTORY = new Section(FitnessConstants.SECTION_HISTORY,
			"Relevant medical & occupational history", null, Kind.YES_NO,
			Arrays.asList(
					item("HIS_ENTERIC_TB_HEP", "Typhoid/enteric fever, tuberculosis, hepatitis or jaundice"),
					item("HIS_RECURRENT_DIARRHOEA", "Recurrent diarrhoeal or other communicable illness"),
					item("HIS_RECURRENT_INFECTION", "Recurrent skin, eye or ear infection"),
					item("HIS_PREVIOUS_RESTRICTION", "Previous restriction from food-handling duties"),
					item("HIS_OUTBREAK_EXPOSURE", "Recent infectious-disease outbreak/exposure at home or work"),
					item("HIS_CONDITION_AFFECTING_DUTY", "Medical condition/medicine affecting assigned duties")));

	// -- 7.2.3 -- Video-assisted general and physical examination --------------

	private static final Section GENERAL_EXAM = new Section(FitnessConstants.SECTION_GENERAL_EXAM,
			"Video-assisted general & physical examination",
			"Use Unable to assess when a finding cannot be reliably evaluated remotely",
			Kind.EXAM,
			Arrays.asList(
					item("GEN_APPEARANCE", "General appearance and visible signs of acute illness"),
					item("GEN_CONSCIOUSNESS", "Consciousness, orientation and communication"),
					item("GEN_RESPIRATORY_DISTRESS", "Visible respiratory distress"),
					item("GEN_PALLOR_JAUNDICE", "Visible pallor, jaundice or cyanosis"),
					item("GEN_HAND_MOBILITY", "Gross mobility of hands/upper limbs relevant to duty"),
					item("GEN_OTHER_FINDING", "Other clinically relevant physical finding")));

	// -- 7.2.4 -- Eye examination -----------------------------------------------

	private static final Section EYE = new Section(FitnessConstants.SECTION_EYE, "Eye examination", null,
			Kind.EXAM,
			Arrays.asList(
					item("EYE_VISUAL_COMPLAINT", "Visual complaint or difficulty seeing"),
					item("EYE_REDNESS_DISCHARGE", "Redness, swelling, pain, watering or discharge"),
					item("EYE_INFECTION", "Active or suspected eye infection"),
					item("EYE_FUNCTIONAL_VISION", "Gross functional vision relevant to assigned duties"),
					item("EYE_ACUITY", "Visual acuity, if tested using an approved setup")));

	// -- 7.2.5 -- Skin, hands and nails examination -----------------------------

	private static final Section SKIN = new Section(FitnessConstants.SECTION_SKIN,
			"Skin, hands & nails examination",
			"Palms, backs of hands, between the fingers, nails, forearms and any affected exposed area",
			Kind.EXAM,
			Arrays.asList(
					item("SKN_RASH", "Rash, fungal infection, dermatitis or scabies-like lesion"),
					item("SKN_BOIL_ABSCESS", "Boil, abscess, bacterial infection or discharging lesion"),
					item("SKN_OPEN_WOUND", "Open cut, wound, infected injury or covered dressing"),
					item("SKN_NAIL_INFECTION", "Nail infection"),
					item("SKN_HYGIENE", "Hand/nail hygiene likely to affect food safety"),
					item("SKN_OTHER_LESION", "Other lesion on exposed skin")));

	/** The sections, in examination order. */
	private static final List<Section> SECTIONS = Collections
			.unmodifiableList(Arrays.asList(SYMPTOMS, HISTORY, GENERAL_EXAM, EYE, SKIN));

	/** Reverse index built once: item code -> owning section. */
	private static final Map<String, Section> BY_ITEM_CODE = indexItems();

	private static Map<String, Section> indexItems() {

		final Map<String, Section> index = new LinkedHashMap<>();

		for (final Section section : SECTIONS) {
			for (final Item item : section.getItems()) {
				index.put(item.getCode(), section);
			}
		}

		return Collections.unmodifiableMap(index);
	}

	/** Every section in examination order. */
	public static List<Section> sections() {

		return SECTIONS;
	}

	/**
	 * The section an item code belongs to, or {@code null} when the code is not a
	 * checklist item.
	 */
	public static Section sectionOf(final String itemCode) {

		return BY_ITEM_CODE.get(itemCode);
	}

	/** Total checklist items across all sections. */
	public static int totalItems() {

		return BY_ITEM_CODE.size();
	}

	/**
	 * Whether a response needs attention: {@code YES}, {@code ABNORMAL} and
	 * {@code UNABLE} do; {@code NO} / {@code NA} / {@code NORMAL} do not.
	 */
	public static boolean needsAttention(final String response) {

		return FitnessConstants.RESPONSE_YES.equals(response)
				|| FitnessConstants.RESPONSE_ABNORMAL.equals(response)
				|| FitnessConstants.RESPONSE_UNABLE.equals(response);
	}

	/**
	 * Whether a response is one of the values the section's kind accepts: YES/NO
	 * for Yes/No sections, NORMAL/ABNORMAL/UNABLE/NA for examination sections.
	 */
	public static boolean isValidResponse(final Section section, final String response) {

		if (section == null || response == null) {
			return false;
		}

		if (section.getKind() == Kind.YES_NO) {
			return FitnessConstants.RESPONSE_YES.equals(response)
					|| FitnessConstants.RESPONSE_NO.equals(response);
		}

		return FitnessConstants.RESPONSE_NORMAL.equals(response)
				|| FitnessConstants.RESPONSE_ABNORMAL.equals(response)
				|| FitnessConstants.RESPONSE_UNABLE.equals(response)
				|| FitnessConstants.RESPONSE_NOT_APPLICABLE.equals(response);
	}

}
