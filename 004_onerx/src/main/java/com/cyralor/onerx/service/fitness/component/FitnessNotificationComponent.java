package com.cyralor.onerx.service.fitness.component;

import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.repository.ChemistRepository;
import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentEntity;
import com.cyralor.onerx.service.repository.notification.Msg91Repository;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Sends the employee a link to the fitness document over MSG91 WhatsApp, when
 * the chemist has opted in
 * ({@link com.cyralor.onerx.service.chemist.entity.ChemistEntity#isFitnessCertificateToPatient()}).
 *
 * <p>It is {@code @Async} and never throws: a failed delivery is only logged.
 */
@Component(FitnessNotificationComponent.BEAN_NAME)
public class FitnessNotificationComponent {

    private static final Logger log = LogManager.getLogger(FitnessNotificationComponent.class);

    public static final String BEAN_NAME = "fitnessNotificationComponent";

    /** The public certificate-verification page; the certificate number is appended. */
    @Value("${fitness.verification.base.url:http://localhost:8080/app/fitness/verify/}")
    private String verificationBaseUrl;

    /** Where a document without a certificate number is viewable, by assessment id. */
    @Value("${fitness.document.base.url:http://localhost:8080/app/fitness/verify/doc/}")
    private String documentBaseUrl;

    /** The WhatsApp template used for the document link. */
    @Value("${fitness.whatsapp.template:fitness_certificate_ready}")
    private String whatsappTemplate;

    @Resource(name = "msg91Repository")
    private Msg91Repository msg91Repository;

    @Resource(name = "chemistRepository")
    private ChemistRepository chemistRepository;

    /**
     * The work runs on Spring's async executor only when called through the bean proxy. A call
     * from inside this class runs synchronously.
     */
    @Async
    public void sendEmployeeCopy(final FitnessAssessmentEntity assessment) {
        try {
            // The null check must come first, because the catch block reads the assessment id.
            // INCOMPLETE outcomes never get a link.
            if (assessment == null || "INCOMPLETE".equals(assessment.getOutcome())) {
                return;
            }
            if (StringUtils.isBlank(assessment.getEmployeeMobile())) {
                return;
            }
            ChemistEntity chemist =
                    chemistRepository.findById(StringUtils.trimToEmpty(assessment.getChemistId())).orElse(null);
            // A missing chemist and an opted-out chemist both skip sending and log the same
            // message.
            if (chemist == null || !chemist.isFitnessCertificateToPatient()) {
                log.info("Employee copy not sent for assessment {} \u2014 chemist {} has it switched off",
                        assessment.getId(), assessment.getChemistId());
                return;
            }
            // With a certificate number, the link is the verification base + trimmed number +
            // "/pdf", for example base + "C1" + "/pdf". Without one, it is the document base +
            // assessment id.
            String url = StringUtils.isNotBlank(assessment.getCertificateNo())
                    ? verificationBaseUrl + StringUtils.trimToEmpty(assessment.getCertificateNo()) + "/pdf"
                    // A document without a certificate number is fetched by
                    // the assessment it was attached to.
                    : documentBaseUrl + assessment.getId();
            // Arguments go in the order name, link, mobile, site, template. The site name falls
            // back to a fixed label when blank.
            msg91Repository.sendWhatsappForChemistPrescription(
                    assessment.getEmployeeName(),
                    url,
                    assessment.getEmployeeMobile(),
                    StringUtils.defaultIfBlank(assessment.getSiteName(), "Acme Health"),
                    whatsappTemplate);
            log.info("Fitness document link sent for assessment {} ({})",
                    assessment.getId(), assessment.getOutcome());
        } catch (RuntimeException e) {
            // Swallowed, but logged with the assessment so a dropped copy is visible.
            log.error("Could not send the fitness document link for assessment {}",
                    assessment.getId(), e);
        }
    }
}
