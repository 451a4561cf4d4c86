package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.constant.IndianLanguageEnum;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Validates and stores the languages supported by doctors.
 */
@Component(value = DoctorLanguageComponent.BEAN_NAME)
public class DoctorLanguageComponent {

    private static final Logger log = LogManager.getLogger(DoctorLanguageComponent.class);

    public static final String BEAN_NAME = "doctorLanguageComponent";

    @Resource(name = "doctorRepository")
    private DoctorRepository doctorRepository;

    /**
     * Validate {@code languageCodes} against {@link IndianLanguageEnum} and return them normalised.
     * A {@code null} list is returned as {@code null}.
     *
     * @throws UserInputException when any code is not a supported language code
     */
    public List<String> validateAndNormalise(final List<String> languageCodes) throws UserInputException {
        // Null passes through unvalidated. It is not treated as an empty list.
        if (languageCodes == null) {
            return null;
        }
        // All bad codes are collected and reported in one exception together with the supported
        // list.
        final List<String> invalid = IndianLanguageEnum.invalidCodes(languageCodes);
        if (!invalid.isEmpty()) {
            throw new UserInputException("Unsupported language code(s): " + String.join(", ", invalid)
                    + ". Supported codes: " + supportedCodes());
        }
        // Runs only after every code has been accepted.
        return IndianLanguageEnum.normaliseCodes(languageCodes);
    }

    /**
     * Persist {@code languageCodes} (already validated), joined into one string, onto the doctors identified by
     * {@code onboardDoctorId}.
     *
     * @return the number of rows updated (0 when no row matched)
     */
    @Transactional
    public int applyToOnboardingCode(final String onboardDoctorId, final List<String> languageCodes) {
        // Every row sharing onboardDoctorId is updated. The list is stored as one joined string.
        final int updated = doctorRepository.updateSupportedLanguagesByOnboardDoctorId(onboardDoctorId, OneRxUtil.getJoinedString(languageCodes));
        log.info("Updated supported languages. (onboardDoctorId={}, languages={}, rows={})", onboardDoctorId, languageCodes, updated);
        return updated;
    }

    /**
     * Validate and persist the supported languages of the doctors identified by {@code doctorCode}.
     *
     * @param doctorCode    the doctor code; must not be blank
     * @param languageCodes list of language codes to store; must not be null
     * @return the normalised list of language codes written
     * @throws UserInputException        when {@code doctorCode} is blank, {@code languageCodes} is null,
     *                                   or any code is not a supported language code
     * @throws ResourceNotFoundException when no doctors exist for the supplied {@code doctorCode}
     */
    @Transactional
    public List<String> updateSupportedLanguagesByDoctorCode(final String doctorCode,
                                                             final List<String> languageCodes) throws UserInputException {
        if (StringUtils.isBlank(doctorCode)) {
            throw new UserInputException("doctorCode cannot be blank");
        }
        if (languageCodes == null) {
            throw new UserInputException("supportedLanguages cannot be null");
        }

        final List<String> normalised = validateAndNormalise(languageCodes);
        // doctorCode is matched as an onboardDoctorId. This is a call on this, so the callee's own
        // @Transactional is not applied and the update runs in this method's transaction.
        // ResourceNotFoundException is unchecked since it is not declared.
        if (applyToOnboardingCode(doctorCode, normalised) == 0) {
            throw new ResourceNotFoundException("No doctors found for doctorCode: " + doctorCode);
        }
        return normalised;
    }

    /**
     * Listed in enum declaration order.
     */
    private static String supportedCodes() {
        final List<String> codes = new ArrayList<>();
        for (IndianLanguageEnum language : IndianLanguageEnum.values()) {
            codes.add(language.getCode());
        }
        return String.join(", ", codes);
    }
}
