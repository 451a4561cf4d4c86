/*
 * Defines the Jersey application served under /api/1rx. The constructor does all the setup: it
 * configures Swagger to scan the resource packages, then registers the REST resource classes,
 * multipart support, the Swagger listing endpoints, the exception mappers and the request filters.
 * The authorization binding is added only when authorization.enabled is true, which is also its
 * default. Spring calls the constructor with that property value.
 */
package com.cyralor.onerx.service.config;

import com.cyralor.onerx.auth.config.AuthorizationFilterDynamicBinding;
import com.cyralor.onerx.auth.filter.ResolverFilter;
import com.cyralor.onerx.common.exception.model.GenericExceptionMapper;
import com.cyralor.onerx.common.exception.model.JsonExceptionMapper;
import com.cyralor.onerx.common.exception.model.ValidationExceptionHandler;
import com.cyralor.onerx.common.exception.model.ValidationExceptionMapper;
import com.cyralor.onerx.common.util.RequestBodySanitizeFilter;
import com.cyralor.onerx.service.chemist.resource.v1.ChemistAdminService;
import com.cyralor.onerx.service.chemist.resource.v1.ChemistConsultationService;
import com.cyralor.onerx.service.chemist.resource.v1.ChemistConsultationTypeService;
import com.cyralor.onerx.service.chemist.resource.v1.ChemistCustomerFlowService;
import com.cyralor.onerx.service.chemist.resource.v1.ChemistGroupService;
import com.cyralor.onerx.service.chemist.resource.v1.ChemistPricingService;
import com.cyralor.onerx.service.chemist.resource.v1.ChemistQrService;
import com.cyralor.onerx.service.chemist.resource.v1.ChemistSpecializationService;
import com.cyralor.onerx.service.chemist.resource.v1.ChemistWalletService;
import com.cyralor.onerx.service.fitness.resource.v1.FitnessAssessmentService;
import com.cyralor.onerx.service.resource.v1.AdviseService;
import com.cyralor.onerx.service.resource.v1.AmazonOrderService;
import com.cyralor.onerx.service.resource.v1.AnalyticsService;
import com.cyralor.onerx.service.resource.v1.AppointmentService;
import com.cyralor.onerx.service.resource.v1.AuthenticationService;
import com.cyralor.onerx.service.resource.v1.CartRequestService;
import com.cyralor.onerx.service.resource.v1.DiagnosisReportService;
import com.cyralor.onerx.service.resource.v1.DiagnosisService;
import com.cyralor.onerx.service.resource.v1.DoctorCallSummaryService;
import com.cyralor.onerx.service.resource.v1.DoctorEarningSelfService;
import com.cyralor.onerx.service.resource.v1.DoctorEarningService;
import com.cyralor.onerx.service.resource.v1.DoctorFraudService;
import com.cyralor.onerx.service.resource.v1.DoctorOnboardingIntegrationService;
import com.cyralor.onerx.service.resource.v1.DoctorPrescriptionConfigService;
import com.cyralor.onerx.service.resource.v1.DoctorService;
import com.cyralor.onerx.service.resource.v1.MedicineService;
import com.cyralor.onerx.service.resource.v1.NotificationService;
import com.cyralor.onerx.service.resource.v1.OneTimeService;
import com.cyralor.onerx.service.resource.v1.OrderService;
import com.cyralor.onerx.service.resource.v1.PatientService;
import com.cyralor.onerx.service.resource.v1.PrescriptionService;
import com.cyralor.onerx.service.resource.v1.ProcedureService;
import com.cyralor.onerx.service.resource.v1.ReportIntegrationService;
import com.cyralor.onerx.service.resource.v1.ReportService;
import com.cyralor.onerx.service.resource.v1.SchedulerDebugProxyService;
import com.cyralor.onerx.service.resource.v1.SchedulerEngineService;
import com.cyralor.onerx.service.resource.v1.SpecializationService;
import com.cyralor.onerx.service.resource.v1.SymptomsService;
import com.cyralor.onerx.service.resource.v1.UserService;
import com.cyralor.onerx.service.resource.v1.VendorService;
import com.cyralor.onerx.service.resource.v1.WebhookService;
import com.cyralor.onerx.service.resource.v1.analytics.DoctorAnalyticsService;
import com.cyralor.onerx.service.resource.v1.analytics.OrderAnalyticsService;
import com.cyralor.onerx.service.resource.v1.doctor.AppointmentScheduleService;

import io.swagger.jaxrs.config.BeanConfig;
import io.swagger.jaxrs.config.SwaggerConfigLocator;
import io.swagger.jaxrs.listing.AcceptHeaderApiListingResource;
import io.swagger.jaxrs.listing.ApiListingResource;

