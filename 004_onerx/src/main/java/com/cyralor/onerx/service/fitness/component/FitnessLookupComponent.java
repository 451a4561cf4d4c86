package com.cyralor.onerx.service.fitness.component;

import com.cyralor.onerx.service.chemist.entity.ChemistConsultationEntity;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationRepository;
import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentEntity;
import com.cyralor.onerx.service.fitness.repository.FitnessAssessmentRepository;

import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Resolves a fitness assessment either from a prescription id or from the
 * assessment id itself.
 *
 * <p>The chain it walks for a prescription:
 * <pre>
 * prescription id  →  consultation (prescriptionId)  →  assessment (consultationId)
 * </pre>
 */
@Component(FitnessLookupComponent.BEAN_NAME)
public class FitnessLookupComponent {

    public static final String BEAN_NAME = "fitnessLookupComponent";

    @Resource(name = "chemistConsultationRepository")
    private ChemistConsultationRepository consultationRepository;

    @Resource(name = "fitnessAssessmentRepository")
    private FitnessAssessmentRepository assessmentRepository;

    /**
     * @param prescriptionId the prescription id of the consultation. Empty when
     *                       blank or when nothing matches.
     */
    public Optional<FitnessAssessmentEntity> findByPrescriptionId(final String prescriptionId) {
        // A blank id returns empty without querying, so whitespace never reaches the repository.
        if (StringUtils.isBlank(prescriptionId)) {
            return Optional.empty();
        }
        Optional<ChemistConsultationEntity> consultation =
                consultationRepository.findByPrescriptionId(prescriptionId);
        // When no consultation carries this prescription id, the result is empty, the same as for
        // a blank id.
        if (!consultation.isPresent()) {
            return Optional.empty();
        }
        // The assessment is keyed by the consultation's own id, not by the prescription id. So
        // both hops must match for a result.
        return assessmentRepository.findByConsultationId(consultation.get().getId());
    }

    /**
     * Looks the assessment up by its own id. Empty when the id is blank.
     */
    public Optional<FitnessAssessmentEntity> findById(final String assessmentId) {
        if (StringUtils.isBlank(assessmentId)) {
            return Optional.empty();
        }
        // Only blank ids are filtered here. An unknown id returns whatever the repository gives.
        return assessmentRepository.findById(assessmentId);
    }
}