import java.util.Collections;

import javax.annotation.PostConstruct;
import javax.ws.rs.ApplicationPath;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
@ApplicationPath("/api/1rx")
public class JerseyConfig extends ResourceConfig {

	/**
	 * Runs after construction but does nothing; all setup is in the constructor.
	 */
	@PostConstruct
	public void setUp() {
	}
	
    /**
     * Only an explicit authorization.enabled=false leaves out the authorization binding; a missing
     * property counts as true.
     */
    @Autowired
    public JerseyConfig(@Value("${authorization.enabled:true}") final boolean isAuthorizationEnabled) {
    	BeanConfig swaggerConfig;

		// Swagger documentation.
		swaggerConfig = new BeanConfig();
		// Matches the @ApplicationPath value, so the documented paths line up with the URLs
		// actually served.
		swaggerConfig.setBasePath("/api/1rx");
		// A comma-separated list of packages; only resource classes under these packages are
		// scanned for documentation.
		swaggerConfig.setResourcePackage("com.cyralor.onerx.service.resource,com.cyralor.onerx.service.chemist.resource");
		swaggerConfig.setPrettyPrint(true);
		// Called after the other setters, so the scan uses the base path, packages and
		// pretty-print setting already in place.
		swaggerConfig.setScan(true);
		// Stores the config under the default id, which is where the Swagger listing resources
		// registered below look it up.
		SwaggerConfigLocator.getInstance().putConfig("swagger.config.id.default", swaggerConfig);

		// Resources are registered by class. Jersey matches requests by each resource's path, not
		// by the order of registration.
		register(VendorService.class);
		register(AppointmentScheduleService.class);
		register(AppointmentService.class);
        register(SpecializationService.class);
        register(AuthenticationService.class);
        register(DiagnosisService.class);
        register(AdviseService.class);
        register(DoctorPrescriptionConfigService.class);
        register(DoctorService.class);
        register(MedicineService.class);
        register(OneTimeService.class);
        register(PatientService.class);
        register(PrescriptionService.class);
        register(ProcedureService.class);
        register(SymptomsService.class);
        register(UserService.class);      
        register(OrderService.class);
        register(ReportService.class);
        register(ReportIntegrationService.class);
        register(WebhookService.class);
        register(DoctorOnboardingIntegrationService.class);
        register(SchedulerEngineService.class);
        register(NotificationService.class);
        register(AnalyticsService.class);
        register(DoctorAnalyticsService.class);
        register(DoctorCallSummaryService.class);
        register(OrderAnalyticsService.class);
        register(AmazonOrderService.class);
        register(DoctorFraudService.class);
        register(SchedulerDebugProxyService.class);
        register(DiagnosisReportService.class);
        register(ChemistAdminService.class);
        register(ChemistQrService.class);
        register(ChemistWalletService.class);
        register(ChemistPricingService.class);
        register(ChemistConsultationService.class);
        register(ChemistSpecializationService.class);
        register(ChemistConsultationTypeService.class);
        register(ChemistCustomerFlowService.class);
        register(ChemistGroupService.class);
        register(FitnessAssessmentService.class);
        register(DoctorEarningService.class);
        register(CartRequestService.class);
        register(DoctorEarningSelfService.class);
        // Enables multipart/form-data request bodies for resources that read them.
        register(MultiPartFeature.class);
        // These two resources serve the generated Swagger documentation. The second chooses the
        // output format from the request's Accept header.
        register(ApiListingResource.class);
        register(AcceptHeaderApiListingResource.class);
        // For a thrown exception, Jersey picks the registered mapper whose declared exception type
        // is nearest in the class hierarchy. Adding a more specific mapper can therefore take
        // cases away from a broader one.
        register(GenericExceptionMapper.class);
        register(ValidationExceptionMapper.class);
        register(JsonExceptionMapper.class);
        register(ValidationExceptionHandler.class);
        register(RequestBodySanitizeFilter.class);
        
        // When disabled, no authorization filter is bound to any resource. ResolverFilter below is
        // registered either way.
        if (isAuthorizationEnabled) {
            register(AuthorizationFilterDynamicBinding.class);
        }
        register(ResolverFilter.class);
        
        // With this property set to true, Jersey sets the error status directly on the servlet
        // response instead of calling sendError, so the response entity is kept. setProperties
        // replaces the whole property map, so any property set before this call would be lost.
        setProperties(Collections.singletonMap("jersey.config.server.response.setStatusOverSendError", true));
    }
    
}
